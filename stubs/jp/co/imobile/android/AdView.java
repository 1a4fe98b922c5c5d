// Stand-in for the i-mobile ad SDK's AdView: an ad service isn't rebuilt here.
package jp.co.imobile.android;

import android.content.Context;
import android.view.View;

public class AdView extends View {

    public AdView(Context context) {
        super(context);
    }
}
