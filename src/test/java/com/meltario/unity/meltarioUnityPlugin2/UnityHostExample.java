/*
 * Runs one scripted session through the controller's whole API and prints each result to stdout
 * instead of asserting. The overlays come first, then the analytics, offer-wall, share and browser
 * calls. After those come a points read, add and use against a PointServer stub, and last the
 * device queries.
 */
package com.meltario.unity.meltarioUnityPlugin2;

import static com.meltario.unity.meltarioUnityPlugin2.meltarioUnityPlugin2Controller.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import example.points.PointServer;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

// Plays Unity's part: a plain Activity for Unity's player, and a Unity script's calls
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void playUnitysPart() throws Exception {
        Activity activity = Robolectric.setupActivity(Activity.class);
        // Echoes every Log call, such as the stub tracker's and offer wall's lines, to stdout
        // among the printed results.
        ShadowLog.stream = System.out;
        PointServer server = new PointServer(0);
        // Makes the stub the JVM's http proxy; the properties stay set after the server stops.
        server.useAsProxy();

        init(activity);
        toaster(activity, "Welcome back!");
        System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        addWebview(activity, 0, "http://example.com/news", 0, 0, 480, 300);
        addWebviewTransparent(activity, 1, "http://example.com/menu", 0, 300, 480, 100);
        WebView news = (WebView) mainLayout.getChildAt(0);
        shadowOf(news).getWebViewClient().shouldOverrideUrlLoading(news, "game://stage/2");
        System.out.println("link followed: " + getWebviewCallback());
        // Icon settings for slot 0, made before addIMobileIcon puts that slot's row on screen.
        set_iMobileIconBanner_Number(0, 4);
        set_iMobileIconBanner_Size(0, 57);
        set_iMobileIconBanner_SpaceMargin(0, 10);
        addIMobile(activity, 0, 1000, 2000, 0, 400, 480, 75);
        addIMobileIcon(activity, 0, 1000, 3000, 0, 480, 480, 100);
        testMethod2(activity);
        // Prints each overlay's class and placement in child order.
        for (int i = 0; i < mainLayout.getChildCount(); i++) {
            View view = mainLayout.getChildAt(i);
            System.out.println("overlay: " + view.getClass().getSimpleName() + " " + ControllerTest.place(view));
        }

        startGoogleAnalytics(activity, "UA-00000-1");
        sendGoogleAnalyticsEvent(activity, "stage", "clear", "2");
        initialize_metaps(activity, "player-1", "app-1", "key-1", true);
        launchOfferWall_metaps(activity, "player-1", "scenario-1");
        sendPlaneTextIntent(activity, "I cleared stage 2!");
        forceOpenByBrowser(activity, "http://example.com/");
        // Drains Robolectric's queue of started intents: the share first, then the browser view.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            System.out.println("started: " + intent.toUri(0));
        }

        // If every call succeeds on the fresh stub, point prints 100, then 100 + 30 = 130, then
        // 130 - 50 = 80.
        initial_point = 100;
        getCurrentPointWithServer(activity, "player-1");
        // Reuses the test's poll, which waits at most about 5 seconds.
        ControllerTest.await(() -> getCurrentPointWithServer_successful || getCurrentPointWithServer_error);
        System.out.println("points: " + point + " read " + getCurrentPointWithServer_successful);
        pointUpWithServer(activity, "player-1", 30, "stage2");
        ControllerTest.await(() -> pointUpWithServer_successful || pointUpWithServer_error);
        System.out.println("points: " + point + " added " + pointUpWithServer_successful);
        pointUseWithServer(activity, "player-1", 50, "item", "sword", "1");
        ControllerTest.await(() -> pointUseWithServer_successful || pointUseWithServer_error);
        System.out.println("points: " + point + " used " + pointUseWithServer_successful);
        server.server.stop(0);

        System.out.println("packages: " + Arrays.toString(getInstalledPackages(activity)));
        System.out.println("density: " + getDIP(activity));
    }
}
