/*
 * Shows on a PuzzleView an image built from the file paths passed in the "imageurls" intent extra.
 * With more than one path, the ImageMergeUtil singleton merges them into a single bitmap; with one
 * path, that file is decoded directly.
 */
package com.quadelin.android.share;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.quadelin.android.R;
import com.quadelin.android.utils.imageUtil.ImageMergeUtil;
import com.quadelin.android.widget.PuzzleView;

import java.util.ArrayList;

public class PuzzleActivity extends Activity {
    private PuzzleView mPuzzleView;
    private Button mBtnShare;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_puzzle);
        mPuzzleView = (PuzzleView) findViewById(R.id.puzzle_view);
        if (getIntent() != null) {
            ArrayList<String> urlList = getIntent().getStringArrayListExtra("imageurls");
            // For two or more entries, initImage loads the list into the shared ImageMergeUtil
            // instance before mergeBitmaps builds the combined bitmap.
            if (urlList.size() > 1) {
                ImageMergeUtil.getInstance().initImage(urlList, 40, 30);
                Bitmap bp = ImageMergeUtil.getInstance().mergeBitmaps();
                mPuzzleView.setBitmapSource(bp);
            } else {
                // The single entry is decoded with decodeFile, so it is read as a local file path.
                Bitmap bp = BitmapFactory.decodeFile(urlList.get(0));
                mPuzzleView.setBitmapSource(bp);
            }
        }
    }
}
