/*
 * Run on the UI thread by testMethod2, it logs a debug line, shows a long toast, then adds a
 * wrap-content button 100 pixels from the left and top of the shared overlay layout.
 */
package com.meltario.unity.meltarioUnityPlugin2;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

final class TestButtonRunnable implements Runnable{

    final Activity activity;

    TestButtonRunnable(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Log.d("meltarioUnityPlugin", "unko testMethod2");

        Toast.makeText(activity, "testMethod2", Toast.LENGTH_LONG).show();

        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        buttonParams.setMargins(100, 100, 0, 0);
        Button button = new Button(activity);
        button.setText("button");
        // mainLayout must already exist, so init has to run first; the button is kept nowhere
        // else.
        meltarioUnityPlugin2Controller.mainLayout.addView(button,buttonParams);

    }
}
