/*
 * Asks for a custom label in a DialogFragment. Confirming trims the text and refuses empty input
 * with a toast. Otherwise the text is delivered straight to the target fragment's
 * onActivityResult. The dialog leaves closing to that fragment.
 */
package com.quadelin.android.dialog;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.quadelin.android.R;
import com.quadelin.android.utils.ToastUtil;

/**
 * Asks for a custom share label. On confirm, the text goes back to the target fragment's
 * onActivityResult (its request code, RESULT_OK, extra "title"); the target dismisses the dialog.
 */
public class MyTitleDialog extends DialogFragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_my_title, container, false);
        final EditText title = view.findViewById(R.id.et_title);
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.tv_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming makes whitespace-only input count as empty.
                String text = title.getText().toString().trim();
                if (TextUtils.isEmpty(text)) {
                    ToastUtil.show("请输入标签");
                    return;
                }
                Intent data = new Intent();
                data.putExtra("title", text);
                // setTargetFragment must have been called before showing, or getTargetFragment
                // returns null here. The dialog stays open after this call.
                getTargetFragment().onActivityResult(getTargetRequestCode(), Activity.RESULT_OK, data);
            }
        });
        return view;
    }
}
