/*
 * Shows an explanation dialog whose only button dismisses it; the layout supplies all of its
 * content.
 */
package com.quadelin.android.dialog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.quadelin.android.R;

/**
 * Explains why the shop certification asks for both sides of the ID card; "知道了" closes it.
 */
public class CardDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_card, container, false);
        // Nothing is reported back to the caller; the button only closes the dialog.
        view.findViewById(R.id.btn_card_know).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        return view;
    }
}
