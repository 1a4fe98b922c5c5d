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

        RelativeLayout.LayoutParams MonthLeftParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        MonthLeftParams.setMargins(100, 100, 0, 0);
        Button MonthLeft = new Button(activity);
        MonthLeft.setText("button");
        meltarioUnityPlugin2Controller.mainLayout.addView(MonthLeft,MonthLeftParams);

    }
}
