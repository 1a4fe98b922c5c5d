/*
 * Static helpers that let a caller overlay web pages and ad banners on an Activity, send analytics
 * events and share intents, and read, add or spend points on a remote HTTP server. init must run
 * first, because the add methods attach their views to the mainLayout it creates. Views live in
 * fixed ten-slot arrays indexed by number_, which the hide, show, move and remove calls look up
 * again. View work is posted with runOnUiThread, so calls return before it happens. Point requests
 * run on new threads and report through public static flags and point, which the caller polls.
 */
package com.meltario.unity.meltarioUnityPlugin2;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.google.analytics.tracking.android.GoogleAnalytics;
import com.google.analytics.tracking.android.Tracker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jp.co.imobile.android.AdIconView;
import jp.co.imobile.android.AdView;

import net.metaps.sdk.Factory;
import net.nonchang.android.utils.ApplicationListManager;

/**
 * Holds only static state, so all callers in the process share one overlay layout, one set of
 * slots and one point balance.
 */
public class meltarioUnityPlugin2Controller {

    /**
     * Same value as MATCH_PARENT; used only by webviewTest.
     */
    private static final int FP = ViewGroup.LayoutParams.FILL_PARENT;
    private static final int WC = ViewGroup.LayoutParams.WRAP_CONTENT;

    /**
     * Slots 0 to 9; a number_ outside that range throws ArrayIndexOutOfBoundsException inside the
     * posted runnable, not in the caller.
     */
    private static WebView[] webview = new WebView[10];
    /**
     * FIFO of up to 100 URLs: link clicks in any slot's WebView push into it and
     * getWebviewCallback pops from it, with null marking the free tail.
     */
    private static String[] webviewCallbackStrings = new String[100];
    /**
     * Set on the UI thread by init and used by the methods that add or remove views; null until
     * that posted task has run.
     */
    static RelativeLayout mainLayout;

    /**
     * Ten slots each, indexed like webview and under the same range rule.
     */
    private static AdView[] iMobileBanner = new AdView[10];
    private static AdIconView[] iMobileIconBanner = new AdIconView[10];

    /**
     * All three are set together, once, by startGoogleAnalytics; a non-null GAInstance is the test
     * for whether tracking has started.
     */
    private static GoogleAnalytics GAInstance;
    private static Tracker GATracker;
    private static String GATrackingId;

    /**
     * Per-slot settings that addIMobileIcon reads when it builds the icon view for the same slot,
     * so set them first; later changes do not reach an existing view. Unset entries stay 0, false
     * or null.
     */
    public static int[] iMobileIconBanner_Number = new int[10];
    public static int[] iMobileIconBanner_Size = new int[10];
    public static int[] iMobileIconBanner_SpaceMargin = new int[10];
    public static int[] iMobileIconBanner_MarginBottom = new int[10];
    public static int[] iMobileIconBanner_MarginTop = new int[10];
    public static int[] iMobileIconBanner_MarginLeft = new int[10];
    public static int[] iMobileIconBanner_MarginRight = new int[10];
    public static boolean[] iMobileIconBanner_TitleEnable = new boolean[10];
    public static String[] iMobileIconBanner_TitleFontColor = new String[10];
    public static String[] iMobileIconBanner_TitleShadowColor = new String[10];

    /**
     * Sent by getCurrentPointWithServer and mixed into its hash; set it before that request
     * starts.
     */
    public static int initial_point;

    /**
     * Local balance: raised on a successful point-up, lowered on a successful use, and overwritten
     * by getCurrentPointWithServer, which sets it to 0 on failure.
     */
    public static int point;
    /**
     * Result flags for the three server calls. Each call clears its own flags when it starts and
     * sets one of them once the response is handled, so a caller polls until successful or error
     * turns true.
     */
    public static boolean pointUpWithServer_error = false;
    public static boolean pointUpWithServer_successful = false;
    public static boolean pointUpWithServer_clock_error = false;
    public static boolean pointUseWithServer_error = false;
    public static boolean pointUseWithServer_successful = false;
    public static boolean getCurrentPointWithServer_error = false;
    public static boolean getCurrentPointWithServer_successful = false;

    // 暗号化キーの前後に付ける文字列
    public static String sIUH = "x8g2";
    /**
     * sIUH, appUUID and Ux3d are joined in that order to form the key that getPointUpServerUrl
     * passes to EUtils.encryptWithPKCS5Padding.
     */
    public static String Ux3d = "4b23";


    /**
     * Must be called before any add method; the layout exists only after the UI thread has run the
     * posted task.
     */
    public static void init(final Activity activity){

        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                mainLayout = new RelativeLayout(activity);
                // addContentView places the layout over the Activity's existing content instead of
                // replacing it, so the overlays draw on top.
                activity.addContentView(mainLayout, new RelativeLayout.LayoutParams(WC,WC));
            }
        });
    }

    /**
     * Toasts need a thread with a Looper, hence the post to the UI thread, which lets callers use
     * this from any thread.
     */
    public static void toaster(final Activity activity, final String toastText){

        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                Toast.makeText(activity, toastText, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * Width and height are pixels or the ViewGroup size constants; the margins are measured from
     * the overlay's top-left corner.
     */
    public static void addWebview(final Activity activity, final int number_, final String loadUrl, final int marginLeft, final int marginTop, final int width, final int height) {
        addWebview(activity, number_, loadUrl, layoutParams(marginLeft, marginTop, width, height), false);
    }

    /**
     * Same as addWebview but clears the WebView background, so page areas without their own
     * background show what lies underneath.
     */
    public static void addWebviewTransparent(final Activity activity, final int number_, final String loadUrl, final int marginLeft, final int marginTop, final int width, final int height) {
        addWebview(activity, number_, loadUrl, layoutParams(marginLeft, marginTop, width, height), true);
    }

    /**
     * Stores the new WebView in slot number_. If the slot is in use, only the stored reference
     * changes, and the earlier view stays attached to mainLayout.
     */
    private static void addWebview(final Activity activity, final int number_, final String loadUrl, final RelativeLayout.LayoutParams params, final boolean transparent) {
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                webview[number_] = new WebView(activity);
                webview[number_].setWebViewClient(new WebViewClient(){
                    @Override
                    public boolean shouldOverrideUrlLoading(WebView view, String url) {
                        // Puts the URL into the first free slot; when all 100 are taken, the URL
                        // is dropped.
                        for(int i = 0; i < webviewCallbackStrings.length; i++){
                            if(webviewCallbackStrings[i] == null){
                                webviewCallbackStrings[i] = url;
                                break;
                            }
                        }
                        // Returning true cancels the navigation, so link clicks are reported to
                        // the caller instead of changing the page.
                        return true;
                    }
                });
                if(transparent){
                    webview[number_].setBackgroundColor(Color.TRANSPARENT);
                }
                webview[number_].loadUrl(loadUrl);
                mainLayout.addView(webview[number_], params);
            }
        });
    }

    public static void hideWebview(final Activity activity, final int number_){
        setVisibility(activity, webview, number_, View.INVISIBLE);
    }

    public static void showWebview(final Activity activity, final int number_){
        setVisibility(activity, webview, number_, View.VISIBLE);
    }

    public static void removeWebview(final Activity activity, final int number_){
        removeView(activity, webview, number_);
    }

    public static void moveWebview(final Activity activity, final int number_, final int marginLeft, final int marginTop, final int width, final int height) {
        moveView(activity, webview, number_, marginLeft, marginTop, width, height);
    }

    /**
     * Pops the oldest captured URL, or returns null when none is waiting. Example: a queue of a,
     * b, null returns a and leaves b, null.
     */
    public static String getWebviewCallback(){
        if(webviewCallbackStrings[0] == null){
            return null;

        }else{
            String returnString = webviewCallbackStrings[0];
            // Shifts every entry down one place so that index 0 holds the next URL to return.
            for(int i = 0; i < webviewCallbackStrings.length - 1; i++){
                webviewCallbackStrings[i] = webviewCallbackStrings[i+1];
            }
            // The last slot has nothing to copy from, so it is cleared to keep the free tail null.
            webviewCallbackStrings[webviewCallbackStrings.length - 1] = null;
            return returnString;
        }
    }

    /**
     * Loads a new URL into an existing slot; the slot must hold a WebView, or the UI-thread task
     * throws NullPointerException.
     */
    public static void reloadWebview(final Activity activity, final int number_, final String loadUrl) {
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                webview[number_].loadUrl(loadUrl);
            }
        });
    }

    // *********** overlay views **************
    private static RelativeLayout.LayoutParams layoutParams(final int marginLeft, final int marginTop, final int width, final int height) {
        // No RelativeLayout rules are added, so margins place the view from the parent's top-left;
        // the right and bottom margins are 0.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, height);
        params.setMargins(marginLeft, marginTop, 0, 0);
        return params;
    }

    /**
     * Shared by the hide and show methods of all three view kinds; the slot must not be out of
     * range or null.
     */
    private static void setVisibility(final Activity activity, final View[] views, final int number_, final int visibility) {
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                views[number_].setVisibility(visibility);
            }
        });
    }

    /**
     * Detaches the slot's view and clears the slot. After that, hide, show and move on that number
     * throw inside the UI task until something is added again.
     */
    private static void removeView(final Activity activity, final View[] views, final int number_) {
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                mainLayout.removeView(views[number_]);
                views[number_] = null;
            }
        });
    }

    /**
     * Replaces the view's whole LayoutParams rather than editing them, so only the left and top
     * margins carry over to the new position.
     */
    private static void moveView(final Activity activity, final View[] views, final int number_, final int marginLeft, final int marginTop, final int width, final int height) {
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                views[number_].setLayoutParams(layoutParams(marginLeft, marginTop, width, height));
            }
        });
    }


    // *********** i-mobile **************
    public static void addIMobile(final Activity activity, final int number_, final int pid, final int sid, final int marginLeft, final int marginTop, final int width, final int height){
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                iMobileBanner[number_] = new AdView(activity, pid, sid);
                mainLayout.addView(iMobileBanner[number_], layoutParams(marginLeft, marginTop, width, height));
            }
        });
    }

    public static void hideIMobile(final Activity activity, final int number_){
        setVisibility(activity, iMobileBanner, number_, View.INVISIBLE);
    }

    public static void showIMobile(final Activity activity, final int number_){
        setVisibility(activity, iMobileBanner, number_, View.VISIBLE);
    }

    public static void removeIMobile(final Activity activity, final int number_){
        removeView(activity, iMobileBanner, number_);
    }

    public static void moveIMobile(final Activity activity, final int number_, final int marginLeft, final int marginTop, final int width, final int height) {
        moveView(activity, iMobileBanner, number_, marginLeft, marginTop, width, height);
    }

    /**
     * Applies the ten per-slot settings from the iMobileIconBanner_ arrays before adding the view,
     * so the matching set_ methods must be called first for this number_.
     */
    public static void addIMobileIcon(final Activity activity, final int number_, final int pid, final int sid, final int marginLeft, final int marginTop, final int width, final int height){
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                iMobileIconBanner[number_] = new AdIconView(activity, pid, sid);
                iMobileIconBanner[number_].setIconParams(iMobileIconBanner_Number[number_], iMobileIconBanner_Size[number_], iMobileIconBanner_SpaceMargin[number_],
                        iMobileIconBanner_MarginLeft[number_], iMobileIconBanner_MarginTop[number_], iMobileIconBanner_MarginRight[number_], iMobileIconBanner_MarginBottom[number_],
                        iMobileIconBanner_TitleEnable[number_], iMobileIconBanner_TitleFontColor[number_], iMobileIconBanner_TitleShadowColor[number_]);
                mainLayout.addView(iMobileIconBanner[number_], layoutParams(marginLeft, marginTop, width, height));
            }
        });
    }


    public static void hideIMobileIcon(final Activity activity, final int number_){
        setVisibility(activity, iMobileIconBanner, number_, View.INVISIBLE);
    }


    public static void showIMobileIcon(final Activity activity, final int number_){
        setVisibility(activity, iMobileIconBanner, number_, View.VISIBLE);
    }

    public static void removeIMobileIcon(final Activity activity, final int number_){
        removeView(activity, iMobileIconBanner, number_);
    }

    public static void moveIMobileIcon(final Activity activity, final int number_, final int marginLeft, final int marginTop, final int width, final int height) {
        moveView(activity, iMobileIconBanner, number_, marginLeft, marginTop, width, height);
    }

    /**
     * Each setter writes one entry of the per-slot icon settings; number_ must be 0 to 9.
     */
    public static void set_iMobileIconBanner_Number(int number_, int Number_iMobileIconBanner) {
        iMobileIconBanner_Number[number_] = Number_iMobileIconBanner;
    }
    public static void set_iMobileIconBanner_Size(int number_, int Size_iMobileIconBanner) {
        iMobileIconBanner_Size[number_] = Size_iMobileIconBanner;
    }
    public static void set_iMobileIconBanner_SpaceMargin(int number_, int SpaceMargin_iMobileIconBanner) {
        iMobileIconBanner_SpaceMargin[number_] = SpaceMargin_iMobileIconBanner;
    }
    public static void set_iMobileIconBanner_MarginBottom(int number_, int MarginBottom_iMobileIconBanner) {
        iMobileIconBanner_MarginBottom[number_] = MarginBottom_iMobileIconBanner;
    }
    public static void set_iMobileIconBanner_MarginTop(int number_, int MarginTop_iMobileIconBanner) {
        iMobileIconBanner_MarginTop[number_] = MarginTop_iMobileIconBanner;
    }
    public static void set_iMobileIconBanner_MarginLeft(int number_, int MarginLeft_iMobileIconBanner) {
        iMobileIconBanner_MarginLeft[number_] = MarginLeft_iMobileIconBanner;
    }
    public static void set_iMobileIconBanner_MarginRight(int number_, int MarginRight_iMobileIconBanner) {
        iMobileIconBanner_MarginRight[number_] = MarginRight_iMobileIconBanner;
    }

    public static void set_iMobileIconBanner_TitleEnable(int number_, boolean TitleEnable_iMobileIconBanner) {
        iMobileIconBanner_TitleEnable[number_] = TitleEnable_iMobileIconBanner;
    }
    public static void set_iMobileIconBanner_TitleFontColor(int number_, String TitleFontColor_iMobileIconBanner) {
        iMobileIconBanner_TitleFontColor[number_] = TitleFontColor_iMobileIconBanner;
    }
    public static void set_iMobileIconBanner_TitleShadowColor(int number_, String TitleShadowColor_iMobileIconBanner) {
        iMobileIconBanner_TitleShadowColor[number_] = TitleShadowColor_iMobileIconBanner;
    }


    //*********** google analytics ******
    public static void startGoogleAnalytics(final Activity activity, final String tid){
        // Only the first call sets up tracking; later calls are ignored, even with another tid.
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if(GAInstance == null){
                    GAInstance = GoogleAnalytics.getInstance(activity.getApplicationContext());
                    GATrackingId = tid;
                    GATracker = GAInstance.getTracker(tid);
                    GATracker.setStartSession(true);
                }
            }
        });
    }

    /**
     * Ignored until startGoogleAnalytics has run on the UI thread. Both methods post their work in
     * call order, so an event sent right after start from the same thread still finds the tracker.
     */
    public static void sendGoogleAnalyticsEvent(final Activity activity, final String value1, final String value2, final String value3){
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                if(GAInstance != null){
                    // The event value is fixed at 1000 for every call.
                    GATracker.sendEvent(value1, value2, value3, 1000L);
                }
            }
        });
    }


    //****** intent *******
    public static void sendPlaneTextIntent(final Activity activity, final String value){
        // Opens the system share flow for plain text; if no app accepts the intent, the exception
        // is logged and nothing else happens.
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {

                try{
                    Intent intent = new Intent();
                    intent.setAction(Intent.ACTION_SEND);
                    intent.setType("text/plain");
                    intent.putExtra(Intent.EXTRA_TEXT, value);
                    activity.startActivity(intent);

                } catch (Exception e) {
                    Log.d("meltarioUnityPlugin", "Error sendPlaneTextIntent");
                }
            }
        });
    }


    //*********** metaps **************
    public static void initialize_metaps(final Activity activity, final String userId, final String appId, final String appKey, final boolean test_mode ){

        // true becomes 1 and false becomes 0 as the last argument. This runs on the calling
        // thread, unlike the view methods.
        if(test_mode){
            Factory.initialize(activity, null, userId, appId, appKey, 1);
        }else{
            Factory.initialize(activity, null, userId, appId, appKey, 0);
        }
    }

    public static void launchOfferWall_metaps(final Activity activity, final String app_uuid, final String scenario_id){
        Factory.launchOfferWall(activity,app_uuid,scenario_id);
    }

    /**
     * Never throws. Any failure, such as a malformed URL or a network error, comes back as the
     * exception's toString text, so callers treat any unexpected reply as an error.
     */
    public static String getRemoteServerResponce(String url_str) {
        String remote_result = "";

        try {
            remote_result = getRemoteServerResponce(new URL(url_str));
        } catch (Exception e) {
            remote_result = e.toString();
        }

        return remote_result;
    }

    /**
     * Reads the whole body line by line. readLine drops the line breaks, so a body of 1 followed
     * by a newline comes back as "1", and the two lines a and b become "ab".
     */
    public static String getRemoteServerResponce(URL url) throws IOException {

        InputStream in = url.openStream();
        StringBuilder sb = new StringBuilder();

        try {
            // InputStreamReader decodes with the platform default charset.
            BufferedReader bf = new BufferedReader(new InputStreamReader(in));
            String s;
            while ((s = bf.readLine()) != null) {
                sb.append(s);
            }
        } finally {
            // Closing in finally releases the stream even when reading fails; the exception still
            // reaches the caller.
            in.close();
        }

        return sb.toString();
    }

    /**
     * The request runs on a new thread, since Android forbids network access on the UI thread, and
     * the result is then applied back on the UI thread.
     */
    public static void pointUpWithServer(final Activity context, final String appUUID, final int upPoint, final String extra_value) {

        new Thread(new Runnable() {

            @Override
            public void run() {
                pointUpWithServer_error = false;
                pointUpWithServer_successful = false;
                pointUpWithServer_clock_error = false;

                // extra_value ends up inside the encrypted payload, not in the plain query.
                String url = getPointUpServerUrl(upPoint, appUUID, extra_value);
                final String result = getRemoteServerResponce(url);

                context.runOnUiThread(new Runnable() {
                    public void run() {

                        // Only "1" credits upPoint locally. Example: point 10, upPoint 5 and reply
                        // "1" give point 15.
                        if (result.equals("1")) {
                            point += upPoint;
                            pointUpWithServer_successful = true;

                        } else if (result.equals("2")) {
                            // Replies 2 and 3 are handled alike: each sets the clock flag along
                            // with the general error.
                            pointUpWithServer_error = true;
                            pointUpWithServer_clock_error = true;

                        } else if (result.equals("3")) {
                            pointUpWithServer_error = true;
                            pointUpWithServer_clock_error = true;

                        } else {
                            // Any other text, including an exception message from
                            // getRemoteServerResponce, sets only the general error flag.
                            pointUpWithServer_error = true;
                        }
                    }
                });
            }
        }).start();
    }

    // ポイントを引き算する
    public static void pointUseWithServer(final Activity context, final String appUUID, final int usePoint, final String value1, final String value2, final String value3) {
        // Unlike pointUpWithServer, this clears its flags on the calling thread before the request
        // starts and applies the result on the background thread.
        pointUseWithServer_successful = false;
        pointUseWithServer_error = false;

        new Thread(new Runnable() {

            @Override
            public void run() {

                String url = getPointUseServerUrl(usePoint, appUUID, value1, value2, value3);

                String result = getRemoteServerResponce(url);

                // Only the exact reply "1" counts. Example: point 15 and usePoint 4 give 11; any
                // other reply leaves point unchanged.
                if(result.equals("1")){
                    point -= usePoint;
                    pointUseWithServer_successful = true;
                }else{
                    pointUseWithServer_error = true;
                }
            }
        }).start();
    }

    /**
     * Replaces point with the server's number rather than adding to it.
     */
    public static void getCurrentPointWithServer(final Activity context, final String appUUID){
        new Thread(new Runnable() {

            @Override
            public void run() {

                getCurrentPointWithServer_successful = false;
                getCurrentPointWithServer_error = false;

                // initial_point is read once here, so changes made after the thread starts do not
                // affect this request.
                int firstPoint = initial_point;

                // Hour stamp in the device's default time zone, so the hash changes at each clock
                // hour; Locale.US keeps the digits ASCII whatever the device language.
                String YmdH = new SimpleDateFormat("yyyyMMddHH", Locale.US).format(new Date());
                // Example: initial_point 3 puts 1323 between appUUID and the hour stamp before
                // hashing.
                String hashString = meltarioUnityPlugin2Controller.getMD5Strings(appUUID + (firstPoint*441) + YmdH);

                String url = "http://points.example/point_refer.php?appuuid=" + appUUID + "&point=" + firstPoint + "&hash=" + hashString;

                try{

                    String currentPointText = getRemoteServerResponce(url);

                    // A non-numeric reply, including an exception text, fails parseInt and lands
                    // in the catch below.
                    point = Integer.parseInt(currentPointText);
                    getCurrentPointWithServer_successful = true;

                }catch (final Exception e) {
                    getCurrentPointWithServer_error = true;
                    // On any failure the balance is reset to 0, not kept.
                    point = 0;
                }
            }
        }).start();
    }

    // 標準ブラウザ、Chrome、既定のビューアの順に開くのを試す
    public static void forceOpenByBrowser(Activity context, String url) {
        // An explicit component throws ActivityNotFoundException when that app is missing, which
        // moves on to the next attempt.
        try {
            Intent intent = new Intent();
            intent.setClassName("com.android.browser",
                    "com.android.browser.BrowserActivity");
            intent.setData(Uri.parse(url));
            intent.setAction(Intent.ACTION_VIEW);
            context.startActivity(intent);

        } catch (Exception e) {
            try {
                Intent intent = new Intent();
                intent.setClassName("com.android.chrome",
                        "com.google.android.apps.chrome.Main");
                intent.setData(Uri.parse(url));
                intent.setAction(Intent.ACTION_VIEW);
                context.startActivity(intent);

            } catch (Exception ex) {
                // The final generic view intent is not caught, so if nothing can open the URL the
                // exception reaches the caller.
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse(url)));
            }
        }
    }

    /**
     * Builds the signed spend request. Example: usePoint 10 with values a, b, c adds
     * &value1=a&value2=b&value3=c to the query, and the hash is taken over appUUID + 2130 + abc +
     * the hour stamp.
     */
    public static String getPointUseServerUrl(int usePoint, String appUUID, String... values){

        // More than five values throws before any URL is built.
        if(5 < values.length){
            throw new IllegalStateException("ポイントサーバに渡せる引数の数は5つまでです。values.length()="+values.length);
        }

        String strValues = "";

        int i = 0;
        String valuesQuery = "";
        for(String value : values){
            i++;
            // Values are joined with no separator for the hash and put verbatim into the query, so
            // a null value becomes the text null in both.
            strValues = strValues + value;
            valuesQuery = valuesQuery+"&value"+i+"="+value;
        }

        // Same hour stamp as getCurrentPointWithServer, so the same inputs give a different hash
        // in each clock hour.
        String YmdH = new SimpleDateFormat("yyyyMMddHH", Locale.US).format(new Date());
        String hashSource = appUUID + (usePoint*213) + strValues + YmdH;
        String hash = meltarioUnityPlugin2Controller.getMD5Strings(hashSource);

        return "http://points.example/point_use.php?appuuid=" + appUUID + "&point=" + usePoint + valuesQuery + "&hash=" + hash;
    }

    /**
     * Uses an empty extra value, which leaves the payload ending in a bare semicolon.
     */
    public static String getPointUpServerUrl(int upPoint, String appUUID){
        return getPointUpServerUrl(upPoint, appUUID, "");
    }

    public static String getPointUpServerUrl(int upPoint, String appUUID, String extra_value){

        // Seconds since the epoch. Its decimal text is MD5-hashed into key and also sits inside
        // the encrypted payload.
        long currentUnixtime = System.currentTimeMillis() / 1000;
        // Random tag from dummy_0 to dummy_999999, sent in plain as b and also inside the payload.
        String doubleCheckRandom = "dummy_" + (int) Math.floor(Math.random() * 1000000);

        // Fields are joined by semicolons, with appUUID and the random tag fused into one field.
        // Example: appUUID u, upPoint 5, time T, tag dummy_42 and extra x give u;5;T;udummy_42;x.
        String payload = appUUID + ";" + upPoint + ";" + currentUnixtime + ";" + appUUID + doubleCheckRandom + ";" + extra_value;

        // a and b travel in plain; c is the payload encrypted under the key built from sIUH,
        // appUUID and Ux3d.
        return "http://points.example/point_up.php" + "?" + "key=" + getMD5Strings(currentUnixtime + "") + "&" + "a=" + appUUID + "&" + "b=" + doubleCheckRandom + "&" + "c=" + EUtils.encryptWithPKCS5Padding(sIUH + appUUID + Ux3d, payload);
    }

    /**
     * MD5ハッシュを生成して返却する
     * @param md5Source MD5の元になる文字列
     * @return MD5ハッシュ 生成時にエラーが発生した場合は「NOT_INIT」を返却する
     */
    public static String getMD5Strings(final String md5Source) {

        // A null md5Source throws inside the try and so also yields this value instead of an
        // exception.
        String hash = "NOT_INIT";

        try {
            // MD5ハッシュ生成
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            // getBytes uses the platform default charset; the 16-byte digest becomes 32 lowercase
            // hex characters.
            hash = asHex(md5.digest(md5Source.getBytes()));
        } catch (final Exception e) { }

        return hash;
    }

    /**
     * バイト配列を16進数表記の文字列に変換する
     */
    public static String asHex(final byte[] bytes){
        final StringBuffer strbuf = new StringBuffer(bytes.length * 2);
        int             bt;
        for (int index = 0; index < bytes.length; index++) {
            // Masking with 0xff maps a negative byte into 0 to 255; for example -1 becomes 255 and
            // prints as ff.
            bt = bytes[index] & 0xff;
            // Integer.toHexString drops leading zeros, so values below 16 get a 0 first: 10 prints
            // as 0a, keeping two characters per byte.
            if (bt < 0x10)
                strbuf.append("0");
            strbuf.append(Integer.toHexString(bt));
        }
        return strbuf.toString();
    }

    /**
     * 16進数表記の文字列をバイト配列に変換する
     */
    public static byte[] asByteArray(final String hex) {
        // Odd-length input loses its last character because length / 2 rounds down, and a non-hex
        // pair throws NumberFormatException. Example: 0aff gives {10, -1}.
        final byte[] bytes = new byte[hex.length() / 2];
        for (int index = 0; index < bytes.length; index++) {
            bytes[index] = (byte)Integer.parseInt(hex.substring(index * 2, (index + 1) * 2), 16);
        }
        return bytes;
    }

    /**
     * Returns densityDpi, for example 160 on a medium-density screen and 320 on an extra-high one.
     */
    public static int getDIP(final Activity context){
        final DisplayMetrics metrics = new DisplayMetrics();
        context.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.densityDpi;
    }

    public static String[] getInstalledPackages(final Activity context){

        // Passes an empty filter array to the library; the returned array keeps the order of the
        // result list.
        ArrayList<ApplicationListManager.AppListData> result = ApplicationListManager.getInstalledApplicationData(context,new String[][] {});


        String[] returnValue = new String[result.size()];

        for(int i = 0;i < result.size(); i++){
            returnValue[i] = result.get(i).getPackageName();
        }

        return returnValue;
    }


    /**
     * Fills mainLayout minus the given margins; setMargins takes left, top, right, bottom, which
     * differs from this parameter order. The view has no WebViewClient and is stored in no slot,
     * so it reports no link clicks and the slot methods cannot reach it.
     */
    public static void webviewTest(final Activity activity, final String urlString, final int marginBottom, final int marginTop, final int left, final int right) {
        activity.runOnUiThread(new Runnable(){
            @Override
            public void run() {
                RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(FP, FP);
                params.setMargins(left, marginTop, right, marginBottom);
                WebView view = new WebView(activity);
                view.loadUrl(urlString);
                mainLayout.addView(view, params);
            }
        });
    }

    /**
     * Adds a test button through TestButtonRunnable on the UI thread.
     */
    public static void testMethod2(final Activity activity){
        activity.runOnUiThread(new TestButtonRunnable(activity));
    }

}
