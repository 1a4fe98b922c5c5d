// Stand-in for the i-mobile ad SDK's AdIconView: an ad service isn't rebuilt here.
package jp.co.imobile.android;

import android.content.Context;
import android.view.View;

public class AdIconView extends View {

    public AdIconView(Context context) {
        super(context);
    }
}
