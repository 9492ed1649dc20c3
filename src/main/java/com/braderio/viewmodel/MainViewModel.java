/*
 * Runs the main screen: a full-page WebView wrapped in data-bound menus, with native code stepping
 * in for social login, file uploads and downloads. onViewAttached reads the views from the binding
 * and calls the init steps in a fixed order: the Action0 handlers exist before the menu view
 * models that receive them, and the web view loads the home page last, once every listener is in
 * place. MyWebViewClient either starts a QQ or WeChat login, whose LoginCallback results load a
 * callback URL carrying the saved postFix, or hands non-web schemes to other apps.
 * MyWebChromeClient keeps upload callbacks in shared fields until RxBus events bring the picked
 * content back. MyDownloadListener saves files under a BRADERIO folder, and page and download
 * progress both drive the same progress fields.
 */
package com.braderio.viewmodel;

import android.Manifest;
import android.animation.ObjectAnimator;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.databinding.ObservableField;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.StringRes;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.braderio.bean.Constants;
import com.braderio.databinding.ActivityMainBinding;
import com.braderio.http.DownloadSubscriber;
import com.braderio.http.FileCallback;
import com.braderio.http.ServiceFactory;
import com.braderio.service.DownloadService;
import com.braderio.util.AnimUtil;
import com.braderio.util.ShareUtil;
import com.braderio.view.activity.CaptureActivity;
import com.braderio.view.activity.CompleteActivity;
import com.braderio.view.dialog.LoadingDialog;
import com.braderio.view.dialog.PickerDialog;
import com.official.api.base.LoginType;
import com.official.api.listener.QqLoginListener;
import com.official.api.listener.WeChatLoginListener;
import com.official.api.login.LoginCallback;
import com.official.api.login.LoginManager;
import com.lanreno.R;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.Rationale;
import com.yanzhenjie.permission.RationaleListener;

import io.ganguo.library.AppManager;
import io.ganguo.library.rx.RxVMLifecycle;
import io.ganguo.library.rx.bus.RxBus;
import io.ganguo.library.viewmodel.BaseViewModel;
import io.ganguo.library.viewmodel.ViewModelHelper;
import io.ganguo.library.viewmodel.view.ActivityInterface;
import io.ganguo.utils.common.ToastHelper;
import io.ganguo.utils.util.HandlerUtil;

import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action0;
import rx.functions.Action1;
import rx.schedulers.Schedulers;

/**
 * Implements LoginCallback so the QQ and WeChat listeners built in initListeners report their
 * results back to this object.
 */
public class MainViewModel extends BaseViewModel<ActivityInterface<ActivityMainBinding>> implements LoginCallback {

    /**
     * The binding for this layout supplies the mainMenu, subMenu, tinyMenu and webView views read
     * in onViewAttached.
     */
    @Override
    public int getItemLayoutId() {
        return R.layout.activity_main;
    }

    /**
     * Mirrors isSubMenuOpened whenever toggleSubMenu runs; onMaskClick and the close and share
     * actions set it back to false.
     */
    public ObservableField<Boolean> maskVisible = new ObservableField<>(false);

    /**
     * Only onExitFullscreen writes this here, and it writes false.
     */
    public ObservableField<Boolean> assistantVisible = new ObservableField<>(false);

    /**
     * Flipped by toggleTinyMenu and cleared by each tiny-menu action before that action runs.
     */
    public ObservableField<Boolean> tinyMenuVisible = new ObservableField<>(false);

    /**
     * Holds a drawable resource id, not a view; the check_back_forward_signal handler swaps it
     * between the enabled and disabled icons.
     */
    public ObservableField<Integer> backwardBackground
            = new ObservableField<>(R.drawable.ic_backward_white_disable);

    /**
     * Set with the same canGoBack() result as backwardBackground, so the icon and clickability
     * never disagree.
     */
    public ObservableField<Boolean> backwardClickable = new ObservableField<>(false);

    public ObservableField<Boolean> mainMenuVisible = new ObservableField<>(true);

    public ObservableField<Boolean> progressBarVisible = new ObservableField<>(false);

    /**
     * Kept between 10 and 100 by both progress handlers; 10 is the start value and the reset
     * value, so a shown bar never starts empty.
     */
    public ObservableField<Integer> progress = new ObservableField<>(10);

    private LinearLayout mainMenu;

    /**
     * Package-private so the Action0 handlers can animate it by its measured height.
     */
    LinearLayout subMenu;

    private LinearLayout tinyMenu;

    WebView webView;

    /**
     * Every sub-menu animation reads this to choose its direction, so it must flip together with
     * each animation or the next toggle runs the wrong way.
     */
    boolean isSubMenuOpened = false;

    /**
     * Text of the intercepted login URL left after the oauth prefix is removed, e.g. the prefix
     * followed by "&state=1" leaves "&state=1". It is set before a login starts and appended to
     * the callback URL when that login succeeds.
     */
    private String postFix;

    private MainMenuViewModel mainMenuViewModel;

    private SubMenuViewModel subMenuViewModel;

    public QqLoginListener qqLoginListener;

    public WeChatLoginListener weChatLoginListener;

    private final Pattern ACCEPTED_URI_SCHEME = Pattern.compile("(?i)(" + "(?:" + "http|https|ftp|file"
            + "):\\/\\/|"           // scheme
            + "(?:inline|data|about|javascript):"
            + "|(?:.*:.*@)"
            + ")(.*)"               // content
    );

    /**
     * Single-Uri upload callback from the three-argument openFileChooser; held until
     * upload_file_signal or a camera result delivers a value, then nulled.
     */
    ValueCallback<Uri> uploadCallback;

    /**
     * Uri-array upload callback from onShowFileChooser; cleared after upload_file_above_l_signal
     * or a camera result.
     */
    ValueCallback<Uri[]> uploadCallbackL;

    private DownloadService service;

    /**
     * Replaced on every download start by initFileCallback; the download stream's doOnNext reads
     * this field when the response body arrives.
     */
    FileCallback callBack;

    MyWebViewClient client;

    private final String TAG = "BRADERIO";

    /**
     * Created by showLoadingDialog just before a login app is launched and dismissed by the login
     * result callbacks through hideLoadingDialog.
     */
    private LoadingDialog loadingDialog;

    /**
     * These four handlers are built in initActions and passed to the menu view models, so they
     * must exist before initMainMenu and initSubMenu run.
     */
    private Action0 onDrawerClick;

    private Action0 onFullscreenClick;

    private Action0 onShareClick;

    private Action0 onCloseMenu;

    private void initActions() {
        onDrawerClick = new Action0() {

            @Override
            public void call() {
                toggleSubMenu();
            }

        };
        onFullscreenClick = new Action0() {

            @Override
            public void call() {
                // Closes the sub menu before handing over to the main menu's assistant action, so
                // the mask and menu state are reset first.
                toggleSubMenu();

                mainMenuViewModel.onAssistantIconClick();
            }

        };
        onShareClick = new Action0() {

            @Override
            public void call() {
                ShareUtil.share(webView.getTitle(), webView.getUrl());

                // The guard keeps the flag and the animation in step; unlike onCloseMenu, the mask
                // is only cleared when the sub menu was open.
                if (isSubMenuOpened) {
                    // Same arguments toggleSubMenu passes when closing, except -height rather than
                    // -height + 1.
                    AnimUtil.translateY(subMenu, 300, -subMenu.getHeight(), 0);

                    isSubMenuOpened = false;

                    maskVisible.set(false);
                }
            }

        };
        onCloseMenu = new Action0() {

            @Override
            public void call() {
                if (isSubMenuOpened) {
                    AnimUtil.translateY(subMenu, 300, -subMenu.getHeight(), 0);

                    isSubMenuOpened = false;
                }

                // Cleared outside the guard, so a mask tap hides the mask even when the sub menu
                // is already closed.
                maskVisible.set(false);
            }

        };
    }

    private void initListeners() {
        // Both listeners receive this object as the LoginCallback for their results.
        qqLoginListener = new QqLoginListener(this);

        weChatLoginListener = new WeChatLoginListener(this);
    }

    private void initMainMenu(ViewGroup container) {
        // webView is already assigned from the binding here, and onAction returns the view model,
        // so the three actions and the bind happen in one expression.
        mainMenuViewModel = new MainMenuViewModel(webView).onAction(onDrawerClick, onShareClick, onCloseMenu);

        ViewModelHelper.bind(container, mainMenuViewModel);
    }

    private void initService() {
        service = ServiceFactory.create(DownloadService.class);
    }

    private void initSubMenu(ViewGroup container) {
        // The sub menu also gets onDrawerClick, so the drawer can be toggled from either menu.
        subMenuViewModel = new SubMenuViewModel(webView).onAction(onFullscreenClick, onDrawerClick);

        ViewModelHelper.bind(container, subMenuViewModel);
    }

    private void initTinyMenu(ViewGroup container) {
        // Reacts to the event onPageFinished posts after each load and recomputes the back button
        // from canGoBack(); the subscription lives only as long as this view model.
        RxBus.getDefault().receiveEvent(Boolean.class, "check_back_forward_signal")
                .compose(RxVMLifecycle.bindViewModel(this))
                .subscribe(new Action1<Boolean>() {
                    @Override
                    public void call(Boolean aBoolean) {
                        backwardBackground.set(webView.canGoBack() ? R.drawable.ic_backward_white
                                                                   : R.drawable.ic_backward_white_disable);
                        backwardClickable.set(webView.canGoBack());
                    }
                });
    }

    /**
     * Two subscriptions, one per callback kind; each delivers the Intent it receives to its stored
     * callback and then clears that callback, so a callback gets at most one value from these
     * handlers.
     */
    private void initUploadCallback() {
        RxBus.getDefault().receiveEvent(Intent.class, "upload_file_signal")
                .compose(RxVMLifecycle.bindViewModel(this))
                .subscribe(new Action1<Intent>() {
                    @Override
                    public void call(Intent intent) {
                        // With no Intent, or below Lollipop, the single-Uri callback gets the
                        // Intent's data Uri, or null when there is no Intent.
                        if (intent == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            if (uploadCallback != null) {
                                Log.e(TAG, "Callback on (upload == null)");

                                uploadCallback.onReceiveValue(intent != null ? intent.getData() : null);
                            }
                        } else {
                            if (uploadCallback != null) {
                                Uri[] uris = null;
                                if (intent.getDataString() != null) {
                                    uris = WebChromeClient.FileChooserParams.parseResult(Activity.RESULT_OK, intent);
                                }

                                Log.e(TAG, "First callback on uploadCallback > 5.0: " + uris);

                                uploadCallback.onReceiveValue(uris != null ? uris[0] : null);
                            }
                        }

                        // Reached on every path, so the field is emptied even when no callback was
                        // set.
                        uploadCallback = null;
                    }
                });

        RxBus.getDefault().receiveEvent(Intent.class, "upload_file_above_l_signal")
                .compose(RxVMLifecycle.bindViewModel(this))
                .subscribe(new Action1<Intent>() {
                    @Override
                    public void call(Intent intent) {
                        // Below Lollipop, or without an Intent, the array callback gets null.
                        if (intent == null || Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                            if (uploadCallbackL != null) {
                                Log.e(TAG, "Callback on (upload == null)");

                                uploadCallbackL.onReceiveValue(null);
                            }
                        } else {
                            if (uploadCallbackL != null) {
                                Uri[] uris = null;
                                if (intent.getDataString() != null) {
                                    uris = WebChromeClient.FileChooserParams.parseResult(Activity.RESULT_OK, intent);
                                }

                                Log.e(TAG, "First callback on uploadCallback < 5.0: " + uris);

                                // Passes the whole parsed array, or null when the Intent had no
                                // data string.
                                uploadCallbackL.onReceiveValue(uris);
                            }
                        }

                        uploadCallbackL = null;
                    }
                });
    }

    /**
     * Runs after all listeners exist because its last step starts loading the home page.
     */
    private void initWebView(WebView webView) {
        // Block mixed content
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        // Cache mkdir
        File cacheDir = new File(Environment.getExternalStorageDirectory(), "BRADERIO");
        // mkdir makes only this one level under the external storage root, and its result is not
        // checked.
        if (!cacheDir.exists()) cacheDir.mkdir();

        // Both are created as empty files, and their absolute paths become the app-cache path and
        // the database path below.
        File cacheSubDir = new File(cacheDir, "webviewCache.db");
        File cacheSubDirDatabase = new File(cacheDir, "webview.db");
        try {
            if (!cacheSubDir.exists()) cacheSubDir.createNewFile();
            if (!cacheSubDirDatabase.exists()) cacheSubDirDatabase.createNewFile();
        } catch (IOException e) {
            // Only printed; setup goes on and uses the paths whether or not the files exist.
            e.printStackTrace();
        }

        // Cache priority
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);

        // H5 app cache, database & localStorage support
        webView.getSettings().setAppCachePath(cacheSubDir.getAbsolutePath());
        // Long.MAX_VALUE sets no practical cap on the app cache.
        webView.getSettings().setAppCacheMaxSize(Long.MAX_VALUE);
        webView.getSettings().setDatabasePath(cacheSubDirDatabase.getAbsolutePath());
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);

        // Native support
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);

        // Display
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setDisplayZoomControls(false);

        // User-Agent
        String userAgentString = webView.getSettings().getUserAgentString();
        // Adds " -appclient" to the default user agent, so pages that read the user agent can see
        // they run inside this app.
        webView.getSettings().setUserAgentString(userAgentString + " -appclient");

        // Webview customize
        webView.setLongClickable(false);
        webView.setPadding(0, 0, 0, 0);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setScrollbarFadingEnabled(true);
        // Renders the web view on a hardware layer.
        webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);

        // Callback
        webView.setWebChromeClient(new MyWebChromeClient());
        // Also kept in the client field as well as being installed on the view.
        client = new MyWebViewClient();
        webView.setWebViewClient(client);
        webView.setDownloadListener(new MyDownloadListener());

        // Home page
        webView.loadUrl(Constants.HOME_PAGE);
    }

    /**
     * url must be non-null; lowercasing is on top of the pattern's own case-insensitive flag.
     */
    private boolean isAcceptedScheme(String url) {
        url = url.toLowerCase();
        return ACCEPTED_URI_SCHEME.matcher(url).matches();
    }

    private boolean shouldOverrideUrlLoadingByAppInternal(WebView view, String url, boolean result) {
        if (!isAcceptedScheme(url)) {
            Intent intent;
            try {
                // Shows a toast saying no app is installed when the URI cannot be parsed.
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
            } catch (URISyntaxException e) {
                ToastHelper.showMessage(getContext(), "未安装应用");
                return result;
            }
            // Clears any component and selector from the parsed URI, so the intent is resolved by
            // its action and data rather than a component named in the URL.
            intent.setComponent(null);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                intent.setSelector(null);
            }

            ResolveInfo resInfo = getContext().getPackageManager().resolveActivity(intent, 0);
            if (resInfo == null) {
                // When nothing resolves, the market fallback is tried first; a true result
                // consumes the URL even if that fails.
                if (tryHandleByMarket(intent) || result) {
                    return true;
                }
            } else {
                try {
                    getContext().startActivity(intent);

                    return true;
                } catch (ActivityNotFoundException e) {
                    ToastHelper.showMessage(getContext(), "未安装应用");
                    // Startup failed despite a resolved activity, so the caller's fallback
                    // decides.
                    return result;
                }
            }
        }
        // Reached for accepted schemes, and for unresolved intents when the market fails and
        // result is false.
        return false;
    }

    private void showLoadingDialog(@StringRes int message) {
        // Replaces the field with a new dialog built from the string resource; hideLoadingDialog
        // dismisses whichever one the field holds.
        loadingDialog = new LoadingDialog(getContext(), getContext().getResources().getString(message));

        loadingDialog.show();
    }

    /**
     * For a 200-pixel sub menu, opening passes 0 then -199 and closing passes -199 then 0; the
     * flag and the mask then follow the new state.
     */
    final void toggleSubMenu() {
        AnimUtil.translateY(subMenu, 300, isSubMenuOpened ? -subMenu.getHeight() + 1 : 0,
                !isSubMenuOpened ? -subMenu.getHeight() + 1 : 0);

        isSubMenuOpened = !isSubMenuOpened;

        maskVisible.set(isSubMenuOpened);
    }

    private boolean tryHandleByMarket(Intent intent) {
        String packageName = intent.getPackage();

        if (packageName != null) {
            Uri uri = Uri.parse("market://details?id=" + packageName);
            Intent market = new Intent(Intent.ACTION_VIEW, uri);
            try {
                getContext().startActivity(market);

                return true;
            } catch (ActivityNotFoundException e) {
                ToastHelper.showMessage(getContext(), "未安装应用");
            }
        }
        return false;
    }

    /**
     * Walks back through web history first and only hands over to AppManager.exitByDoublePressed
     * when there is none.
     */
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            AppManager.exitByDoublePressed(getContext());
        }
    }

    @Override
    public void onViewAttached(View view) {
        // webView must be assigned before the init calls, because the menu view models and
        // initWebView all take it.
        mainMenu = getView().getBinding().mainMenu;

        subMenu = getView().getBinding().subMenu;

        tinyMenu = getView().getBinding().tinyMenu;

        webView = getView().getBinding().webView;

        // Order matters: actions before menus, listeners before any login, and initWebView last.
        initService();

        initActions();

        initListeners();

        initUploadCallback();

        initMainMenu(mainMenu);

        initSubMenu(subMenu);

        initTinyMenu(tinyMenu);

        initWebView(webView);
    }

    /**
     * Pauses before destroying; the field is then null, so no method that reads webView may run
     * after this.
     */
    @Override
    public void onDestroy() {
        webView.onPause();

        webView.destroy();

        webView = null;
    }

    /**
     * onCloseMenu is only built in onViewAttached, so a click before then does nothing.
     */
    public void onMaskClick() {
        if (onCloseMenu != null) {
            onCloseMenu.call();
        }
    }

    /**
     * Loads the callback with type=qq, the login code, QQ_APPID and postFix, e.g. code "abc" with
     * postFix "&state=1" ends in "&code=abc&appid=" followed by the id and "&state=1". It then
     * closes the loading dialog and shows a toast.
     */
    @Override
    public void onQqLoginSuccess(String openid, String code, String accessToken) {
        String url ="https://user.portal.example/callback.php?type=qq&code=" + code + "&appid="
                + Constants.QQ_APPID + postFix;
        webView.loadUrl(url);

        hideLoadingDialog();

        ToastHelper.showMessage(getContext(), getContext().getResources().getString(R.string.login_success));
    }

    /**
     * Shows the cancel toast and dismisses the dialog shown when the login app was launched.
     */
    @Override
    public void onLoginCancel(LoginType loginType) {
        ToastHelper.showMessage(getContext(), getContext().getResources().getString(R.string.login_cancel));

        hideLoadingDialog();
    }

    /**
     * Shows the message the login library supplies.
     */
    @Override
    public void onLoginFailed(LoginType loginType, String s) {
        ToastHelper.showMessage(getContext(), s);

        hideLoadingDialog();
    }

    public void onSinaLoginSuccess(String code, String accessToken) {

    }

    /**
     * Same as the QQ path but with type=weixin and WECHAT_APPID; postFix comes from the WeChat
     * oauth URL.
     */
    @Override
    public void onWeChatLoginSuccess(String code) {
        String url = "https://user.portal.example/callback.php?type=weixin&code=" + code + "&appid="
                + Constants.WECHAT_APPID + postFix;
        webView.loadUrl(url);

        hideLoadingDialog();

        ToastHelper.showMessage(getContext(), getContext().getResources().getString(R.string.login_success));
    }

    /**
     * Only a dialog still showing is dismissed and dropped; otherwise the field is left as is.
     */
    private void hideLoadingDialog() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();

            loadingDialog = null;
        }
    }

    /**
     * Restores the normal chrome and fades the main menu's alpha from 0 to 1 over 300 ms.
     */
    public void onExitFullscreen() {
        tinyMenuVisible.set(false);

        assistantVisible.set(false);

        mainMenuVisible.set(true);

        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(mainMenu, "alpha", 0f, 1f);

        objectAnimator.setDuration(300);

        objectAnimator.start();
    }

    /**
     * Each tiny-menu action closes the tiny menu before acting on the page.
     */
    public void onShare() {
        tinyMenuVisible.set(false);

        ShareUtil.share(webView.getTitle(), webView.getUrl());
    }

    public void onRefresh() {
        tinyMenuVisible.set(false);

        webView.reload();
    }

    /**
     * Does not check canGoBack() itself; backwardClickable gates it.
     */
    public void onBackward() {
        tinyMenuVisible.set(false);

        webView.goBack();
    }

    public void toggleTinyMenu() {
        tinyMenuVisible.set(!tinyMenuVisible.get());
    }

    private class MyWebViewClient extends WebViewClient {

        /**
         * getPackageInfo throws when the QQ app is missing, and any exception yields false so the
         * WebView loads the oauth page itself. On success the loading dialog appears before the
         * login starts, and the LoginCallback methods dismiss it.
         */
        private boolean tryQqLogin() {
            try {
                getContext().getPackageManager().getPackageInfo("com.tencent.mobileqq",
                        PackageManager.GET_ACTIVITIES);

                showLoadingDialog(R.string.rising_qq_client);

                LoginManager.login(getView().getActivity(), qqLoginListener);

                Log.e(TAG, "QQ client available");

                return true;
            } catch (Exception e) {
                Log.e(TAG, "QQ client unavailable");

                return false;
            }
        }

        /**
         * Same flow as tryQqLogin, for the WeChat app and weChatLoginListener.
         */
        private boolean tryWechatLogin() {
            try {
                getContext().getPackageManager().getPackageInfo("com.tencent.mm",
                        PackageManager.GET_ACTIVITIES);

                showLoadingDialog(R.string.rising_wechat_client);

                LoginManager.login(getView().getActivity(), weChatLoginListener);

                Log.e(TAG, "Wechat client available");

                return true;
            } catch (Exception e) {
                Log.e(TAG, "Wechat client unavailable");

                return false;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // Posts the event initTinyMenu listens for, so the back button updates after every
            // finished page.
            RxBus.getDefault().send(true, "check_back_forward_signal");
        }

        /**
         * A QQ or WeChat oauth URL found anywhere in the string starts a native login. postFix is
         * the URL with every copy of the prefix removed. If the login app is absent, false lets
         * the WebView load the URL. All other URLs go to shouldOverrideUrlLoadingByAppInternal
         * with true as the fallback.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            boolean shouldOverride;

            if (url.contains("https://user.portal.example/oauth.php?type=qq")) {
                postFix = url.replace("https://user.portal.example/oauth.php?type=qq", "");

                shouldOverride = tryQqLogin();
            } else if (url.contains("https://user.portal.example/oauth.php?type=weixin")) {
                postFix = url.replace("https://user.portal.example/oauth.php?type=weixin", "");

                shouldOverride = tryWechatLogin();
            } else {
                shouldOverride = shouldOverrideUrlLoadingByAppInternal(view, url, true);
            }
            return shouldOverride;
        }

    }

    class MyWebChromeClient extends WebChromeClient {

        /**
         * Shorter overloads chain into the three-argument form with a null accept type and an
         * empty capture, and a null type takes the generic branch.
         */
        public void openFileChooser(ValueCallback<Uri> valueCallback) {
            openFileChooser(valueCallback, null);
        }

        public void openFileChooser(ValueCallback valueCallback, String acceptType) {
            openFileChooser(valueCallback, acceptType, "");
        }

        @Override
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture) {
            // Called below 5.0
            if ("image/*".equals(acceptType)) {
                // Album or camera
                openChooseDialog(valueCallback);
            } else {
                // Media:other
                uploadCallback = valueCallback;
                openNativeChooseDialog("*/*");
            }
        }

        /**
         * Album stores the callback and opens the chooser for images and videos, whose result
         * comes back through upload_file_signal. Camera hands the callback straight to the
         * captured file's Uri.
         */
        private void openChooseDialog(final ValueCallback<Uri> valueCallback) {
            new PickerDialog(getContext())
                    .onPicked(new PickerDialog.OnPickedListener() {

                        @Override
                        public void onAlbum() {
                            uploadCallback = valueCallback;
                            openNativeChooseDialog("image/* video/*");
                        }

                        @Override
                        public void onCamera() {
                            // The permission request is only sent on Marshmallow and above when
                            // either permission is missing; the capture screen is started right
                            // after it, without waiting for the request's outcome.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (!AndPermission.hasPermission(getContext(), Manifest.permission.CAMERA,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    AndPermission.with(getView().getActivity()).requestCode(10)
                                            .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            .rationale(new RationaleListener() {
                                                @Override
                                                public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                                                    new AlertDialog.Builder(getContext())
                                                            .setMessage(R.string.open_camera_rationale)
                                                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    rationale.resume();

                                                                    dialog.dismiss();
                                                                }
                                                            })
                                                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    rationale.cancel();

                                                                    dialog.dismiss();
                                                                }
                                                            })
                                                            .show();
                                                }
                                            })
                                            .send();
                                }
                            }

                            if (getView() != null) {
                                getView().getActivity().startActivity(new Intent(getContext(), CaptureActivity.class));
                            }

                            // take(1) ends the subscription after the first OPEN_CAMERA_SIGNAL
                            // string, which is parsed into a Uri and delivered once before the
                            // field is cleared.
                            RxBus.getDefault().receiveEvent(String.class, Constants.OPEN_CAMERA_SIGNAL).take(1).subscribe(new Action1<String>() {
                                @Override
                                public void call(final String s) {
                                    uploadCallback = valueCallback;

                                    uploadCallback.onReceiveValue(Uri.parse(s));

                                    uploadCallback = null;
                                }
                            });
                        }

                    })
                    .show();
        }

        /**
         * Only the first accept type decides the branch. Returning true means this app now owns
         * the callback and must deliver a value, which the array upload handler or the camera path
         * does.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> valueCallback,
                                         FileChooserParams fileChooserParams) {
            // Called on 5.0 and above
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                String[] acceptTypes = fileChooserParams.getAcceptTypes();

                // Album or camera
                if (acceptTypes[0].equals("image/*")) {
                    showChooseDialog(valueCallback);
                } else {
                    // Media:other
                    uploadCallbackL = valueCallback;

                    // Uses the platform's intent for these params inside a chooser, with the same
                    // request code 11 that openNativeChooseDialog uses.
                    getView().getActivity().startActivityForResult(Intent.createChooser(fileChooserParams.createIntent(),
                            getContext().getResources().getString(R.string.choose_app_to_launch)), 11);
                }
            }

            return true;
        }

        /**
         * Array-callback twin of openChooseDialog; the album result arrives through
         * upload_file_above_l_signal.
         */
        @TargetApi(Build.VERSION_CODES.LOLLIPOP)
        private void showChooseDialog(final ValueCallback<Uri[]> valueCallback) {
            new PickerDialog(getContext())
                    .onPicked(new PickerDialog.OnPickedListener() {

                        @Override
                        public void onAlbum() {
                            uploadCallbackL = valueCallback;

                            openNativeChooseDialog("image/* video/*");
                        }

                        @Override
                        public void onCamera() {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                if (!AndPermission.hasPermission(getContext(), Manifest.permission.CAMERA,
                                        Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                    AndPermission.with(getView().getActivity()).requestCode(10)
                                            .permission(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                            .rationale(new RationaleListener() {
                                                @Override
                                                public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                                                    new AlertDialog.Builder(getContext())
                                                            .setMessage(R.string.open_camera_rationale)
                                                            .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    rationale.resume();

                                                                    dialog.dismiss();
                                                                }
                                                            })
                                                            .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                                                                @Override
                                                                public void onClick(DialogInterface dialog, int which) {
                                                                    rationale.cancel();

                                                                    dialog.dismiss();
                                                                }
                                                            })
                                                            .show();
                                                }
                                            })
                                            .send();
                                }
                            }

                            if (getView() != null) {
                                getView().getActivity().startActivity(new Intent(getContext(), CaptureActivity.class));
                            }

                            RxBus.getDefault().receiveEvent(String.class, Constants.OPEN_CAMERA_SIGNAL)
                                    .take(1)
                                    .subscribe(new Action1<String>() {
                                        @Override
                                        public void call(String s) {
                                            // Delivers to the captured callback directly and then
                                            // clears the field, which the album branch may have
                                            // set.
                                            if (valueCallback != null) {
                                                valueCallback.onReceiveValue(new Uri[]{Uri.parse(s)});
                                            }

                                            uploadCallbackL = null;
                                        }
                                    });
                        }
                    })
                    .show();
        }

        private void openNativeChooseDialog(String acceptType) {
            Intent i = new Intent(Intent.ACTION_GET_CONTENT);
            i.setType(acceptType);
            i.addCategory(Intent.CATEGORY_OPENABLE);

            getView().getActivity().startActivityForResult(Intent.createChooser(i,
                    getContext().getResources().getString(R.string.choose_app_to_launch)), 11);
        }

        /**
         * Keeps the bar within 10 to 100: 5 shows 10, 45 shows 45, and 95 jumps to 100 and hides
         * the bar after 300 ms, resetting it to 10 for the next load.
         */
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress < 10) {
                progressBarVisible.set(true);

                progress.set(10);
            } else if (newProgress < 90) {
                progressBarVisible.set(true);

                progress.set(newProgress);
            } else {
                progress.set(100);

                HandlerUtil.mainHandler().postDelayed(new Runnable() {

                    @Override
                    public void run() {
                        progressBarVisible.set(false);

                        progress.set(10);
                    }

                }, 300);
            }
        }

    }

    class MyDownloadListener implements DownloadListener {

        /**
         * Starts from the last URL segment, query included, e.g. ".../files/a.pdf?x=1" gives
         * "a.pdf?x=1". A Content-Disposition with "filename=" wins: 'attachment; filename="b.txt"'
         * gives everything after the marker with quotes removed, "b.txt".
         */
        private String getFileName(String url, String contentDisposition) {
            String fileName = url.substring(url.lastIndexOf('/') + 1, url.length());

            if (contentDisposition == null || contentDisposition.equals("")) {
                return baseName(fileName);
            } else {
                int index = contentDisposition.indexOf("filename=");
                if (index != -1) {
                    fileName = contentDisposition.substring(index + "filename=".length(),
                            contentDisposition.length()).replace("\"", "");
                }
            }
            return baseName(fileName);
        }

        /**
         * Drops everything up to the last '/' or '\', so "../../x.apk" becomes "x.apk", and a bare
         * "." or ".." becomes an empty string.
         */
        private String baseName(String name) {
            String base = name.substring(Math.max(name.lastIndexOf('/'), name.lastIndexOf('\\')) + 1);
            if (base.equals(".") || base.equals("..")) {
                return "";
            }
            return base;
        }

        /**
         * Targets the BRADERIO folder on external storage and maps byte counts to the same 10 to
         * 100 range as page loads. For example, 512 of 2048 gives 25. A total of 0 gives NaN or
         * infinity, which rounds to 0 or, after the int cast, -1, so the bar shows 10.
         */
        private void initFileCallback(final String filename) {
            callBack = new FileCallback(Environment.getExternalStorageDirectory() + File.separator + "BRADERIO",
                    filename) {

                @Override
                protected void progress(long progress, long total) {
                    double normal = progress / (double) total * 100.0D;
                    int roundPro = (int) Math.round(normal);

                    if (roundPro < 10) {
                        MainViewModel.this.progressBarVisible.set(true);

                        MainViewModel.this.progress.set(10);
                    } else if (roundPro < 90) {
                        MainViewModel.this.progressBarVisible.set(true);

                        MainViewModel.this.progress.set(roundPro);
                    } else {
                        MainViewModel.this.progress.set(100);

                        HandlerUtil.mainHandler().postDelayed(new Runnable() {

                            @Override
                            public void run() {
                                MainViewModel.this.progressBarVisible.set(false);

                                MainViewModel.this.progress.set(10);
                            }

                        }, 300);
                    }
                }

            };
        }

        /**
         * Without storage permission it only sends the request and tells the user to retry, so
         * this download is not started and the user must start it again.
         */
        @Override
        public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                    final String mimeType, long contentLength) {
            if (!AndPermission.hasPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                AndPermission.with(getView().getActivity()).requestCode(10)
                        .permission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        .rationale(new RationaleListener() {
                            @Override
                            public void showRequestPermissionRationale(int requestCode, final Rationale rationale) {
                                new AlertDialog.Builder(getContext())
                                        .setMessage(R.string.write_external_storage_rationale)
                                        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                rationale.resume();

                                                dialog.dismiss();
                                            }
                                        })
                                        .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                rationale.cancel();

                                                dialog.dismiss();
                                            }
                                        })
                                        .show();
                            }
                        })
                        .send();

                ToastHelper.showMessage(getContext(), getContext().getResources().getString(R.string.unauthorized_please_retry_after_authorization));
            } else {
                // The file name is worked out before the callback is built, since FileCallback
                // takes it as its target.
                final String filename = getFileName(url, contentDisposition);

                initFileCallback(filename);

                // The response is saved on an io thread inside doOnNext. Only completion switches
                // to the main thread, which shows a toast and opens CompleteActivity with the file
                // name and MIME type as extras.
                service.download(url).subscribeOn(Schedulers.io())
                        .observeOn(Schedulers.io())
                        .doOnNext(new Action1<ResponseBody>() {
                            @Override
                            public void call(ResponseBody s) {
                                callBack.saveFile(s);
                            }
                        })
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new DownloadSubscriber(getContext()) {

                            @Override
                            public void onCompleted() {
                                ToastHelper.showMessage(getContext(), getContext().getResources().getString(R.string.done_download));

                                Intent intent = CompleteActivity.intentFor(getContext());
                                intent.putExtra("extra_file_name", filename);
                                intent.putExtra("extra_mime_type", mimeType);

                                getContext().startActivity(intent);
                            }

                        });
            }
        }

    }

}
