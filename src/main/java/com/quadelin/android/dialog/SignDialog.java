/*
 * Collects a handwritten signature. A SignView records finger strokes into one Path, which "清除"
 * resets. "确定" renders the path onto a white bitmap the size of the pad and writes it as a PNG to
 * the cache folder under a millisecond timestamp name. It then passes the absolute path to the
 * listener and dismisses. A write failure shows a toast and leaves the dialog open, so the
 * signature is not lost.
 */
package com.quadelin.android.dialog;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.quadelin.android.R;
import com.quadelin.android.utils.ToastUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The handwritten signature pad. "确定" saves the drawing as a PNG in the app's cache folder and
 * hands its path to the listener; with nothing drawn it only asks for a signature. "清除" wipes the
 * pad, "取消" closes it.
 */
public class SignDialog extends DialogFragment {

    public interface PriorityListener {
        void refreshPriorityUI(String path);
    }

    private final Activity activity;
    private final PriorityListener listener;
    private SignView signView;

    public SignDialog(Activity activity, PriorityListener listener) {
        this.activity = activity;
        // The listener receives only the saved file's path, never the bitmap.
        this.listener = listener;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_sign, container, false);
        // Created in code and sized to fill the pad frame, so the saved bitmap matches the pad's
        // size.
        signView = new SignView(activity);
        ((FrameLayout) view.findViewById(R.id.sign_pad)).addView(signView,
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        view.findViewById(R.id.btn_sign_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signView.clear();
            }
        });
        view.findViewById(R.id.btn_sign_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        view.findViewById(R.id.btn_sign_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptiness reflects movement only; a tap without any movement still counts as no
                // signature.
                if (signView.isEmpty()) {
                    ToastUtil.show("请先签名");
                    return;
                }
                // The timestamp in the name gives each save its own file instead of overwriting
                // the last one.
                File file = new File(activity.getCacheDir(), "sign_" + System.currentTimeMillis() + ".png");
                try (FileOutputStream out = new FileOutputStream(file)) {
                    // Try-with-resources closes the stream even if writing fails. PNG is lossless,
                    // so the quality of 100 is ignored.
                    signView.toBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (IOException e) {
                    ToastUtil.show("保存签名失败");
                    return;
                }
                // Called only after the file is written and closed, so the path is ready to read.
                listener.refreshPriorityUI(file.getAbsolutePath());
                dismiss();
            }
        });
        return view;
    }

    /**
     * Draws the finger's strokes in black on white.
     */
    static class SignView extends View {
        /**
         * Holds every stroke since the last clear; each touch-down starts a new subpath within it.
         */
        private final Path path = new Path();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private boolean empty = true;

        SignView(Context context) {
            super(context);
            paint.setColor(Color.BLACK);
            paint.setStyle(Paint.Style.STROKE);
            // 4 dp in pixels; for example, a density of 3 gives a 12 px line.
            paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
        }

        boolean isEmpty() {
            return empty;
        }

        void clear() {
            path.reset();
            empty = true;
            invalidate();
        }

        Bitmap toBitmap() {
            // createBitmap rejects a zero size, so an unmeasured view (width 0) yields a 1×1
            // bitmap instead of throwing.
            Bitmap bitmap = Bitmap.createBitmap(Math.max(getWidth(), 1), Math.max(getHeight(), 1), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bitmap);
            // ARGB_8888 starts out transparent; filling with white makes the PNG show black on
            // white.
            canvas.drawColor(Color.WHITE);
            canvas.drawPath(path, paint);
            return bitmap;
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            canvas.drawPath(path, paint);
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The down event only places the pen, so a tap alone draws nothing and leaves
                    // empty set.
                    path.moveTo(event.getX(), event.getY());
                    break;
                case MotionEvent.ACTION_MOVE:
                    path.lineTo(event.getX(), event.getY());
                    empty = false;
                    break;
                default:
                    break;
            }
            // Redraws after each event so the stroke follows the finger.
            invalidate();
            // Returning true on the down event is what makes the view receive the rest of the
            // gesture.
            return true;
        }
    }
}
