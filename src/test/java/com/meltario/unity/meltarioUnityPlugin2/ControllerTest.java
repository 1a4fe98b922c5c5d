/*
 * Robolectric tests that drive the controller's static API with a real Activity. They read results
 * back from the controller's static state (mainLayout, the link queue, point and the result
 * flags), from Robolectric shadows, and from ShadowLog lines that the SDK stubs write. setUp
 * passes each test's Activity to init and starts a PointServer stub as the JVM's http proxy, and
 * @After stops it. The points tests clear the static flags, start a call and poll with await.
 */
package com.meltario.unity.meltarioUnityPlugin2;

import static com.meltario.unity.meltarioUnityPlugin2.meltarioUnityPlugin2Controller.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import example.points.PointServer;

import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ControllerTest {

    /**
     * JUnit makes a new instance for each test, so this initializer gives every test its own
     * resumed Activity.
     */
    private final Activity activity = Robolectric.setupActivity(Activity.class);
    private PointServer server;

    @Before
    public void setUp() throws Exception {
        // The tests index mainLayout's children from 0 right after this, so they expect init to
        // leave it empty.
        init(activity);
        // Offset 0 keeps the stub's clock on this machine's time, and the stub listens on a free
        // loopback port.
        server = new PointServer(0);
        // Sets the JVM-wide http.proxyHost and http.proxyPort properties, which outlive the test
        // until the next setUp overwrites them.
        server.useAsProxy();
    }

    @After
    public void stopServer() {
        // Reads the field, so after pointsAreKeptOnRefusals swaps servers, this stops the
        // replacement.
        server.server.stop(0);
    }

    private static String lastLog(String tag) {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag(tag);
        return logs.get(logs.size() - 1).msg;
    }

    /**
     * Package-private so UnityHostExample can use it. Gives the left,top,right,bottom margins,
     * then width x height, with MATCH_PARENT showing as -1; a view at 10,20 sized 300 by 200 reads
     * 10,20,0,0 300x200.
     */
    static String place(View view) {
        android.widget.RelativeLayout.LayoutParams p = (android.widget.RelativeLayout.LayoutParams) view.getLayoutParams();
        return p.leftMargin + "," + p.topMargin + "," + p.rightMargin + "," + p.bottomMargin + " " + p.width + "x" + p.height;
    }

    @Test
    public void toastAndTestButton() {
        toaster(activity, "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());
        testMethod2(activity);
        assertEquals("button", ((Button) mainLayout.getChildAt(0)).getText().toString());
    }

    // *********** overlay views **************
    @Test
    public void webviewIsAddedHiddenMovedReloadedAndRemoved() {
        addWebview(activity, 3, "http://example.com/a", 10, 20, 300, 200);
        WebView view = (WebView) mainLayout.getChildAt(0);
        // x and y become the left and top margins and width and height become the size, while
        // right and bottom stay 0.
        assertEquals("10,20,0,0 300x200", place(view));
        hideWebview(activity, 3);
        // Hidden means INVISIBLE, not GONE, so the view keeps its place.
        assertEquals(View.INVISIBLE, view.getVisibility());
        moveWebview(activity, 3, 5, 6, 7, 8);
        assertEquals("5,6,0,0 7x8", place(view));
        reloadWebview(activity, 3, "http://example.com/b");
        assertEquals("http://example.com/b", shadowOf(view).getLastLoadedUrl());
        // Views are found by slot id, not by child index: slot 3 is the only child here, and
        // removing it empties the layout.
        removeWebview(activity, 3);
        assertEquals(0, mainLayout.getChildCount());
    }

    @Test
    public void followedLinksComeBackInOrder() {
        addWebview(activity, 0, "http://example.com/", 0, 0, 100, 100);
        addWebviewTransparent(activity, 1, "http://example.com/", 0, 100, 100, 100);
        assertEquals(Color.TRANSPARENT, shadowOf((WebView) mainLayout.getChildAt(1)).getBackgroundColor());
        // Links are followed in slot order 1 then 0, and the callbacks must come back in that same
        // order.
        for (int child : new int[] {1, 0}) {
            WebView view = (WebView) mainLayout.getChildAt(child);
            assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "game://" + child));
        }
        assertEquals("game://1", getWebviewCallback());
        assertEquals("game://0", getWebviewCallback());
        assertNull(getWebviewCallback());
    }

    @Test
    public void testWebviewFillsTheOverlayLessItsMargins() {
        webviewTest(activity, "http://example.com/t", 4, 3, 1, 2);
        // The arguments 4, 3, 1, 2 land as left 1, top 3, right 2, bottom 4, so they are read as
        // bottom, top, left, right, and the view fills the parent both ways.
        assertEquals("1,3,2,4 -1x-1", place(mainLayout.getChildAt(0)));
    }

    @Test
    public void iMobileBannerIsAddedAndRemoved() {
        addIMobile(activity, 4, 111, 222, 0, 50, 320, 50);
        assertEquals("0,50,0,0 320x50", place(mainLayout.getChildAt(0)));
        removeIMobile(activity, 4);
        assertEquals(0, mainLayout.getChildCount());
    }

    /**
     * Fills every icon setting for one slot; the four margins differ, so a swap of any two would
     * show in the padding check.
     */
    private static void setIcons(int slot, int number, boolean titles) {
        set_iMobileIconBanner_Number(slot, number);
        set_iMobileIconBanner_Size(slot, 40);
        set_iMobileIconBanner_SpaceMargin(slot, 8);
        set_iMobileIconBanner_MarginLeft(slot, 3);
        set_iMobileIconBanner_MarginTop(slot, 4);
        set_iMobileIconBanner_MarginRight(slot, 5);
        set_iMobileIconBanner_MarginBottom(slot, 6);
        set_iMobileIconBanner_TitleEnable(slot, titles);
        set_iMobileIconBanner_TitleFontColor(slot, "#FFFFFF");
        set_iMobileIconBanner_TitleShadowColor(slot, "#000000");
    }

    @Test
    public void iconSettingsReachTheIconView() {
        setIcons(5, 4, true);
        setIcons(6, 2, false);
        addIMobileIcon(activity, 5, 1, 2, 0, 0, 320, 80);
        addIMobileIcon(activity, 6, 1, 3, 0, 100, 320, 80);
        android.view.ViewGroup icons = (android.view.ViewGroup) mainLayout.getChildAt(0);
        assertEquals(4, icons.getChildCount());
        // The four margins land as the icon row's padding.
        assertEquals("3,4,5,6", icons.getPaddingLeft() + "," + icons.getPaddingTop() + "," + icons.getPaddingRight() + "," + icons.getPaddingBottom());
        TextView second = (TextView) icons.getChildAt(1);
        // Size 40 sets the bounds of each icon square.
        assertEquals(40, second.getCompoundDrawables()[1].getBounds().width());
        assertEquals(8, ((android.widget.LinearLayout.LayoutParams) second.getLayoutParams()).leftMargin);
        assertEquals(Color.WHITE, second.getCurrentTextColor());
        TextView untitled = (TextView) ((android.view.ViewGroup) mainLayout.getChildAt(1)).getChildAt(1);
        // Titles count from 1, so the second icon reads AD 2, while slot 6, with titles off,
        // leaves its text empty.
        assertEquals("AD 2/", second.getText() + "/" + untitled.getText());
    }

    // *********** services **************
    @Test
    public void analyticsEventsGoOutWithTheTrackingIdOnlyAfterTheStart() {
        sendGoogleAnalyticsEvent(activity, "early", "b", "c");
        // An event sent before the start is dropped, and nothing at all is logged under the tag.
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").isEmpty());
        startGoogleAnalytics(activity, "UA-1");
        sendGoogleAnalyticsEvent(activity, "game", "clear", "stage1");
        // The event's value is expected as 1000, together with the tracking id given at the start.
        assertEquals("UA-1 event game/clear/stage1/1000", lastLog("GoogleAnalytics"));
    }

    @Test
    public void offerWallLaunchesWithTheIdsAndTestMode() {
        initialize_metaps(activity, "user1", "app1", "key1", true);
        launchOfferWall_metaps(activity, "uuid1", "scenario1");
        assertEquals("offer wall uuid=uuid1 scenario=scenario1 user=user1 app=app1 key=key1 mode=1", lastLog("metaps"));
        initialize_metaps(activity, "user1", "app1", "key1", false);
        launchOfferWall_metaps(activity, "uuid1", "scenario1");
        // The test mode flag is expected to reach the SDK as mode 1 for true and mode 0 for false.
        assertTrue(lastLog("metaps").endsWith("mode=0"));
    }

    @Test
    public void remoteResponseJoinsTheLinesOrGivesTheError() throws Exception {
        // The URL names localhost, which the JDK's default http.nonProxyHosts lists, so a java.net
        // request to it bypasses the proxy set in setUp.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 13);
            exchange.getResponseBody().write("first\nsecond\n".getBytes());
            exchange.close();
        });
        server.start();
        String url = "http://localhost:" + server.getAddress().getPort() + "/";
        // The lines come back joined, with their line breaks dropped.
        assertEquals("firstsecond", getRemoteServerResponce(url));
        server.stop(0);
        // With the server stopped, the connection is refused, and the call returns the exception's
        // text instead of throwing.
        assertTrue(getRemoteServerResponce(url).startsWith("java.net.ConnectException"));
    }

    // *********** intents and device **************
    @Test
    public void sharesPlainText() {
        sendPlaneTextIntent(activity, "my score");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND + " text/plain my score", intent.getAction() + " " + intent.getType() + " " + intent.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Registers one more viewer for http VIEW intents and opens a URL. It reports that URL with
     * the started intent's target package, or default when no component is named. Registrations
     * build up over the calls made within one test.
     */
    private String browserOpened(String viewerPackage, String viewerClass) {
        ComponentName viewer = new ComponentName(viewerPackage, viewerClass);
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(viewer);
        shadowOf(activity.getPackageManager()).addIntentFilterForActivity(viewer, filter);
        forceOpenByBrowser(activity, "http://example.com/");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getDataString() + " " + (intent.getComponent() == null ? "default" : intent.getComponent().getPackageName());
    }

    @Test
    public void browserFallsBackToChromeThenTheDefaultViewer() {
        // Starting an intent that no activity resolves now throws, so each start must reach a
        // registered viewer.
        shadowOf(activity.getApplication()).checkActivities(true);
        assertEquals("http://example.com/ default", browserOpened("com.example.viewer", "Viewer"));
        assertEquals("http://example.com/ com.android.chrome", browserOpened("com.android.chrome", "com.google.android.apps.chrome.Main"));
        // Chrome is still registered at this point, so getting the stock browser shows that it is
        // preferred over Chrome.
        assertEquals("http://example.com/ com.android.browser", browserOpened("com.android.browser", "com.android.browser.BrowserActivity"));
    }

    @Test
    public void hashHelpers() {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", getMD5Strings("abc"));
        // 0 and 15 need a leading zero digit, 16 doesn't, -1 is negative and 127 is the largest
        // byte; each must survive the round trip.
        byte[] bytes = {0, 15, 16, -1, 127};
        assertArrayEquals(bytes, asByteArray(asHex(bytes)));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void densityIsTheScreens() {
        // xhdpi is 320 dpi, so the density comes back in dpi, not as the scale factor 2.0.
        assertEquals(320, getDIP(activity));
    }

    @Test
    public void installedPackagesAreListed() {
        PackageInfo game = new PackageInfo();
        game.packageName = "com.example.game";
        shadowOf(activity.getPackageManager()).installPackage(game);
        assertTrue(Arrays.asList(getInstalledPackages(activity)).contains("com.example.game"));
    }

    // *********** points server **************
    // the jobs run on threads of their own, and pointUpWithServer posts back to the main looper
    static void await(BooleanSupplier flag) throws Exception {
        // Runs up to 500 rounds of 10 ms, about 5 seconds, and each round runs whatever was posted
        // to the main looper. On timeout it returns quietly and leaves the caller's assertions to
        // fail.
        for (int i = 0; i < 500 && !flag.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void refer(String appUUID) throws Exception {
        // The flags are static and keep their last values, so both are cleared first; otherwise
        // await could return at once on a stale true.
        getCurrentPointWithServer_successful = getCurrentPointWithServer_error = false;
        getCurrentPointWithServer(activity, appUUID);
        await(() -> getCurrentPointWithServer_successful || getCurrentPointWithServer_error);
    }

    private void pointUp(String appUUID) throws Exception {
        pointUpWithServer_successful = pointUpWithServer_error = false;
        pointUpWithServer(activity, appUUID, 5, "extra");
        await(() -> pointUpWithServer_successful || pointUpWithServer_error);
    }

    @Test
    public void pointsAreReadAddedAndUsedThroughTheServer() throws Exception {
        // The new stub holds no balance for player, and the first read is expected to give this
        // 10.
        initial_point = 10;
        refer("player");
        assertEquals(10, point);
        // Adding 5 gives 10 + 5 = 15.
        pointUp("player");
        assertEquals(15, point);
        // A second read gets the stored 15, not the initial value.
        refer("player");
        assertTrue(point == 15 && getCurrentPointWithServer_successful);
        // Using all 15 passes, because the stub allows a use equal to the balance, which leaves 0.
        pointUseWithServer(activity, "player", 15, "a", "b", "c");
        await(() -> pointUseWithServer_successful);
        assertEquals(0, point);
    }

    @Test
    public void pointsAreKeptOnRefusals() throws Exception {
        initial_point = 3;
        refer("refused");
        // Using 4 out of 3 is refused, and point stays 3.
        pointUseWithServer(activity, "refused", 4, "a", "b", "c");
        await(() -> pointUseWithServer_error);
        assertEquals(3, point);
        server.server.stop(0);
        // The stub accepts timestamps within 600 seconds of its clock. 20 minutes is 1200 seconds
        // off, so it answers 2, which is expected to set the clock error flag as well as the error
        // flag.
        server = new PointServer(20 * 60 * 1000); // its clock 20 minutes off
        server.useAsProxy();
        pointUp("refused");
        assertTrue(point == 3 && pointUpWithServer_error && pointUpWithServer_clock_error);
        server.server.stop(0);
        // The proxy properties still name the stopped server's port, so the read is expected to
        // fail and point to drop to 0.
        refer("refused"); // no server there
        assertTrue(point == 0 && getCurrentPointWithServer_error);
        assertTrue(getPointUseServerUrl(1, "refused", "a", "b", "c", "d", "e").contains("&value5=e&"));
        try {
            // A sixth value throws IllegalStateException, while five fit in the URL.
            getPointUseServerUrl(1, "refused", "a", "b", "c", "d", "e", "f");
            fail();
        } catch (IllegalStateException expected) {
        }
    }
}
