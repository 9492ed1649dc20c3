// Stand-in for the io.ganguo MVVM library: attaches view models to a container's layout or to an activity.
package io.ganguo.library.viewmodel;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import io.ganguo.library.viewmodel.view.ActivityInterface;

public class ViewModelHelper {

    /** Inflates the view model's layout into the container and attaches the view model to it. */
    public static void bind(ViewGroup container, BaseViewModel viewModel) {
        viewModel.attach(null, container.getContext(), LayoutInflater.from(container.getContext())
                .inflate(viewModel.getItemLayoutId(), container, true));
    }

    /** Attaches the view model to an activity whose content view is already set. */
    public static <V extends ActivityInterface<?>> void bind(V activity, BaseViewModel<V> viewModel) {
        viewModel.attach(activity, activity.getActivity(), activity.getActivity().getWindow().getDecorView());
    }

    public static void destroy(BaseViewModel viewModel) {
        viewModel.destroy();
    }
}
