// Stand-in for the io.ganguo MVVM library: the activity a view model is attached to.
package io.ganguo.library.viewmodel.view;

import android.app.Activity;

public interface ActivityInterface<B> {

    B getBinding();

    Activity getActivity();
}
