package com.braderio.viewmodel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.braderio.bean.Constants;
import com.braderio.view.activity.MainActivity;
import com.lanreno.R;

import java.io.File;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainViewModelTest {

    private MainActivity activity;

    private MainViewModel viewModel;

    private WebView webView;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        viewModel = activity.getBinding().a;
        webView = viewModel.webView;
    }

    private void click(int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    @Test
    public void launchLoadsHomePageAndProgressFollowsPage() {
        String url = shadowOf(webView).getLastLoadedUrl();
        System.out.println("WebView loaded " + url);
        assertEquals(Constants.HOME_PAGE, url);
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" -appclient"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "BRADERIO").isDirectory());

        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        ProgressBar bar = activity.getBinding().h;
        chrome.onProgressChanged(webView, 5);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(10, bar.getProgress());
        chrome.onProgressChanged(webView, 50);
        assertEquals(50, bar.getProgress());
        chrome.onProgressChanged(webView, 95);
        assertEquals(100, bar.getProgress());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
        assertEquals(View.GONE, bar.getVisibility());
    }

    @Test
    public void backGoesBackInHistoryThenExitsOnSecondPress() {
        View backward = activity.findViewById(R.id.tiny_backward);
        assertFalse(backward.isClickable());
        shadowOf(webView).pushEntryToHistory(Constants.HOME_PAGE);
        shadowOf(webView).pushEntryToHistory("https://user.portal.example/page");
        shadowOf(webView).getWebViewClient().onPageFinished(webView, "https://user.portal.example/page");
        assertTrue(backward.isClickable());
        assertEquals(R.drawable.ic_backward_white, shadowOf(backward.getBackground()).getCreatedFromResId());

        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).getWebViewClient().onPageFinished(webView, Constants.HOME_PAGE);
        assertFalse(backward.isClickable());

        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}
