package com.braderio.a;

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

/**
 * activity_main's binding, as the data binding compiler would make it: the layout's views,
 * kept in step with MainViewModel's fields on the main thread, and their clicks handed to it.
 */
public class b extends Observable.OnPropertyChangedCallback implements View.OnClickListener, Runnable {

    public final MainViewModel a;

    public final Button c;

    public final LinearLayout d;

    public final LinearLayout e;

    public final LinearLayout f;

    public final View g;

    public final ProgressBar h;

    public final WebView i;

    private final View root;

    private final View backward;

    public b(View root, MainViewModel viewModel) {
        this.root = root;
        a = viewModel;
        c = root.findViewById(R.id.assistant);
        d = root.findViewById(R.id.main_menu);
        e = root.findViewById(R.id.sub_menu);
        f = root.findViewById(R.id.tiny_menu);
        g = root.findViewById(R.id.mask);
        h = root.findViewById(R.id.progress_bar);
        i = root.findViewById(R.id.web_view);
        backward = root.findViewById(R.id.tiny_backward);

        for (int id : new int[]{R.id.mask, R.id.assistant, R.id.tiny_share, R.id.tiny_refresh,
                R.id.tiny_backward, R.id.exit_fullscreen}) {
            root.findViewById(id).setOnClickListener(this);
        }
        for (ObservableField<?> field : new ObservableField<?>[]{a.maskVisible, a.assistantVisible,
                a.tinyMenuVisible, a.backwardBackground, a.backwardClickable, a.mainMenuVisible,
                a.progressBarVisible, a.progress}) {
            field.addOnPropertyChangedCallback(this);
        }
        run();
    }

    public View getRoot() {
        return root;
    }

    @Override
    public void onPropertyChanged(Observable sender, int propertyId) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            run();
        } else {
            io.ganguo.utils.util.d.a().post(this);
        }
    }

    @Override
    public void run() {
        g.setVisibility(visibility(a.maskVisible));
        c.setVisibility(visibility(a.assistantVisible));
        f.setVisibility(visibility(a.tinyMenuVisible));
        d.setVisibility(visibility(a.mainMenuVisible));
        e.setVisibility(visibility(a.mainMenuVisible)); // the sub menu hides behind the main menu, and with it
        h.setVisibility(visibility(a.progressBarVisible));
        h.setProgress(a.progress.get());
        backward.setBackgroundResource(a.backwardBackground.get());
        backward.setClickable(a.backwardClickable.get());
    }

    private static int visibility(ObservableField<Boolean> field) {
        return field.get() ? View.VISIBLE : View.GONE;
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.mask) {
            a.onMaskClick();
        } else if (id == R.id.assistant) {
            a.toggleTinyMenu();
        } else if (id == R.id.tiny_share) {
            a.onShare();
        } else if (id == R.id.tiny_refresh) {
            a.onRefresh();
        } else if (id == R.id.tiny_backward) {
            a.onBackward();
        } else {
            a.onExitFullscreen();
        }
    }

}
