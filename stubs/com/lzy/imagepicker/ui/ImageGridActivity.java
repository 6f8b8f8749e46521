// Replacement for lzy ImagePicker (com.lzy.widget:imagepicker, not served by Maven Central): the
// picker screen. It lists the device's images from MediaStore (newest first) in a grid drawn by the
// app's ImageLoader, lets the user tick up to the selection limit, and returns the ticked
// ImageItems under ImagePicker.EXTRA_RESULT_ITEMS with result code ImagePicker.RESULT_CODE_ITEMS.
// The camera is a device: the camera cell, and a start with EXTRAS_TAKE_PICKERS, return nothing.
package com.lzy.imagepicker.ui;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;

import java.io.File;
import java.util.ArrayList;

public class ImageGridActivity extends Activity {
    public static final String EXTRAS_TAKE_PICKERS = "TAKE";

    private static final String[] IMAGE_PROJECTION = {
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT,
            MediaStore.Images.Media.MIME_TYPE,
            MediaStore.Images.Media.DATE_ADDED};

    private final ArrayList<ImageItem> mImages = new ArrayList<>();
    private final ArrayList<ImageItem> mSelected = new ArrayList<>();
    private ImagePicker mImagePicker;
    private Button mBtnOk;
    private int mCellSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A start that asks straight for a photo closes at once with no result in this stub, while
        // the library's picker opens the camera instead.
        if (getIntent().getBooleanExtra(EXTRAS_TAKE_PICKERS, false)) {
            finish();
            return;
        }
        mImagePicker = ImagePicker.getInstance();
        // This stub reads the images on the main thread into one list with no folders, while the
        // library loads them in the background and groups them by folder.
        loadImages();

        mCellSize = getResources().getDisplayMetrics().widthPixels / 3;
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        mBtnOk = new Button(this);
        mBtnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra(ImagePicker.EXTRA_RESULT_ITEMS, mSelected);
                setResult(ImagePicker.RESULT_CODE_ITEMS, data);
                finish();
            }
        });
        updateOkButton();
        root.addView(mBtnOk, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        GridView grid = new GridView(this);
        grid.setNumColumns(3);
        final GridAdapter adapter = new GridAdapter();
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ImageItem item = (ImageItem) adapter.getItem(position);
                if (item == null) {
                    // The camera cell: there is no camera to take a picture with.
                    finish();
                    return;
                }
                // Every tap on an image toggles its tick, and neither single mode nor cropping is
                // read here, while in the library's multi-select mode a tap on the image opens the
                // preview screen instead.
                if (mSelected.contains(item)) {
                    mSelected.remove(item);
                } else if (mSelected.size() < mImagePicker.getSelectLimit()) {
                    mSelected.add(item);
                } else {
                    Toast.makeText(ImageGridActivity.this,
                            "最多选择" + mImagePicker.getSelectLimit() + "张图片", Toast.LENGTH_SHORT).show();
                }
                updateOkButton();
                adapter.notifyDataSetChanged();
            }
        });
        root.addView(grid, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    /**
     * Reads the images MediaStore knows, newest first, skipping rows whose file is gone or empty.
     */
    private void loadImages() {
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                IMAGE_PROJECTION, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        if (cursor == null) {
            return;
        }
        try {
            while (cursor.moveToNext()) {
                ImageItem item = new ImageItem();
                item.name = cursor.getString(0);
                item.path = cursor.getString(1);
                item.size = cursor.getLong(2);
                item.width = cursor.getInt(3);
                item.height = cursor.getInt(4);
                item.mimeType = cursor.getString(5);
                item.addTime = cursor.getLong(6);
                if (item.path == null || new File(item.path).length() <= 0) {
                    continue;
                }
                mImages.add(item);
            }
        } finally {
            cursor.close();
        }
    }

    private void updateOkButton() {
        mBtnOk.setText("完成(" + mSelected.size() + "/" + mImagePicker.getSelectLimit() + ")");
        mBtnOk.setEnabled(!mSelected.isEmpty());
    }

    private class GridAdapter extends BaseAdapter {

        private int offset() {
            return mImagePicker.isShowCamera() ? 1 : 0;
        }

        @Override
        public int getCount() {
            return mImages.size() + offset();
        }

        /**
         * The image at the position, or null for the camera cell.
         */
        @Override
        public Object getItem(int position) {
            return position < offset() ? null : mImages.get(position - offset());
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageItem item = (ImageItem) getItem(position);
            FrameLayout cell = new FrameLayout(ImageGridActivity.this);
            cell.setLayoutParams(new AdapterView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, mCellSize));
            if (item == null) {
                TextView camera = new TextView(ImageGridActivity.this);
                camera.setText("拍摄照片");
                camera.setGravity(Gravity.CENTER);
                cell.addView(camera, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                return cell;
            }
            ImageView image = new ImageView(ImageGridActivity.this);
            image.setScaleType(ImageView.ScaleType.CENTER_CROP);
            cell.addView(image, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            mImagePicker.getImageLoader().displayImage(ImageGridActivity.this, item.path, image, mCellSize, mCellSize);
            CheckBox check = new CheckBox(ImageGridActivity.this);
            check.setClickable(false);
            check.setFocusable(false);
            check.setChecked(mSelected.contains(item));
            cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
            return cell;
        }
    }
}
