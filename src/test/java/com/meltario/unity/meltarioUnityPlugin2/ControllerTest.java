package com.meltario.unity.meltarioUnityPlugin2;

import static com.meltario.unity.meltarioUnityPlugin2.meltarioUnityPlugin2Controller.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.widget.Button;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ControllerTest {

    private final Activity activity = Robolectric.setupActivity(Activity.class);

    static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    @Test
    public void toasterShowsItsText() {
        toaster(activity, "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void analyticsEventsGoOutWithTheTrackingIdOnlyAfterTheStart() {
        sendGoogleAnalyticsEvent(activity, "early", "b", "c");
        assertNull(lastLog("GoogleAnalytics"));
        startGoogleAnalytics(activity, "UA-1");
        sendGoogleAnalyticsEvent(activity, "game", "clear", "stage1");
        assertEquals("UA-1 event game/clear/stage1/1000", lastLog("GoogleAnalytics"));
    }

    @Test
    public void sharesPlainText() {
        sendPlaneTextIntent(activity, "my score");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, intent.getAction());
        assertEquals("text/plain", intent.getType());
        assertEquals("my score", intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    private String browserOpened() {
        forceOpenByBrowser(activity, "http://example.com/");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals("http://example.com/", intent.getDataString());
        return intent.getComponent() == null ? "default" : intent.getComponent().getPackageName();
    }

    private void installViewer(String packageName, String className) {
        ComponentName viewer = new ComponentName(packageName, className);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);
    }

    @Test
    public void browserFallsBackToChromeThenTheDefaultViewer() {
        shadowOf(activity.getApplication()).checkActivities(true);
        installViewer("com.example.viewer", "Viewer");
        assertEquals("default", browserOpened());
        installViewer("com.android.chrome", "com.google.android.apps.chrome.Main");
        assertEquals("com.android.chrome", browserOpened());
        installViewer("com.android.browser", "com.android.browser.BrowserActivity");
        assertEquals("com.android.browser", browserOpened());
    }

    @Test
    public void offerWallLaunchesWithTheIdsAndTestMode() {
        initialize_metaps(activity, "user1", "app1", "key1", true);
        launchOfferWall_metaps(activity, "uuid1", "scenario1");
        assertEquals("offer wall uuid=uuid1 scenario=scenario1 user=user1 app=app1 key=key1 mode=1", lastLog("metaps"));
        initialize_metaps(activity, "user1", "app1", "key1", false);
        launchOfferWall_metaps(activity, "uuid1", "scenario1");
        assertTrue(lastLog("metaps").endsWith("mode=0"));
    }

    @Test
    public void remoteResponseJoinsTheLinesOrGivesTheError() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = "first\nsecond\n".getBytes("UTF-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        int port = server.getAddress().getPort();
        try {
            assertEquals("firstsecond", getRemoteServerResponce("http://localhost:" + port + "/"));
        } finally {
            server.stop(0);
        }
        assertTrue(getRemoteServerResponce("http://localhost:" + port + "/").startsWith("java.net.ConnectException"));
    }

    @Test
    public void hashHelpers() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", getMD5Strings("abc"));
        byte[] bytes = {0, 15, 16, -1, 127};
        assertArrayEquals(bytes, asByteArray(asHex(bytes)));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void densityIsTheScreens() {
        assertEquals(320, getDIP(activity));
    }

    @Test
    public void installedPackagesAreListed() {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        shadowOf(activity.getPackageManager()).installPackage(game);
        assertTrue(Arrays.asList(getInstalledPackages(activity)).contains("com.example.game"));
    }

    @Test
    public void testButtonGoesOnTheOverlay() {
        init(activity);
        testMethod2(activity);
        Button button = (Button) mainLayout.getChildAt(0);
        assertEquals("button", button.getText().toString());
        assertEquals("testMethod2", ShadowToast.getTextOfLatestToast());
    }
}
