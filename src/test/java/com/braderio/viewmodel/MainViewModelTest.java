/*
 * Robolectric tests that drive MainActivity through its real binding, WebView clients, dialogs and
 * child activities. They check page loads, back presses, menus, sharing, links, sign-in, uploads,
 * camera capture and downloads. setUp builds a fresh resumed activity for each test and captures
 * its view model, WebView and WebViewClient. The click helpers idle the main looper so posted
 * binding updates and 300 ms animations settle before assertions. The download test serves bytes
 * from a local HttpServer and polls with await, because the download completes off the main
 * thread.
 */
package com.braderio.viewmodel;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.mockito.ArgumentMatchers.argThat;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.verify;
import static org.mockito.Mockito.when;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebChromeClient.FileChooserParams;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.braderio.databinding.ActivityMainBinding;
import com.braderio.bean.Constants;
import com.braderio.view.activity.CaptureActivity;
import com.braderio.view.activity.CompleteActivity;
import com.braderio.view.activity.MainActivity;
import com.braderio.view.dialog.LoadingDialog;
import com.lanreno.R;
import com.lanreno.util.PaipaiUtil;
import com.official.api.base.LoginType;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Installs the two shadows below for every test in the class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {MainViewModelTest.ShadowFileChooserParams.class, MainViewModelTest.ShadowMediaStore.class})
public class MainViewModelTest {

    /** Robolectric has no WebView provider; this follows the platform's rule for a picker's result. */
    @Implements(FileChooserParams.class)
    public static class ShadowFileChooserParams {

        @Implementation
        public static Uri[] parseResult(int resultCode, Intent data) {
            // Returns one Uri for an OK result that carries data, and null otherwise. A cancelled
            // pick therefore yields null, which the upload test expects passed to the page's
            // callback.
            return resultCode == Activity.RESULT_OK && data != null ? new Uri[]{data.getData()} : null;
        }
    }

    /** Robolectric has no media provider to scan the camera's file:// output. */
    @Implements(MediaStore.class)
    public static class ShadowMediaStore {

        @Implementation
        public static Uri scanFile(ContentResolver resolver, File file) {
            return Uri.fromFile(file);
        }
    }

    private ActivityController<MainActivity> controller;

    private MainActivity activity;

    private MainViewModel viewModel;

    private WebView webView;

    private WebViewClient client;

    @Before
    public void setUp() {
        // setup() runs create, start and resume, so the home page is loaded before any test body
        // runs.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        viewModel = activity.getBinding().viewModel;
        // Read directly from the view model's field, which the test can reach because it shares
        // the package.
        webView = viewModel.webView;
        // Captured once; tests call its callbacks directly to imitate page events.
        client = shadowOf(webView).getWebViewClient();
    }

    private void click(int id) {
        // performClick returns true only when a listener ran, so an unwired view fails here. The
        // 300 ms idle covers the menu slides and posted updates.
        assertTrue(activity.findViewById(id).performClick());
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
    }

    private void clickDialog(int button) {
        // Clicks a button on the most recent AlertDialog, whether that is the picker or a
        // permission rationale.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Polls up to 1000 times at 10 ms each, about ten seconds, idling the main looper each
        // round so results posted from worker threads run.
        for (int i = 0; i < 1000 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        // Fails if the condition is still false when the wait runs out.
        assertTrue(condition.getAsBoolean());
    }

    private void assertShared() {
        // Read from the application, because ShareUtil starts the chooser from the application
        // context.
        Intent chooser = shadowOf(activity.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // EXTRA_TEXT is the title, a space and the URL; only the URL suffix is known here.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).endsWith(" " + Constants.HOME_PAGE));
    }

    @SuppressWarnings("unchecked")
    private ValueCallback<Uri[]> chooseFile(String acceptType) {
        ValueCallback<Uri[]> callback = mock(ValueCallback.class);
        FileChooserParams params = mock(FileChooserParams.class);
        // The accept type decides whether the picker dialog appears, and it also becomes the
        // fallback intent's type.
        when(params.getAcceptTypes()).thenReturn(new String[]{acceptType});
        when(params.createIntent()).thenReturn(new Intent(Intent.ACTION_GET_CONTENT).setType(acceptType));
        // onShowFileChooser must return true to claim the callback.
        assertTrue(shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, callback, params));
        return callback;
    }

    private void takePhoto() {
        // The picker's camera choice is expected to have started CaptureActivity from the main
        // activity.
        Intent capture = shadowOf(activity).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), capture.getComponent().getClassName());
        CaptureActivity captureActivity = Robolectric.buildActivity(CaptureActivity.class, capture).setup().get();
        IntentForResult camera = shadowOf(captureActivity).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        // RESULT_OK with null data is what a camera returns when EXTRA_OUTPUT is set.
        // CaptureActivity then sends the photo Uri and finishes.
        shadowOf(captureActivity).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertTrue(captureActivity.isFinishing());
    }

    @Test
    public void launchLoadsHomePageAndProgressFollowsPage() {
        String url = shadowOf(webView).getLastLoadedUrl();
        System.out.println("WebView loaded " + url);
        assertEquals(Constants.HOME_PAGE, url);
        // Launch expectations: JavaScript enabled, mixed content blocked, a user-agent suffix, and
        // the BRADERIO download folder created.
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, webView.getSettings().getMixedContentMode());
        assertTrue(webView.getSettings().getUserAgentString().endsWith(" -appclient"));
        assertTrue(new File(Environment.getExternalStorageDirectory(), "BRADERIO").isDirectory());

        WebChromeClient chrome = shadowOf(webView).getWebChromeClient();
        ProgressBar bar = activity.getBinding().progressBar;
        // Expected mapping: 5 shows as 10 with the bar visible, 50 stays 50, and 95 jumps to 100,
        // after which the bar hides within 300 ms.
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
        // With no history, the backward button starts out unclickable.
        assertFalse(backward.isClickable());
        // Two history entries followed by a finished page make goBack possible, which turns the
        // button clickable with the white icon.
        shadowOf(webView).pushEntryToHistory(Constants.HOME_PAGE);
        shadowOf(webView).pushEntryToHistory("https://user.portal.example/page");
        client.onPageFinished(webView, "https://user.portal.example/page");
        assertTrue(backward.isClickable());
        assertEquals(R.drawable.ic_backward_white, shadowOf(backward.getBackground()).getCreatedFromResId());

        // The first press goes back in history. Once the home page finishes loading, backward is
        // unclickable again.
        activity.onBackPressed();
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        client.onPageFinished(webView, Constants.HOME_PAGE);
        assertFalse(backward.isClickable());

        // With nowhere left to go back, the first press only shows a toast and the second finishes
        // the activity.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void destroyedViewModelNoLongerFollowsPages() {
        // After destroy the WebView is destroyed, and a late onPageFinished must not throw; the
        // test passes by completing.
        controller.destroy();
        assertTrue(shadowOf(webView).wasDestroyCalled());
        client.onPageFinished(webView, Constants.HOME_PAGE);
    }

    @Test
    public void menusSlideSubMenuAndSwitchFullscreen() {
        ActivityMainBinding binding = activity.getBinding();
        click(R.id.drawer);
        assertTrue(viewModel.isSubMenuOpened);
        // The open sub menu sits at 1 minus its height. Closing it through the mask returns it to
        // 0 and hides the mask.
        assertEquals(1 - binding.subMenu.getHeight(), binding.subMenu.getTranslationY(), 0);
        assertEquals(View.VISIBLE, binding.mask.getVisibility());
        click(R.id.mask);
        assertFalse(viewModel.isSubMenuOpened);
        assertEquals(0, binding.subMenu.getTranslationY(), 0);
        assertEquals(View.GONE, binding.mask.getVisibility());

        click(R.id.drawer);
        // Fullscreen closes the sub menu, hides the main menu and shows the assistant button.
        click(R.id.fullscreen);
        assertFalse(viewModel.isSubMenuOpened);
        assertEquals(View.GONE, binding.mainMenu.getVisibility());
        assertEquals(View.VISIBLE, binding.assistant.getVisibility());
        // The assistant button opens the tiny menu; refresh reloads once and closes the menu
        // again.
        click(R.id.assistant);
        assertEquals(View.VISIBLE, binding.tinyMenu.getVisibility());
        click(R.id.tiny_refresh);
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertEquals(View.GONE, binding.tinyMenu.getVisibility());
        // Backward needs history to go back, so two entries are pushed first.
        shadowOf(webView).pushEntryToHistory(Constants.HOME_PAGE);
        shadowOf(webView).pushEntryToHistory("https://user.portal.example/page");
        click(R.id.tiny_backward);
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        // Exiting fullscreen restores the main menu and hides the assistant button.
        click(R.id.exit_fullscreen);
        assertEquals(View.VISIBLE, binding.mainMenu.getVisibility());
        assertEquals(View.GONE, binding.assistant.getVisibility());
    }

    @Test
    public void shareOffersTitleAndUrlFromEachMenu() {
        click(R.id.drawer);
        // Sharing from the sub menu also closes it, and the tiny menu's share sends the same
        // chooser.
        click(R.id.share);
        assertFalse(viewModel.isSubMenuOpened);
        assertShared();
        click(R.id.tiny_share);
        assertShared();
    }

    @Test
    public void otherSchemesStartTheirAppOrMarketAndWebLinksStay() {
        // Web links return false, so the WebView loads them itself.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/page"));

        ResolveInfo scanner = new ResolveInfo();
        scanner.activityInfo = new ActivityInfo();
        scanner.activityInfo.packageName = "com.example.scanner";
        scanner.activityInfo.name = "Scan";
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_VIEW, Uri.parse("scan://code")), scanner);
        assertTrue(client.shouldOverrideUrlLoading(webView, "scan://code"));
        assertEquals("scan://code", shadowOf(activity).getNextStartedActivity().getDataString());

        // An intent: URL that names a package falls back to that package's market page when
        // nothing handles it.
        assertTrue(client.shouldOverrideUrlLoading(webView, "intent://x#Intent;scheme=foo;package=com.foo;end"));
        assertEquals("market://details?id=com.foo", shadowOf(activity).getNextStartedActivity().getDataString());

        // With no package to fall back to, only a toast is expected.
        assertTrue(client.shouldOverrideUrlLoading(webView, "intent://x#Intent;Z.a=1;end"));
        assertEquals("未安装应用", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signInNeedsTheClientAndCallbacksLoadThePortal() {
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        // With the client package installed, the qq sign-in link is taken over. The loading dialog
        // is then expected to be dismissed and a toast shown.
        shadowOf(activity.getPackageManager()).installPackage(qq);
        assertTrue(client.shouldOverrideUrlLoading(webView,
                "https://user.portal.example/oauth.php?type=qq&from=home"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof LoadingDialog);
        assertFalse(dialog.isShowing());
        assertEquals("QQ登录服务不可用", ShadowToast.getTextOfLatestToast());

        // The callback URL carries the type, the code, the matching app id, and the from value
        // copied from the oauth link.
        viewModel.onQqLoginSuccess("openid", "c0de", "token");
        assertEquals("https://user.portal.example/callback.php?type=qq&code=c0de&appid=" + Constants.QQ_APPID
                + "&from=home", shadowOf(webView).getLastLoadedUrl());
        // Cancelling shows the login_cancel string.
        viewModel.onLoginCancel(LoginType.QQ);
        assertEquals(activity.getString(R.string.login_cancel), ShadowToast.getTextOfLatestToast());

        // The weixin link is not taken over, yet its success callback still loads the callback URL
        // with the other app id.
        assertFalse(client.shouldOverrideUrlLoading(webView,
                "https://user.portal.example/oauth.php?type=weixin&from=home"));
        viewModel.onWeChatLoginSuccess("c0de");
        assertEquals("https://user.portal.example/callback.php?type=weixin&code=c0de&appid="
                + com.lanreno.Constants.APP_ID + "&from=home", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void uploadPicksFromAlbumAnswersCancelAndUsesThePagesIntent() {
        ValueCallback<Uri[]> callback = chooseFile("image/*");
        // The positive button means the album: request code 11, with the picker's type widened to
        // images and videos.
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        IntentForResult album = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(11, album.requestCode);
        Intent pick = album.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        assertEquals("image/* video/*", pick.getType());
        Uri photo = Uri.parse("content://media/external/images/1");
        // The picked Uri reaches the page's callback as a one-element array.
        shadowOf(activity).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(photo));
        verify(callback).onReceiveValue(new Uri[]{photo});

        ValueCallback<Uri[]> cancelled = chooseFile("image/*");
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        verify(cancelled).onReceiveValue(null);

        // A non-image type shows no dialog and starts the page's own intent directly.
        chooseFile("application/pdf");
        IntentForResult other = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(11, other.requestCode);
        assertEquals("application/pdf", ((Intent) other.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());

        // Below 5.0 the activity hands the result to the older callback
        ValueCallback<Uri> older = mock(ValueCallback.class);
        // openFileChooser is the older entry point, which takes a single Uri.
        shadowOf(webView).getWebChromeClient().openFileChooser(older, "application/pdf", "");
        assertEquals(11, shadowOf(activity).getNextStartedActivityForResult().requestCode);
        int sdk = Build.VERSION.SDK_INT;
        // Lowering SDK_INT makes MainActivity send the result on the pre-Lollipop topic. The
        // finally block restores the real value for later tests.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.KITKAT);
        try {
            // onActivityResult is protected, so it is called by reflection.
            ReflectionHelpers.callInstanceMethod(activity, "onActivityResult", ClassParameter.from(int.class, 11),
                    ClassParameter.from(int.class, Activity.RESULT_OK),
                    ClassParameter.from(Intent.class, new Intent().setData(photo)));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }
        verify(older).onReceiveValue(photo);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void cameraAsksPermissionAndHandsCapturedPhotoToPage() {
        ValueCallback<Uri[]> callback = chooseFile("image/*");
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        // Choosing the camera first requests the camera and storage permissions together.
        assertArrayEquals(new String[]{Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        takePhoto();
        // The photo's path lies under HOMEPATH, where CaptureActivity writes it.
        verify(callback).onReceiveValue(argThat(uris -> uris[0].getPath().startsWith(PaipaiUtil.HOMEPATH)));

        // Each photo answers only the pick that asked for it, on either chooser path
        ValueCallback<Uri> older = mock(ValueCallback.class);
        shadowOf(webView).getWebChromeClient().openFileChooser(older, "image/*", "");
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        takePhoto();
        ValueCallback<Uri[]> again = chooseFile("image/*");
        clickDialog(AlertDialog.BUTTON_NEGATIVE);
        takePhoto();
        // verify means exactly once here: the first callback received only its own photo, not
        // either of the two later ones.
        verify(callback).onReceiveValue(argThat(uris -> true));
        verify(older).onReceiveValue(argThat(uri -> uri.getPath().startsWith(PaipaiUtil.HOMEPATH)));
        verify(again).onReceiveValue(argThat(uris -> true));
    }

    @Test
    public void downloadWithoutPermissionAsksForIt() {
        // The rationale flag makes a download without the grant show a toast and an explanation
        // dialog.
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
        // The URL points at port 1 on localhost, where nothing is served; this test checks only
        // the permission prompts.
        shadowOf(webView).getDownloadListener().onDownloadStart("http://127.0.0.1:1/a.pdf", "", "", "application/pdf", 1);
        assertEquals(activity.getString(R.string.unauthorized_please_retry_after_authorization),
                ShadowToast.getTextOfLatestToast());
        assertEquals(activity.getString(R.string.write_external_storage_rationale),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        // Accepting the rationale requests the storage permission.
        clickDialog(AlertDialog.BUTTON_POSITIVE);
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void downloadSavesFilesWithProgressAndOpensCompleteScreen() throws Exception {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A fixed seed makes the 100000 body bytes the same on every run.
        byte[] body = new byte[100000];
        new Random(7).nextBytes(body);
        // Port 0 lets the system choose a free port, which is read back below.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            boolean found = !exchange.getRequestURI().getPath().equals("/missing");
            // /missing answers 404 with length -1, meaning no body; every other path returns the
            // full body.
            exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
            if (found) exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String host = "http://127.0.0.1:" + server.getAddress().getPort();
        File folder = new File(Environment.getExternalStorageDirectory(), "BRADERIO");
        ProgressBar bar = activity.getBinding().progressBar;
        try {
            // Each row is a path, a Content-Disposition value and the expected saved name. The
            // header's "../report.pdf" must lose its directory part, and with no header the name
            // comes from the URL path.
            String[][] downloads = {{"/get?id=1", "attachment; filename=\"../report.pdf\"", "report.pdf"},
                    {"/files/photo.png", "", "photo.png"}};
            for (String[] download : downloads) {
                shadowOf(webView).getDownloadListener().onDownloadStart(host + download[0], "", download[1],
                        "application/pdf", body.length);
                // The download finishes on another thread, so the test waits until the complete
                // screen starts.
                await(() -> shadowOf(activity).peekNextStartedActivity() != null);
                Intent complete = shadowOf(activity).getNextStartedActivity();
                assertEquals(CompleteActivity.class.getName(), complete.getComponent().getClassName());
                assertEquals(download[2], complete.getStringExtra("extra_file_name"));
                assertEquals("application/pdf", complete.getStringExtra("extra_mime_type"));
                // The saved file must match the served bytes exactly.
                assertArrayEquals(body, Files.readAllBytes(new File(folder, download[2]).toPath()));
                assertEquals(activity.getString(R.string.done_download), ShadowToast.getTextOfLatestToast());
                // Progress ends at 100, and the bar hides 300 ms later.
                assertEquals(100, bar.getProgress());
                assertEquals(View.VISIBLE, bar.getVisibility());
                ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS);
                assertEquals(View.GONE, bar.getVisibility());
            }

            // A 404 shows a toast containing the status code and opens no complete screen.
            shadowOf(webView).getDownloadListener().onDownloadStart(host + "/missing", "", "", "application/pdf", 0);
            await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains("404"));
            assertNull(shadowOf(activity).getNextStartedActivity());
        } finally {
            // Stops the server even when an assertion fails.
            server.stop(0);
        }
    }

    @Test
    public void completeScreenShowsFileAndOpensItForItsType() {
        // Both extras are set, because CompleteActivity reads them in onCreate and onClick.
        Intent intent = CompleteActivity.intentFor(activity).putExtra("extra_file_name", "report.pdf")
                .putExtra("extra_mime_type", "application/pdf");
        CompleteActivity complete = Robolectric.buildActivity(CompleteActivity.class, intent).setup().get();
        assertEquals("report.pdf", ((TextView) complete.findViewById(R.id.file_name)).getText().toString());
        complete.findViewById(R.id.open).performClick();
        // The chooser wraps an ACTION_VIEW of the file under BRADERIO with the given type.
        Intent open = shadowOf(complete).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("application/pdf", open.getType());
        assertEquals(new File(Environment.getExternalStorageDirectory(), "BRADERIO/report.pdf").getPath(),
                open.getData().getPath());
    }
}
