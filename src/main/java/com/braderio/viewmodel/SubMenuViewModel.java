/*
 * View model for the sub menu. Its fullscreen and close buttons run the two actions handed to
 * onAction, and it keeps no other state.
 */
package com.braderio.viewmodel;

import android.view.View;
import android.webkit.WebView;

import com.braderio.databinding.ActivityMainBinding;
import com.lanreno.R;

import io.ganguo.library.viewmodel.BaseViewModel;
import io.ganguo.library.viewmodel.view.ActivityInterface;

import rx.functions.Action0;

public class SubMenuViewModel extends BaseViewModel<ActivityInterface<ActivityMainBinding>> implements View.OnClickListener {

    private Action0 onFullscreenClick;

    private Action0 onDrawerClick;

    /** Built on the page's WebView, as the main menu is; the sub menu's actions do not use it. */
    public SubMenuViewModel(WebView webView) {
    }

    /**
     * Both actions must be set before a click, or onClick throws a NullPointerException.
     */
    public SubMenuViewModel onAction(Action0 onFullscreenClick, Action0 onDrawerClick) {
        this.onFullscreenClick = onFullscreenClick;
        this.onDrawerClick = onDrawerClick;
        return this;
    }

    @Override
    public int getItemLayoutId() {
        return R.layout.sub_menu;
    }

    @Override
    public void onViewAttached(View view) {
        view.findViewById(R.id.fullscreen).setOnClickListener(this);
        view.findViewById(R.id.close).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.fullscreen) {
            onFullscreenClick.call();
        } else {
            // close, the only other wired id, runs the drawer action rather than a close action of
            // its own.
            onDrawerClick.call();
        }
    }

}
