// Stand-in for the i-mobile banner ad view: an ad service isn't rebuilt here, so it shows
// a solid amber box with the word AD in place of the ad for that pid and sid.
package jp.co.imobile.android;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.TextView;

public class AdView extends TextView {

    public AdView(Context context, int pid, int sid) {
        super(context);
        setText("AD");
        setContentDescription("i-mobile banner " + pid + "/" + sid);
        setGravity(Gravity.CENTER);
        setTextColor(Color.BLACK);
        setBackgroundColor(Color.rgb(255, 193, 7));
    }
}
