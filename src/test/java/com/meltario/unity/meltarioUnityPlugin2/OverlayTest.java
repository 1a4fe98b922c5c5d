package com.meltario.unity.meltarioUnityPlugin2;

import static com.meltario.unity.meltarioUnityPlugin2.meltarioUnityPlugin2Controller.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import jp.co.imobile.android.AdIconView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class OverlayTest {

    private final Activity activity = Robolectric.setupActivity(Activity.class);

    @Before
    public void setUp() {
        init(activity);
    }

    private static void assertPlace(View view, int left, int top, int width, int height) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) view.getLayoutParams();
        assertEquals(left + "," + top + "," + width + "," + height, params.leftMargin + "," + params.topMargin + "," + params.width + "," + params.height);
    }

    @Test
    public void webviewIsAddedHiddenShownMovedReloadedAndRemoved() {
        addWebview(activity, 3, "http://example.com/a", 10, 20, 300, 200);
        WebView view = (WebView) mainLayout.getChildAt(0);
        assertPlace(view, 10, 20, 300, 200);
        assertEquals("http://example.com/a", shadowOf(view).getLastLoadedUrl());
        hideWebview(activity, 3);
        assertEquals(View.INVISIBLE, view.getVisibility());
        showWebview(activity, 3);
        assertEquals(View.VISIBLE, view.getVisibility());
        moveWebview(activity, 3, 5, 6, 7, 8);
        assertPlace(view, 5, 6, 7, 8);
        reloadWebview(activity, 3, "http://example.com/b");
        assertEquals("http://example.com/b", shadowOf(view).getLastLoadedUrl());
        removeWebview(activity, 3);
        assertEquals(0, mainLayout.getChildCount());
    }

    private static void followLink(int child, String url) {
        WebView view = (WebView) mainLayout.getChildAt(child);
        assertEquals(true, shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, url));
    }

    @Test
    public void followedLinksComeBackInOrder() {
        addWebview(activity, 0, "http://example.com/", 0, 0, 100, 100);
        addWebview(activity, 1, "http://example.com/", 0, 100, 100, 100);
        followLink(1, "game://first");
        followLink(0, "game://second");
        followLink(1, "game://third");
        assertEquals("game://first", getWebviewCallback());
        assertEquals("game://second", getWebviewCallback());
        assertEquals("game://third", getWebviewCallback());
        assertNull(getWebviewCallback());
    }

    @Test
    public void transparentWebviewAndTestWebview() {
        addWebviewTransparent(activity, 2, "http://example.com/", 0, 0, 100, 100);
        assertEquals(Color.TRANSPARENT, shadowOf((WebView) mainLayout.getChildAt(0)).getBackgroundColor());
        webviewTest(activity, "http://example.com/t", 4, 3, 1, 2);
        WebView test = (WebView) mainLayout.getChildAt(1);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) test.getLayoutParams();
        assertEquals("-1,-1,1,3,2,4", params.width + "," + params.height + "," + params.leftMargin + "," + params.topMargin + "," + params.rightMargin + "," + params.bottomMargin);
        assertEquals("http://example.com/t", shadowOf(test).getLastLoadedUrl());
    }

    @Test
    public void iMobileBannerIsAddedHiddenShownMovedAndRemoved() {
        addIMobile(activity, 4, 111, 222, 0, 50, 320, 50);
        View banner = mainLayout.getChildAt(0);
        assertPlace(banner, 0, 50, 320, 50);
        hideIMobile(activity, 4);
        assertEquals(View.INVISIBLE, banner.getVisibility());
        showIMobile(activity, 4);
        assertEquals(View.VISIBLE, banner.getVisibility());
        moveIMobile(activity, 4, 10, 0, 300, 40);
        assertPlace(banner, 10, 0, 300, 40);
        removeIMobile(activity, 4);
        assertEquals(0, mainLayout.getChildCount());
    }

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
        AdIconView icons = (AdIconView) mainLayout.getChildAt(0);
        assertEquals(4, icons.getChildCount());
        assertEquals("3,4,5,6", icons.getPaddingLeft() + "," + icons.getPaddingTop() + "," + icons.getPaddingRight() + "," + icons.getPaddingBottom());
        TextView second = (TextView) icons.getChildAt(1);
        assertEquals(40, second.getCompoundDrawables()[1].getBounds().width());
        assertEquals(8, ((AdIconView.LayoutParams) second.getLayoutParams()).leftMargin);
        assertEquals("AD 2", second.getText().toString());
        assertEquals(Color.WHITE, second.getCurrentTextColor());
        AdIconView untitled = (AdIconView) mainLayout.getChildAt(1);
        assertEquals(2, untitled.getChildCount());
        assertEquals("", ((TextView) untitled.getChildAt(0)).getText().toString());
    }
}
