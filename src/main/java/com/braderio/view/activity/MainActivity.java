/*
 * Hosts the main screen. It builds the binding around the view model's layout, binds the view
 * model to this activity, delegates back presses to it, and publishes file-chooser results on the
 * RxBus.
 */
package com.braderio.view.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import com.braderio.databinding.ActivityMainBinding;
import com.braderio.util.ShareUtil;
import com.braderio.viewmodel.MainViewModel;

import io.ganguo.library.rx.bus.RxBus;
import io.ganguo.library.viewmodel.ViewModelHelper;
import io.ganguo.library.viewmodel.view.ActivityInterface;

public class MainActivity extends Activity implements ActivityInterface<ActivityMainBinding> {

    private final MainViewModel viewModel = new MainViewModel();

    private ActivityMainBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set first so that ShareUtil, which starts its chooser from this application context, has
        // one.
        ShareUtil.context = getApplicationContext();

        // Inflated without a parent from the view model's layout, which must contain every id the
        // binding looks up.
        binding = new ActivityMainBinding(getLayoutInflater().inflate(viewModel.getItemLayoutId(), null), viewModel);
        setContentView(binding.getRoot());

        ViewModelHelper.bind(this, viewModel);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so the activity finishes only when the view model finishes it.
        viewModel.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 11) {
            // Request code 11 belongs to the file chooser. A cancelled pick sends null, and the
            // topic depends on whether the SDK is Lollipop or newer.
            RxBus.getDefault().send(resultCode == RESULT_OK ? data : null,
                    Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? "upload_file_above_l_signal"
                                                                          : "upload_file_signal");
        }
    }

    @Override
    protected void onDestroy() {
        // The view model is destroyed before the activity's own teardown.
        ViewModelHelper.destroy(viewModel);

        super.onDestroy();
    }

    @Override
    public ActivityMainBinding getBinding() {
        return binding;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

}
