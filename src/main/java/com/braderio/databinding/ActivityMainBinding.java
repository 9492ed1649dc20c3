/*
 * Keeps activity_main's views in step with MainViewModel and sends their clicks back to it. The
 * constructor looks up the views, listens for clicks on six of them and subscribes to eight
 * observable fields, then applies the current state once. A change to any subscribed field
 * reapplies every view's state in run(), on the main thread. A change made on another thread is
 * posted to the main thread rather than touching views directly.
 */
package com.braderio.databinding;

import android.databinding.Observable;
import android.databinding.ObservableField;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.braderio.viewmodel.MainViewModel;
import com.lanreno.R;

import io.ganguo.utils.util.HandlerUtil;

/**
 * activity_main's binding, as the data binding compiler would make it: the layout's views,
 * kept in step with MainViewModel's fields on the main thread, and their clicks handed to it.
 */
public class ActivityMainBinding extends Observable.OnPropertyChangedCallback
        implements View.OnClickListener, Runnable {

    public final MainViewModel viewModel;

    public final Button assistant;

    public final LinearLayout mainMenu;

    public final LinearLayout subMenu;

    public final LinearLayout tinyMenu;

    public final View mask;

    public final ProgressBar progressBar;

    public final WebView webView;

    private final View root;

    private final View backward;

    /**
     * Each looked-up id must exist in root's layout. A missing one leaves its field null, and the
     * listener loop below then throws a NullPointerException.
     */
    public ActivityMainBinding(View root, MainViewModel viewModel) {
        this.root = root;
        this.viewModel = viewModel;
        assistant = root.findViewById(R.id.assistant);
        mainMenu = root.findViewById(R.id.main_menu);
        subMenu = root.findViewById(R.id.sub_menu);
        tinyMenu = root.findViewById(R.id.tiny_menu);
        mask = root.findViewById(R.id.mask);
        progressBar = root.findViewById(R.id.progress_bar);
        webView = root.findViewById(R.id.web_view);
        backward = root.findViewById(R.id.tiny_backward);

        // The last id, exit_fullscreen, has no branch of its own in onClick and is handled by the
        // final else.
        for (int id : new int[]{R.id.mask, R.id.assistant, R.id.tiny_share, R.id.tiny_refresh,
                R.id.tiny_backward, R.id.exit_fullscreen}) {
            root.findViewById(id).setOnClickListener(this);
        }
        // A field left out of this list never triggers run(), so a view it drives would update
        // only when some listed field changes.
        for (ObservableField<?> field : new ObservableField<?>[]{viewModel.maskVisible, viewModel.assistantVisible,
                viewModel.tinyMenuVisible, viewModel.backwardBackground, viewModel.backwardClickable, viewModel.mainMenuVisible,
                viewModel.progressBarVisible, viewModel.progress}) {
            field.addOnPropertyChangedCallback(this);
        }
        // Applies the fields' starting values, since the callbacks fire only on later changes.
        run();
    }

    public View getRoot() {
        return root;
    }

    @Override
    public void onPropertyChanged(Observable sender, int propertyId) {
        // Views may only be touched on the main thread, so a change from a worker thread posts
        // this Runnable to the main handler, and run() applies it there later.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run();
        } else {
            HandlerUtil.mainHandler().post(this);
        }
    }

    @Override
    public void run() {
        mask.setVisibility(visibility(viewModel.maskVisible));
        assistant.setVisibility(visibility(viewModel.assistantVisible));
        tinyMenu.setVisibility(visibility(viewModel.tinyMenuVisible));
        mainMenu.setVisibility(visibility(viewModel.mainMenuVisible));
        subMenu.setVisibility(visibility(viewModel.mainMenuVisible)); // the sub menu hides behind the main menu, and with it
        progressBar.setVisibility(visibility(viewModel.progressBarVisible));
        progressBar.setProgress(viewModel.progress.get());
        backward.setBackgroundResource(viewModel.backwardBackground.get());
        backward.setClickable(viewModel.backwardClickable.get());
    }

    /**
     * Maps true to VISIBLE and false to GONE, so hidden views take no layout space. A field
     * holding null throws a NullPointerException when it is unboxed.
     */
    private static int visibility(ObservableField<Boolean> field) {
        return field.get() ? View.VISIBLE : View.GONE;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.mask) {
            viewModel.onMaskClick();
        } else if (id == R.id.assistant) {
            viewModel.toggleTinyMenu();
        } else if (id == R.id.tiny_share) {
            viewModel.onShare();
        } else if (id == R.id.tiny_refresh) {
            viewModel.onRefresh();
        } else if (id == R.id.tiny_backward) {
            viewModel.onBackward();
        } else {
            viewModel.onExitFullscreen();
        }
    }

}
