// Stand-in for the i-mobile icon ad view: inside its margins, a row of solid blue squares, each with a title.
package jp.co.imobile.android;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.widget.LinearLayout;
import android.widget.TextView;

public class AdIconView extends LinearLayout {

    public AdIconView(Context context, int pid, int sid) {
        super(context);
        setContentDescription("i-mobile icons " + pid + "/" + sid);
    }

    public void setIconParams(int number, int size, int spaceMargin, int marginLeft, int marginTop, int marginRight, int marginBottom,
            boolean titleEnable, String titleFontColor, String titleShadowColor) {
        removeAllViews();
        setPadding(marginLeft, marginTop, marginRight, marginBottom);
        for (int i = 0; i < number; i++) {
            ColorDrawable square = new ColorDrawable(Color.rgb(33, 150, 243));
            square.setBounds(0, 0, size, size);
            TextView icon = new TextView(getContext());
            icon.setCompoundDrawables(null, square, null, null);
            if (titleEnable) {
                icon.setText("AD " + (i + 1));
                icon.setTextColor(Color.parseColor(titleFontColor));
                icon.setShadowLayer(1, 1, 1, Color.parseColor(titleShadowColor));
            }
            LayoutParams params = new LayoutParams(size, LayoutParams.WRAP_CONTENT);
            params.leftMargin = i == 0 ? 0 : spaceMargin;
            addView(icon, params);
        }
    }
}
