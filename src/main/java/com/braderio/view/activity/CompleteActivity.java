/*
 * Screen opened after a download. It shows the file name passed in the intent and, on Open, offers
 * a chooser of apps to view that file with its MIME type.
 */
package com.braderio.view.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.lanreno.R;

import java.io.File;

/**
 * Shows a finished download and opens it with an app for its type.
 */
public class CompleteActivity extends Activity implements View.OnClickListener {

    /**
     * Callers must add the extra_file_name and extra_mime_type extras. When the name is missing,
     * onClick's new File throws a NullPointerException.
     */
    public static Intent intentFor(Context context) {
        return new Intent(context, CompleteActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_complete);

        ((TextView) findViewById(R.id.file_name)).setText(getIntent().getStringExtra("extra_file_name"));
        findViewById(R.id.open).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Rebuilds the path as external storage/BRADERIO/name, which must match the folder the
        // download was saved into.
        File file = new File(Environment.getExternalStorageDirectory() + File.separator + "BRADERIO",
                getIntent().getStringExtra("extra_file_name"));
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(file), getIntent().getStringExtra("extra_mime_type"));

        // The chooser lets the user pick any app that can view this Uri and type.
        startActivity(Intent.createChooser(intent, getString(R.string.choose_app_to_launch)));
    }

}
