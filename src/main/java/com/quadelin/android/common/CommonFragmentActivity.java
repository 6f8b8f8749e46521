package com.quadelin.android.common;

import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.quadelin.android.R;

/**
 * Base of the native screens with the shared action bar (back button and title).
 */
public class CommonFragmentActivity extends AppCompatActivity {

    /**
     * Shows name in the action bar's title; call after setContentView.
     */
    public void setTitleName(String name) {
        TextView title = findViewById(R.id.text_head_name);
        if (title != null) {
            title.setText(name);
        }
    }
}
