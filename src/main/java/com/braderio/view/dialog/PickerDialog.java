/*
 * Two-button dialog whose positive button reports an album choice and whose negative button
 * reports a camera choice, to a listener set through onPicked.
 */
package com.braderio.view.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.lanreno.R;

/**
 * Asks whether to pick a picture from the album or to take one with the camera.
 */
public class PickerDialog extends AlertDialog implements DialogInterface.OnClickListener {

    /**
     * Must be set with onPicked before any button is clicked, or onClick throws a
     * NullPointerException.
     */
    private OnPickedListener listener;

    public PickerDialog(Context context) {
        super(context);

        setButton(BUTTON_POSITIVE, context.getString(R.string.album), this);
        setButton(BUTTON_NEGATIVE, context.getString(R.string.camera), this);
    }

    /**
     * Returns this so the call can be chained onto construction.
     */
    public PickerDialog onPicked(OnPickedListener listener) {
        this.listener = listener;
        return this;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Any button other than positive, including a neutral one if one were added, counts as the
        // camera.
        if (which == BUTTON_POSITIVE) {
            listener.onAlbum();
        } else {
            listener.onCamera();
        }
    }

    public interface OnPickedListener {

        void onAlbum();

        void onCamera();
    }

}
