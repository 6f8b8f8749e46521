/*
 * Lets the user gather share images (remote URLs plus photos picked on the device) and a set of
 * tag labels for one product, then download or share them. onCreate prepares the image folder and
 * a 10-thread pool, and onActivityCreated starts a tag request and builds the video, image grid
 * and buttons. Tags load as one server list that is split by its isselect flag into a selected and
 * an unselected list; clicks move beans between the two, and the selected ones are joined into a
 * label. The download and share buttons set mOperation and queue one task per URL; the tasks'
 * callbacks count down on mHandler, which then runs a media scan and, when the last file is
 * scanned, either re-enables download or opens the share dialog. Callers set the product id before
 * onActivityCreated and give the URLs through setDownImagesPath.
 */
package com.quadelin.android.oldshare;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.common.util.concurrent.FutureCallback;
import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;
import com.google.gson.Gson;
import com.growingio.android.sdk.autoburry.VdsAgent;
import com.growingio.android.sdk.instrumentation.Instrumented;
import com.quadelin.android.MyApplication;
import com.quadelin.android.R;
import com.quadelin.android.adapter.ImagePickerAdapter;
import com.quadelin.android.adapter.TagAdapter;
import com.quadelin.android.adapter.UnSelectTitleAdapter;
import com.quadelin.android.common.CommonFragment;
import com.quadelin.android.dialog.MyTitleDialog;
import com.quadelin.android.flowlayout.FlowLayoutManager;
import com.quadelin.android.flowlayout.SpaceItemDecoration;
import com.quadelin.android.helper.OnStartDragListener;
import com.quadelin.android.helper.SimpleItemTouchHelperCallback;
import com.quadelin.android.imageloader.GlideImageLoader;
import com.quadelin.android.imageselector.entry.Image;
import com.quadelin.android.model.ShopTypeInfo;
import com.quadelin.android.share.ImagePreviewActivity;
import com.quadelin.android.share.PicShareFragment;
import com.quadelin.android.share.SelectDialog;
import com.quadelin.android.share.WXShareDiaFragment;
import com.quadelin.android.utils.ImageDownLoadUtil;
import com.quadelin.android.utils.ImageUtils;
import com.quadelin.android.utils.LogUtil;
import com.quadelin.android.utils.SpUtils;
import com.quadelin.android.utils.ToastUtil;
import com.quadelin.android.web.NetworkUtil;
import com.quadelin.android.web.OnNetworkResponse;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.checkerframework.checker.nullness.compatqual.NullableDecl;
import org.jetbrains.annotations.NotNull;

/**
 * Registers itself as the listener for both tag adapters, the image grid's item and delete clicks,
 * drag starts and the share dialog's choices, so all user actions come back to methods of this one
 * object.
 */
public class OldPicShareFragment extends CommonFragment implements View.OnClickListener, TagAdapter.OnItemClickListener, TagAdapter.OnSwapListener, OnStartDragListener, UnSelectTitleAdapter.OnItemClickListener, UnSelectTitleAdapter.OnDeleteListener, WXShareDiaFragment.OnShareChooseListener, ImagePickerAdapter.OnRecyclerViewDeleteClickListener, ImagePickerAdapter.OnRecyclerViewItemClickListener {


    /**
     * Holds whichever helper was attached last: initWidget first stores the image grid's helper,
     * and setSelectTagRecyclerView replaces it with the tag list's once tags arrive, so
     * onStartDrag drives the current one.
     */
    private ItemTouchHelper mItemTouchHelper;
    private final static String TAG = PicShareFragment.class.getSimpleName();
    private TagAdapter tagAdapter;
    private UnSelectTitleAdapter unSelectTitleAdapter;
    private RecyclerView tagRecyclerView;
    private RecyclerView unTagRecyclerView;
    private TextView tvShowLabel;
    /**
     * Selected tags in display order; the label and getAllList are built from this list.
     */
    private List<ShopTypeInfo.ListBean> tagList;
    private List<ShopTypeInfo.ListBean> unTagList;
    /**
     * Only set by getAllList, so clear() needs getAllList to have run first.
     */
    private List<ShopTypeInfo.ListBean> allList;
    private Gson gson;
    private ShopTypeInfo shopTypeInfo;
    private VideoView videoView;
    private MyTitleDialog myTitleDialog;
    private RelativeLayout layout_download;
    private RelativeLayout layout_share;
    private ImagePickerAdapter adapter;
    /**
     * Backing list of the image grid; it is passed to the ImagePickerAdapter and sent again
     * through setImages after each change.
     */
    private ArrayList<ImageItem> selImageList = new ArrayList<>();
    /**
     * Upper bound on grid images; before each picker launch the limit becomes this minus the
     * current count, e.g. 4 images leave room for 5 more.
     */
    private int maxImgCount = 9;
    public static final int REQUEST_CODE = 1;
    ImageItem placeholderImageItem = new ImageItem();
    String pendingPath = "";
    View rootView;
    private String VideoPath = "http://static.example/WechatSharing.mp4";
    private String shopProductId = "";
    private String token = "";

    private WXShareDiaFragment mShareFragment;
    private String mRootImagePath;
    /**
     * Remote image URLs to download; the completion check in mHandler compares the scan count with
     * this list's size.
     */
    private ArrayList<String> mImageUrls = new ArrayList<>();
    /**
     * Target file paths of finished download tasks, one per task whether it succeeded or failed;
     * these are the files handed to the media scan.
     */
    private ArrayList<String> mLocalImagePaths = new ArrayList<>();
    /**
     * Paths of images picked on the device; these are decoded straight into mBitmapSource, never
     * downloaded.
     */
    private ArrayList<String> mLocalChoosedImagePaths = new ArrayList<>();

    /**
     * Bitmaps handed to sharing: downloaded images in scan order first, then the locally picked
     * ones.
     */
    private ArrayList<Bitmap> mBitmapSource = new ArrayList<>();
    private ProgressDialog dialog;

    public OldPicShareFragment() {
    }

    public void setShopProductId(String shopProductId) {
        this.shopProductId = shopProductId;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Wraps each string as an ImageItem with fixed name and type and zero size and time, and
     * appends it to selImageList. Nothing here refreshes the adapter, so the grid shows the items
     * when initWidget builds it with this list or on the next setImages call; onDeleteClick later
     * sorts them into URLs or local paths by their http prefix.
     */
    public void addImageItem(ArrayList<String> srcImages) {
        for (int t = 0; t < srcImages.size(); t++) {
            ImageItem item = new ImageItem();
            item.name = "qrCodeUrl";
            item.path = srcImages.get(t);
            item.size = 0;
            item.width = 0;
            item.height = 0;
            item.mimeType = "png";
            item.addTime = 0;

            selImageList.add(item);
        }

    }

    /**
     * Requests the product's tag template with the product id as a query parameter and the stored
     * token as a header; only whether the token is present is logged. A status other than 1, a
     * failure (which shows a toast) or a server error leaves the tag views unbuilt.
     */
    private void getLables(String shopProductId) {
        Map<String, String> params = new HashMap<>();
        Log.d("shopProductId===", shopProductId);
        params.put("shopProductId", shopProductId);
        Map<String, String> headers = new HashMap<>();
        LogUtil.d("Token--" + (TextUtils.isEmpty(SpUtils.getString(getActivity(), "token")) ? "empty" : "present"));
        headers.put("token", SpUtils.getString(getActivity(), "token"));
        NetworkUtil.Companion.getInstance().doHttpGet("https://gateway.example/shoplus-buyer/api/shareTemplate", "shoplus-buyer/api/shareTemplate", headers, params, new OnNetworkResponse() {
            @Override
            public void OnNetworkSuccess(@NotNull String response) {
                // Reads the gson field, which onActivityCreated assigns right after starting this
                // request, so this handler has to run after that assignment.
                shopTypeInfo = gson.fromJson(response, ShopTypeInfo.class);
                if (shopTypeInfo.getStatus() == 1) {
                    Log.e("shopTypeInfo1", "shopTypeInfo:" + shopTypeInfo);
                    // initSelectTagView must come first because the next three calls use the views
                    // it looks up.
                    initSelectTagView();
                    setSelectTagRecyclerView();
                    setUnSelectTagRecyclerView();
                    showTvShowLabel();
                }

            }

            @Override
            public void OnNetworkFail(@NotNull String result) {
                LogUtil.d("ShopShare", "res:" + result);
                ToastUtil.show("获取标签失败");
            }

            @Override
            public void OnNetworkServerError() {

            }
        });

    }

    /**
     * Posts the given list as a JSON body of the form {"list": [...]} to the same path the tags
     * were read from, with the stored token as a header; a success is ignored and a failure shows
     * a toast.
     */
    public void CommitLables(List<ShopTypeInfo.ListBean> updatelist) {
        Map<String, List<ShopTypeInfo.ListBean>> map = new HashMap<>();
        map.put("list", updatelist);
        LogUtil.d("updatelist:" + new Gson().toJson(map));
        Map<String, String> headers = new HashMap<>();
        headers.put("token", SpUtils.getString(getActivity(), "token"));
        NetworkUtil.Companion.getInstance().doHttpPostString("https://gateway.example/shoplus-buyer/api/shareTemplate", "shoplus-buyer/api/shareTemplate", headers, new Gson().toJson(map), new OnNetworkResponse() {
            @Override
            public void OnNetworkSuccess(@NotNull String response) {

            }

            @Override
            public void OnNetworkFail(@NotNull String result) {
                ToastUtil.show("标签上传失败");
            }

            @Override
            public void OnNetworkServerError() {

            }
        });

    }


    /**
     * Configures the shared ImagePicker instance: camera button, rectangular crop with an 800 by
     * 800 pixel frame, saved as 1000 by 1000 pixels. The selection limit set here is overwritten
     * before each launch in onItemClick.
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);  //显示拍照按钮
        imagePicker.setCrop(true);        //允许裁剪
        imagePicker.setSaveRectangle(true); //是否按矩形区域保存
        imagePicker.setSelectLimit(maxImgCount);    //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);   //裁剪框的宽度。单位像素
        imagePicker.setFocusHeight(800);  //裁剪框的高度。单位像素
        imagePicker.setOutPutX(1000);//保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);//保存文件的高度。单位像素

    }

    /**
     * Looks the tag views up again from rootView; every tag click handler calls this first, so the
     * fields refer to the current view tree.
     */
    private void initSelectTagView() {
        tagRecyclerView = rootView.findViewById(R.id.recyclerView_select);
        unTagRecyclerView = rootView.findViewById(R.id.recyclerView_unselect);
        tvShowLabel = rootView.findViewById(R.id.tv_show_label);
    }

    /**
     * Attaches a media controller and the video URI; playback is not started here.
     */
    private void initVideo() {
        Uri uri = Uri.parse(VideoPath);
        videoView = rootView.findViewById(R.id.videoView);
        //设置视频控制器
        videoView.setMediaController(new MediaController(getActivity()));

        //设置视频路径
        videoView.setVideoURI(uri);
    }

    /**
     * Order matters: the tag request starts first, then gson, video, picker, image grid with its
     * progress dialog, and finally the button listeners. All of these read rootView, which
     * onCreateView has inflated by the time this runs.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        Map<String, String> params = new HashMap<>();
        getLables(shopProductId);

        gson = new Gson();
        initVideo();
        initImagePicker();
        initWidget();
        initView();

    }


    /**
     * Created by the default Handler constructor, so it uses the looper of the thread that builds
     * the fragment. It both receives the download-complete message and runs the download callbacks
     * through mHandler::post.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == IMAGES_DOWNLOAD_COMPLETED) { // 所有下载任务完成
                // Starts a media scan of every downloaded path; the listener is called once per
                // scanned file, decodes it into mBitmapSource and counts it.
                ImageUtils.notePictures(MyApplication.getAppContext(), mLocalImagePaths, new MediaScannerConnection.OnScanCompletedListener() {
                    List<Uri> scannedUris = new ArrayList<Uri>();

                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Log.d("ShopShare", "onScanCompleted path--" + path);
                        Bitmap bm = BitmapFactory.decodeFile(path);
                        mBitmapSource.add(bm);
                        scannedUris.add(uri);
                        // Finishes once as many files are scanned as there are URLs;
                        // mLocalImagePaths gets one entry per URL, so with 3 URLs the third scan
                        // callback completes the operation.
                        if (scannedUris.size() >= mImageUrls.size()) { // 通知媒体库更新分享所需的全部图片
                            if (dialog != null && dialog.isShowing()) {
                                dialog.cancel();
                            }
                            // Download mode (0) only re-enables the button and shows a toast;
                            // share mode appends the bitmaps of the picked local images after the
                            // downloaded ones and opens the share dialog.
                            if (mOperation == 0) {
                                layout_download.setEnabled(true);

                                ToastUtil.show(getResources().getString(R.string.image_download_complete_msg));
                            } else {
                                if (!mLocalChoosedImagePaths.isEmpty()) {
                                    for (String localPath : mLocalChoosedImagePaths) {
                                        Bitmap localBitmap = BitmapFactory.decodeFile(localPath);
                                        mBitmapSource.add(localBitmap);
                                    }
                                }
                                showChooseFragment();
                            }
                            mOperation = -1; // 操作完成后恢复默认标识
                        }
                    }
                });
            }
            super.handleMessage(msg);
        }
    };

    private final int IMAGES_DOWNLOAD_COMPLETED = 102;

    /**
     * 任务计数器
     */
    private int mTaskCount = 0;
    // -1 无操作，0 下载图片，1 分享
    private int mOperation = -1;
    /**
     * Fixed pool of 10 threads; onCreate wraps it so that each submit returns a future that can
     * take callbacks.
     */
    public ExecutorService mThreadPool = Executors.newFixedThreadPool(10);
    private ListeningExecutorService mListeningExecutorService;

    /**
     * Sets the download folder and the listening executor, both needed by doDownloadImage.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRootImagePath = MyApplication.getApplication().getImageDir();
        mListeningExecutorService = MoreExecutors.listeningDecorator(mThreadPool);

    }

    /**
     * Shows the progress dialog, clears the bitmaps and local paths, and queues one download task
     * per URL. With an empty list no task runs and no completion message is sent, so both callers
     * return earlier when there are no URLs.
     */
    private void doDownloadImage(ArrayList<String> imageUrls) {
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            VdsAgent.showDialog(dialog);
        }
        mBitmapSource.clear();

        mTaskCount = imageUrls.size();
        Log.d("ShopShare", "下载任务数:" + mTaskCount);
        mLocalImagePaths.clear();
        for (int i = 0; i < imageUrls.size(); i++) {
            Log.d("ShopShare", imageUrls.get(i) + "  开始下载");
            // The recorded path is built here from the URL, not taken from the task's result,
            // which is why onFailure can add it as well.
            final String path = mRootImagePath + "/" + ImageDownLoadUtil.createDldImageName(imageUrls.get(i));
            File file = new File(path);
            // 如果本地已经存在对应图片则删除
            if (file.exists()) {
                Log.d("ShopShare", imageUrls.get(i) + "  删除");
                ImageDownLoadUtil.delPictureFromMedia(file);
            }
            // Passing mHandler::post as executor runs both callbacks on the handler's thread, so
            // mTaskCount and mLocalImagePaths are changed from one thread only.
            Futures.addCallback(mListeningExecutorService.submit(
                    ImageDownLoadUtil.createDownloadImageCallableTask(getActivity(), imageUrls.get(i), mRootImagePath)),
                    new FutureCallback<Object>() {
                        @Override
                        public void onSuccess(@NullableDecl Object result) {
                            Log.d("ShopShare", result.toString() + "  下载完成");
                            mLocalImagePaths.add(path);
                            mTaskCount--;
                            // With 3 URLs the count goes 3, 2, 1, 0, and the callback that reaches
                            // 0 posts the completion message.
                            if (mTaskCount <= 0) {
                                Log.d("ShopShare", "任务完成");
                                mHandler.sendMessage(mHandler.obtainMessage(IMAGES_DOWNLOAD_COMPLETED));
                            }
                        }

                        @Override
                        public void onFailure(Throwable t) {
                            mLocalImagePaths.add(path);
                            mTaskCount--;
                            if (mTaskCount <= 0) {
                                Log.d("ShopShare", "任务完成");
                                mHandler.sendMessage(mHandler.obtainMessage(IMAGES_DOWNLOAD_COMPLETED));
                            }
                        }
                    }, mHandler::post);
        }
    }

    /**
     * Inflates only once and returns the same rootView on later calls, so the view fields found
     * earlier keep pointing at the shown views; no parent is passed to inflate.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null)
            rootView = inflater.inflate(R.layout.fragment_pic_share, null);


        return rootView;
    }

    /**
     * Both buttons route to onClick, which switches on the view id.
     */
    private void initView() {
        layout_download = rootView.findViewById(R.id.layout_download);
        layout_share = rootView.findViewById(R.id.layout_share);
        layout_download.setOnClickListener(this);
        layout_share.setOnClickListener(this);

    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

    }

    /**
     * Builds the progress dialog used by downloads and the 3-column image grid with 12-pixel
     * spacing, whose items can be dragged through an ItemTouchHelper tied to the adapter.
     */
    private void initWidget() {
        dialog = new ProgressDialog(getContext());
        dialog.setMessage("正在下载图片,请稍候...");
        RecyclerView recyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView);
        adapter = new ImagePickerAdapter(getContext(), selImageList, maxImgCount, this);
        adapter.setOnDeleteClickListener(this);
        adapter.setOnItemClickListener(this);
        recyclerView.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
        int numColumns = 3;
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), numColumns));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);
    }


    /**
     * Fills tagList with the server beans whose isselect flag is true, in server order, and shows
     * them in a draggable flow layout; attaching this helper replaces the grid's helper in
     * mItemTouchHelper.
     */
    private void setSelectTagRecyclerView() {
        tagList = new ArrayList<>();
        for (int i = 0, length = shopTypeInfo.getList().size(); i < length; i++) {
            if (shopTypeInfo.getList().get(i).isIsselect()) {
                tagList.add(shopTypeInfo.getList().get(i));
            }
        }

        tagRecyclerView.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
        FlowLayoutManager mFlowLayoutManager = new FlowLayoutManager();
        tagRecyclerView.setLayoutManager(mFlowLayoutManager);
        tagAdapter = new TagAdapter(tagList, this);
        tagAdapter.setOnItemClickListener(this);
        tagAdapter.setOnSwapListener(this);
        tagRecyclerView.setAdapter(tagAdapter);
        SimpleItemTouchHelperCallback tagTouchCallback = new SimpleItemTouchHelperCallback(tagAdapter);
        mItemTouchHelper = new ItemTouchHelper(tagTouchCallback);
        mItemTouchHelper.attachToRecyclerView(tagRecyclerView);
    }

    /**
     * Fills unTagList with the beans whose flag is false; this list has click and delete callbacks
     * but no drag helper.
     */
    private void setUnSelectTagRecyclerView() {
        unTagList = new ArrayList<>();
        for (int i = 0, length = shopTypeInfo.getList().size(); i < length; i++) {
            if (!shopTypeInfo.getList().get(i).isIsselect()) {
                unTagList.add(shopTypeInfo.getList().get(i));
            }
        }

        unTagRecyclerView.addItemDecoration(new SpaceItemDecoration(spacingInPixels));
        FlowLayoutManager mFlowLayoutManager = new FlowLayoutManager();
        unTagRecyclerView.setLayoutManager(mFlowLayoutManager);
        unSelectTitleAdapter = new UnSelectTitleAdapter(unTagList);
        unSelectTitleAdapter.setOnItemClickListener(this);
        unSelectTitleAdapter.setOnDeleteListener(this);
        unTagRecyclerView.setAdapter(unSelectTitleAdapter);

    }

    /**
     * Joins each bean's value, or its key when the value is empty, with a leading space: key "a"
     * with empty value and key "b" with value "B" give " a B".
     */
    private void showSwapLabel(List<ShopTypeInfo.ListBean> datas) {
        int length = datas.size();
        StringBuilder detail = new StringBuilder();

        for (int i = 0; i < length; i++) {
            detail.append(" " + (TextUtils.isEmpty(datas.get(i).getValue()) ? datas.get(i).getKey() : datas.get(i).getValue()));


        }
        tvShowLabel.setText(detail.toString());

    }

    /**
     * Same joining as showSwapLabel, but always from tagList.
     */
    private void showTvShowLabel() {
        int length = tagList.size();
        StringBuilder detail = new StringBuilder();

        for (int i = 0; i < length; i++) {
            detail.append(" " + (TextUtils.isEmpty(tagList.get(i).getValue()) ? tagList.get(i).getKey() : tagList.get(i).getValue()));

        }
        tvShowLabel.setText(detail.toString());

    }

    /**
     * Handles three results: picked images with REQUEST_CODE_SELECT are recorded as local paths
     * and appended to the grid; a preview return with REQUEST_CODE_PREVIEW replaces the grid list;
     * the title dialog's REQUEST_CODE result adds a custom tag.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            //添加图片返回
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                ArrayList<ImageItem> itemArrayList = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_RESULT_ITEMS);
                lastResultItems = itemArrayList;
                if (itemArrayList != null) {
                    for (ImageItem imageItem : itemArrayList) {
                        mLocalChoosedImagePaths.add(imageItem.path);
                    }

                    // lastResultItems is the same list as itemArrayList, so this appends the newly
                    // picked items.
                    selImageList.addAll(lastResultItems);
                    adapter.setImages(selImageList);
                }
            }
        } else if (resultCode == ImagePicker.RESULT_CODE_BACK) {
            //预览图片返回
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                ArrayList<ImageItem> itemArrayList = (ArrayList<ImageItem>) data.getSerializableExtra(ImagePicker.EXTRA_IMAGE_ITEMS);
                lastResultItems = itemArrayList;
                if (itemArrayList != null) {
                    // Only the grid list is replaced here; mLocalChoosedImagePaths is left as it
                    // was.
                    selImageList.clear();
                    selImageList.addAll(lastResultItems);
                    adapter.setImages(selImageList);
                }
            }
        } else if (requestCode == REQUEST_CODE) {

            // The title dialog must return a non-null Intent with a "title" extra; the title
            // becomes the key of a new selected tag with a null value, so the label shows the key.
            String title = data.getStringExtra("title");
            ShopTypeInfo.ListBean listBean = new ShopTypeInfo.ListBean();
            listBean.setKey(title);
            listBean.setValue(null);
            listBean.setIsselect(true);
            tagList.add(listBean);
            tagAdapter.setTagChange(tagList);
            showTvShowLabel();
            myTitleDialog.dismiss();
        }

    }

    /**
     * Empties the three tag lists; allList is null until getAllList has run.
     */
    public void clear() {
        tagList.clear();
        unTagList.clear();
        allList.clear();

    }

    public List<ShopTypeInfo.ListBean> getList() {
        return tagList;

    }

    /**
     * Rebuilds allList on each call: selected tags in their current order, then unselected ones
     * except the bean whose key is "自定义". Selected [A, B] and unselected [C, 自定义] give [A, B, C].
     */
    public List<ShopTypeInfo.ListBean> getAllList() {

        allList = new ArrayList<>();
        for (int i = 0; i < tagList.size(); i++) {
            allList.add(tagList.get(i));
        }

        for (int i = 0; i < unTagList.size(); i++) {
            if (!unTagList.get(i).getKey().equals("自定义")) {
                allList.add(unTagList.get(i));

            }
        }
        return allList;

    }

    /**
     * Position -1 (IMAGE_ITEM_ADD) is the grid's add slot; any other position opens the preview
     * with every image path and the tapped index.
     */
    @Override
    public void onItemClick(View view, int position) {
        if (position != -1) {
            Intent intent = new Intent(getActivity(), ImagePreviewActivity.class);
            int length = selImageList.size();
            ArrayList<String> selImageListPath = new ArrayList<>();
            for (int i = 0; i < length; i++) {
                selImageListPath.add(selImageList.get(i).path);
            }
            intent.putStringArrayListExtra("items", selImageListPath);
            intent.putExtra(ImagePicker.EXTRA_SELECTED_IMAGE_POSITION, position);
            startActivity(intent);
        } else {
            ((OldShareActivity) getActivity()).gioPointAction(3);

            List<String> items = new ArrayList<>();
            items.add("拍照");
            items.add("相册");
            showDialog(new SelectDialog.SelectDialogListener() {

                @Override
                @Instrumented
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    VdsAgent.onItemClick(this, parent, view, position, id);
                    // Choice 0 opens the picker grid with EXTRAS_TAKE_PICKERS set, choice 1 opens
                    // it without it; both leave room only for the images still allowed, and the
                    // result arrives in onActivityResult under REQUEST_CODE_SELECT.
                    switch (position) {
                        case 0:
                            ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size());
                            Intent intent = new Intent(getActivity(), ImageGridActivity.class);
                            intent.putExtra(ImageGridActivity.EXTRAS_TAKE_PICKERS, true);
                            startActivityForResult(intent, REQUEST_CODE_SELECT);

                            break;
                        case 1:
                            ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size());
                            Intent albumIntent = new Intent(getActivity(), ImageGridActivity.class);
                            startActivityForResult(albumIntent, REQUEST_CODE_SELECT);

                            break;
                        default:
                            break;
                    }
                }
            }, items);
        }
    }

    /**
     * Shows the selection dialog only while the activity is not finishing, but returns it in
     * either case.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog selectDialog = new SelectDialog(getActivity(), R.style.transparentFrameWindowStyle, listener, names);
        if (!getActivity().isFinishing()) {
            selectDialog.show();
            VdsAgent.showDialog(selectDialog);
        }
        return selectDialog;
    }


    private static final int MAX = 15;

    /**
     * Starts a drag on the helper stored last in mItemTouchHelper.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);

    }

    /**
     * Builds the label from the list the adapter reports after a reorder, not from tagList.
     */
    @Override
    public void onSwap(List<ShopTypeInfo.ListBean> datas) {
        showSwapLabel(datas);
    }

    /**
     * Moves a selected tag to the unselected list: the flag is cleared and the bean appended
     * before it is removed from tagList, since after the removal that position holds a different
     * bean or none.
     */
    @Override
    public void onTagItemClick(View view, int position) {

        initSelectTagView();
        tagList.get(position).setIsselect(false);
        unTagList.add(tagList.get(position));
        unSelectTitleAdapter.setUnTagChange(unTagList);
        tagList.remove(position);
        tagAdapter.setTagChange(tagList);
        showTvShowLabel();
    }

    /**
     * The "自定义" bean opens the title dialog instead of moving; any other bean moves to tagList,
     * added before it is removed for the same reason as in onTagItemClick.
     */
    @Override
    public void onUnTagItemClick(View view, int position) {
        initSelectTagView();

        if (unTagList.get(position).getKey().equals("自定义")) {
            showDialog();
        } else {
            unTagList.get(position).setIsselect(true);
            tagList.add(unTagList.get(position));
            tagAdapter.setTagChange(tagList);
            unTagList.remove(position);
            unSelectTitleAdapter.setUnTagChange(unTagList);
            showTvShowLabel();
        }
    }

    /**
     * Drops the bean from the unselected list only; the label, built from tagList, keeps its
     * content.
     */
    @Override
    public void onUnTagDelete(View view, int position) {
        initSelectTagView();

        unTagList.remove(position);
        unSelectTitleAdapter.setUnTagChange(unTagList);
        showTvShowLabel();
    }

    @Override
    public void onChooseFriend() {
        String tag = "";
        if (tvShowLabel != null) {
            tag = tvShowLabel.getText().toString();
        }
    }

    @Override
    public void onChooseWX() {
        String tag = "";
        if (tvShowLabel != null) {
            tag = tvShowLabel.getText().toString();
        }
    }

    /**
     * Copies the given URLs into mImageUrls, replacing earlier ones, so later changes to the
     * caller's list are not seen here.
     */
    public void setDownImagesPath(ArrayList<String> downImagesPath) {
        mImageUrls.clear();
        mImageUrls.addAll(downImagesPath);

    }

    private ArrayList<Image> ImageList = new ArrayList<>();
    private final int spacingInPixels = 12;
    /**
     * Last list returned by the picker or the preview screen.
     */
    ArrayList<ImageItem> lastResultItems = null;

    /**
     * Reuses the share dialog already registered under "mShareDialog", or creates one with this as
     * its listener, then shows it and re-enables the share button. If an exception is thrown, it
     * is printed and the button stays disabled.
     */
    private void showChooseFragment() {
        try {
            mShareFragment = (WXShareDiaFragment) getActivity().getSupportFragmentManager().findFragmentByTag("mShareDialog");
            if (mShareFragment == null) {
                mShareFragment = new WXShareDiaFragment();
                mShareFragment.setOnShareChooseListener(this);
            }
            mShareFragment.show(getActivity().getSupportFragmentManager(), "mShareDialog");
            layout_share.setEnabled(true);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDeleteClick(View view, int position) {
        selImageList.remove(position);
        mImageUrls.clear();
        mLocalChoosedImagePaths.clear();
        mLocalImagePaths.clear();
        mBitmapSource.clear();
        for (ImageItem imageItem : selImageList) {
            if (!imageItem.path.startsWith("http://") && !imageItem.path.startsWith("https://")) {
                mLocalChoosedImagePaths.add(imageItem.path);
            } else {
                mImageUrls.add(imageItem.path);

            }
        }

        if (adapter.getImages().size() > 0) {
            adapter.setImages(selImageList);
        }
    }

    /**
     * Dismisses any open progress or title dialog; dialog is created in initWidget, which has run
     * by the time the view is torn down.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
        if (myTitleDialog != null && myTitleDialog.isVisible()) {
            myTitleDialog.dismiss();
        }


    }

    /**
     * Targets this fragment with REQUEST_CODE so the entered title comes back through
     * onActivityResult, and keeps the dialog in a field so that branch and onDestroyView can
     * dismiss it.
     */
    private void showDialog() {
        myTitleDialog = new MyTitleDialog();
        myTitleDialog.setTargetFragment(OldPicShareFragment.this, REQUEST_CODE);
        myTitleDialog.show(getFragmentManager(), "mytitle");
    }

    public static final int REQUEST_CODE_SELECT = 100;
    public static final int REQUEST_CODE_PREVIEW = 101;
    public static final int IMAGE_ITEM_ADD = -1;

    /**
     * Both buttons disable themselves and set mOperation before any work, so mHandler knows which
     * completion path to take, and re-enable at once when there is nothing to do.
     */
    @Override
    @Instrumented
    public void onClick(View v) {
        VdsAgent.onClick(this, v);
        switch (v.getId()) {
            case R.id.layout_download:
                String tag = "";
                if (tvShowLabel != null) {
                    tag = tvShowLabel.getText().toString();
                } else {
                    LogUtil.d("tvShowLabel is null");
                }
                // The button stays disabled until the handler re-enables it after the scan, or
                // is enabled again at once when there is nothing to download.
                layout_download.setEnabled(false);
                mOperation = 0;
                mLocalImagePaths.clear();

                ((OldShareActivity) getActivity()).gioPointAction(1);
                ((OldShareActivity) getActivity()).pageGioTrack(0);

                if (mImageUrls.isEmpty()) {
                    ToastUtil.show("请选择要下载的图片");
                    layout_download.setEnabled(true);
                    return;
                }
                doDownloadImage(mImageUrls);
                break;
            case R.id.layout_share:
                ((OldShareActivity) getActivity()).gioPointAction(2);
                ((OldShareActivity) getActivity()).pageGioTrack(1);

                layout_share.setEnabled(false);
                mOperation = 1;
                mLocalImagePaths.clear();

                // Sharing needs at least one remote URL or one picked local image.
                if (mImageUrls.isEmpty() && mLocalChoosedImagePaths.isEmpty()) {
                    ToastUtil.show("请选择要分享的图片");
                    layout_share.setEnabled(true);
                    return;
                }

                // When there are URLs, the picked local images are added by mHandler after the
                // downloads finish; with local images only, they are decoded here and the share
                // dialog opens without downloading.
                if (!mImageUrls.isEmpty()) {
                    doDownloadImage(mImageUrls);
                } else {
                    mBitmapSource.clear();
                    for (String localPath : mLocalChoosedImagePaths) {
                        Bitmap localBitmap = BitmapFactory.decodeFile(localPath);
                        mBitmapSource.add(localBitmap);
                    }
                    showChooseFragment();

                }
                break;
            default:
                break;
        }
    }
}
