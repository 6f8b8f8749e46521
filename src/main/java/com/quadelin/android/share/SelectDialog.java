/*
 * Builds the sheet on first show. onCreate inflates the layout, pins the window to the bottom at
 * full width and fills the list from the names given to the constructor. A tap on a row closes the
 * sheet, then passes the same position on, so the caller can index its own copy of the names with
 * it. The cancel line only closes the sheet.
 */
package com.quadelin.android.share;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.quadelin.android.R;

import java.util.List;

/**
 * A bottom sheet listing names, with a cancel line. A tap on a name dismisses the sheet and hands
 * the position to the listener.
 */
public class SelectDialog extends Dialog {
    /**
     * Called after the sheet has closed, with the tapped row's position, which is also the index
     * into mNames.
     */
    private final SelectDialogListener mListener;
    private final List<String> mNames;

    public SelectDialog(Activity activity, int themeResId, SelectDialogListener listener, List<String> names) {
        super(activity, themeResId);
        mListener = listener;
        // The list is handed to the adapter in onCreate, so it should be filled before the sheet
        // is first shown.
        mNames = names;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_dialog_select);
        Window window = getWindow();
        // Bottom gravity with a full-width, wrap-height window is what makes the dialog sit as a
        // sheet along the bottom edge.
        window.setGravity(Gravity.BOTTOM);
        window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        ListView list = findViewById(R.id.dialog_list);
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, mNames));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Dismissing first means whatever the listener opens does not start under a sheet
                // that is still showing.
                dismiss();
                mListener.onItemClick(parent, view, position, id);
            }
        });
        TextView cancel = findViewById(R.id.mBtn_Cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancelling calls no listener, so the caller hears nothing when the user backs
                // out.
                dismiss();
            }
        });
    }

    public interface SelectDialogListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id);
    }
}
