/*
 * View model for the main menu bar. Its drawer and share buttons run actions the owner supplies
 * through onAction. Its home button loads HOME_PAGE in the shared WebView and then runs the close
 * action. onAssistantIconClick reaches the activity's MainViewModel through the binding to switch
 * to fullscreen.
 */
package com.braderio.viewmodel;

import android.view.View;
import android.webkit.WebView;

import com.braderio.databinding.ActivityMainBinding;
import com.braderio.bean.Constants;
import com.lanreno.R;

import io.ganguo.library.viewmodel.BaseViewModel;
import io.ganguo.library.viewmodel.view.ActivityInterface;

import rx.functions.Action0;

public class MainMenuViewModel extends BaseViewModel<ActivityInterface<ActivityMainBinding>> implements View.OnClickListener {

    private final WebView webView;

    private Action0 onDrawerClick;

    private Action0 onShareClick;

    private Action0 onCloseMenu;

    public MainMenuViewModel(WebView webView) {
        this.webView = webView;
    }

    /**
     * Must be called before the menu's view is clicked, since onClick calls these actions without
     * null checks.
     */
    public MainMenuViewModel onAction(Action0 onDrawerClick, Action0 onShareClick, Action0 onCloseMenu) {
        this.onDrawerClick = onDrawerClick;
        this.onShareClick = onShareClick;
        this.onCloseMenu = onCloseMenu;
        return this;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.main_menu;
    }

    @Override
    public void onViewAttached(View view) {
        view.findViewById(R.id.drawer).setOnClickListener(this);
        view.findViewById(R.id.share).setOnClickListener(this);
        view.findViewById(R.id.home).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.drawer) {
            onDrawerClick.call();
        } else if (view.getId() == R.id.share) {
            onShareClick.call();
        } else {
            // Reached by any id other than drawer or share; home is the only other one wired.
            webView.loadUrl(Constants.HOME_PAGE);
            onCloseMenu.call();
        }
    }

    /** Enters fullscreen: the main menu hidden, the assistant button shown. */
    @SuppressWarnings("unchecked")
    public void onAssistantIconClick() {
        // Assumes the context is an ActivityInterface over ActivityMainBinding, as MainActivity
        // is. Any other context fails this cast.
        MainViewModel main = ((ActivityInterface<ActivityMainBinding>) getContext()).getBinding().viewModel;

        // Each set fires the binding's callback. The sub menu hides too, because the binding ties
        // it to this same field.
        main.mainMenuVisible.set(false);

        main.assistantVisible.set(true);
    }

}
