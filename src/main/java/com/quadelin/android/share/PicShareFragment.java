/*
 * Lets the user pick share labels and images, then either download the remote images to the device
 * or share them all to WeChat. Labels come from a GET request and are split by their isselect flag
 * into a selected list and an unselected list, shown in two RecyclerViews; the selected labels'
 * text is joined into tvShowLabel, and on destroy the labels are posted back. Images are held in
 * selImageList and split into remote URLs (mImageUrls) and paths picked on the device
 * (mLocalChoosedImagePaths). Both buttons can run doDownloadImage, whose callbacks count down
 * mTaskCount and message mHandler. The handler scans the files, then re-enables the download
 * button or opens the share dialog, depending on mOperation, which each button sets first.
 */
package com.quadelin.android.share;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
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
import com.quadelin.android.aliyun.aliyunsls.AliyunLogHelper;
import com.quadelin.android.common.CommonFragment;
import com.quadelin.android.dialog.MyTitleDialog;
import com.quadelin.android.flowlayout.FlowLayoutManager;
import com.quadelin.android.flowlayout.SpaceItemDecoration;
import com.quadelin.android.helper.OnStartDragListener;
import com.quadelin.android.helper.SimpleItemTouchHelperCallback;
import com.quadelin.android.imageloader.GlideImageLoader;
import com.quadelin.android.model.ShopTypeInfo;
import com.quadelin.android.utils.ImageDownLoadUtil;
import com.quadelin.android.utils.ImageUtils;
import com.quadelin.android.utils.SpUtils;
import com.quadelin.android.utils.ToastUtil;
import com.quadelin.android.utils.WXShareHelper;
import com.quadelin.android.utils.imageUtil.ImageMergeUtil;
import com.quadelin.android.imageselector.utils.ImageUtil;
import com.quadelin.android.web.NetworkUtil;
import com.quadelin.android.web.OnNetworkResponse;
import com.lzy.imagepicker.ImagePicker;
import com.lzy.imagepicker.bean.ImageItem;
import com.lzy.imagepicker.ui.ImageGridActivity;
import com.lzy.imagepicker.view.CropImageView;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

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
 * Acts as the listener for both tag adapters, the image grid adapter, drag start, tag swaps,
 * button clicks and the share dialog's choices; initWidget, initView and showChooseFragment
 * register it.
 */
public class PicShareFragment extends CommonFragment implements TagAdapter.OnItemClickListener, UnSelectTitleAdapter.OnItemClickListener, UnSelectTitleAdapter.OnDeleteListener, ImagePickerAdapter.OnRecyclerViewItemClickListener, ImagePickerAdapter.OnRecyclerViewDeleteClickListener, OnStartDragListener, TagAdapter.OnSwapListener, View.OnClickListener, WXShareDiaFragment.OnShareChooseListener {
    View rootView;
    private static final String TAG = PicShareFragment.class.getSimpleName();
    private ArrayList<String> mImageUrls = new ArrayList<>();
    /**
     * Target file paths of settled download tasks, recorded on failure as well as success; emptied
     * before each run and placed first in the path list that shareImages sends.
     */
    private ArrayList<String> mLocalImagePaths = new ArrayList<>();
    /**
     * Paths of images picked on the device; appended in onActivityResult, rebuilt in
     * onDeleteClick, and shared after the downloaded paths.
     */
    private ArrayList<String> mLocalChoosedImagePaths = new ArrayList<>();
    /**
     * Decoded bitmaps for sharing: scanned downloads first, then local picks, or only local picks
     * when there is no remote image.
     */
    private ArrayList<Bitmap> mBitmapSource = new ArrayList<>();
    /**
     * Folder that downloads are written to, read from the application in onCreate.
     */
    private String mRootImagePath;
    /**
     * Ten-thread pool that runs the download tasks; onCreate wraps it so each submitted task
     * returns a future that accepts callbacks.
     */
    public ExecutorService mThreadPool = Executors.newFixedThreadPool(10) ;;
    private ListeningExecutorService mListeningExecutorService;
    private WXShareDiaFragment mShareFragment;
    public static final int REQUEST_CODE = 1;
    private RelativeLayout layout_download, layout_share;
    private ProgressDialog dialog;
    private static final int MAX = 15;
    /**
     * Message code that mHandler handles once every download task has settled.
     */
    private final int IMAGES_DOWNLOAD_COMPLETED = 102;
    /**
     * Download tasks not yet settled; set to the URL count before any task is submitted, then
     * lowered by one in each callback.
     */
    private int mTaskCount = 0;
    /**
     * Which button started the current run: 0 download, 1 share, -1 none; read by the
     * scan-completion listener and reset to -1 there.
     */
    private int mOperation = -1;
    private ShopTypeInfo shopTypeInfo;
    private MyTitleDialog myTitleDialog;
    private TagAdapter tagAdapter;
    private ImagePickerAdapter adapter;
    private UnSelectTitleAdapter unSelectTitleAdapter;
    /**
     * Built fresh by getAllList from the selected labels plus the unselected ones.
     */
    private List<ShopTypeInfo.ListBean> allList;
    /**
     * Labels currently selected, in display order; TagAdapter is given this same list, so changes
     * show after a notify call.
     */
    private List<ShopTypeInfo.ListBean> tagList;
    /**
     * Labels not selected; shares its instance with UnSelectTitleAdapter.
     */
    private List<ShopTypeInfo.ListBean> unTagList;
    private RecyclerView tagRecyclerView;
    private RecyclerView unTagRecyclerView;
    /**
     * initWidget assigns this twice, and the second value, the image grid helper, is the one
     * onStartDrag uses.
     */
    private ItemTouchHelper mItemTouchHelper;
    private TextView tvShowLabel;
    /**
     * Every image shown in the grid, remote or local, in grid order.
     */
    private ArrayList<ImageItem> selImageList = new ArrayList<>(); //当前选择的所有图片
    private int maxImgCount = 9;               //允许选择图片最大数
    /**
     * Position value that onItemClick treats as the add tile.
     */
    public static final int IMAGE_ITEM_ADD = -1;
    public static final int REQUEST_CODE_SELECT = 100;
    public static final int REQUEST_CODE_PREVIEW = 101;
    ImageItem defaultImageItem = new ImageItem();
    String emptyText = "";
    private VideoView videoView;
    private String VideoPath = "http://static.example/WechatSharing.mp4";

    /**
     * Sent as the shopProductId query parameter by getLables, so it needs setting before
     * onActivityCreated.
     */
    private String shopProductId = "";
    private String token = "";
    /**
     * Last item list returned by the image picker or the preview screen.
     */
    ArrayList<ImageItem> pickedImageItems = null;

    /**
     * Reads the image folder and decorates the pool once per fragment instance, before any
     * download can be started.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRootImagePath = MyApplication.getApplication().getImageDir();

        mListeningExecutorService = MoreExecutors.listeningDecorator(mThreadPool);
    }
    @Override
    @Nullable
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated only once and kept, so recreating the view hands back the same
        // hierarchy.
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_pic_share, null);
        }
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        HashMap<String, String> headParams = new HashMap<String, String>();
        getLables(shopProductId);
        //初始化Widget
        initImagePicker();
        initWidget();
        initView();
        initVideo();
    }

    /**
     * Configures the shared ImagePicker singleton; onItemClick later overwrites the select limit
     * with the number of slots left.
     */
    private void initImagePicker() {
        ImagePicker imagePicker = ImagePicker.getInstance();
        imagePicker.setImageLoader(new GlideImageLoader());   //设置图片加载器
        imagePicker.setShowCamera(true);                      //显示拍照按钮
        imagePicker.setCrop(true);                            //允许裁剪（单选才有效）
        imagePicker.setSaveRectangle(true);                   //是否按矩形区域保存
        imagePicker.setSelectLimit(maxImgCount);              //选中数量限制
        imagePicker.setStyle(CropImageView.Style.RECTANGLE);  //裁剪框的形状
        imagePicker.setFocusWidth(800);                       //裁剪框的宽度。单位像素（圆形自动取宽高最小值）
        imagePicker.setFocusHeight(800);                      //裁剪框的高度。单位像素（圆形自动取宽高最小值）
        imagePicker.setOutPutX(1000);                         //保存文件的宽度。单位像素
        imagePicker.setOutPutY(1000);                         //保存文件的高度。单位像素
    }

    /**
     * Points the VideoView at a fixed remote video and attaches playback controls; nothing here
     * starts playback.
     */
    private void initVideo() {
        Uri uri = Uri.parse(VideoPath);
        //初始化VideoView
        videoView = (VideoView) rootView.findViewById(R.id.videoView);
        // 加载播放控制器
        MediaController mediaController = new MediaController(getActivity());
        videoView.setMediaController(mediaController);
        //设置VideoView要播放的视频文件的位置
        videoView.setVideoURI(uri);
    }

    /**
     * Both buttons route to onClick, which tells them apart by view id.
     */
    private void initView() {
        layout_download = (RelativeLayout) rootView.findViewById(R.id.layout_download);
        layout_share = (RelativeLayout) rootView.findViewById(R.id.layout_share);
        layout_download.setOnClickListener(this);
        layout_share.setOnClickListener(this);
    }
    /**
     * Builds the non-cancelable progress dialog and three lists: draggable selected tags,
     * unselected tags, and a three-column image grid with drag support.
     */
    private void initWidget() {
        //实例化加载Dialog
        dialog = new ProgressDialog(getContext());
        dialog.setCancelable(false);
        dialog.setMessage("正在下载图片,请稍候...");
        tagRecyclerView = rootView.findViewById(R.id.recyclerView_select);
        unTagRecyclerView = rootView.findViewById(R.id.recyclerView_unselect);
        tvShowLabel = rootView.findViewById(R.id.tv_show_label);

        tagList = new ArrayList<>();
        tagRecyclerView.addItemDecoration(new SpaceItemDecoration(12));
        FlowLayoutManager mFlowManager = new FlowLayoutManager();
        tagRecyclerView.setLayoutManager(mFlowManager);
        // The adapter gets tagList itself and this fragment as its drag starter.
        tagAdapter = new TagAdapter(tagList, this);
        tagAdapter.setOnItemClickListener(this);
        tagAdapter.setOnSwapListener(this);
        tagRecyclerView.setAdapter(tagAdapter);

        //ItemTouchHelper的扩展类，默认的实现了ItemTouchHelper.Callback
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(tagAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(tagRecyclerView);

        unTagList = new ArrayList<>();
        unTagRecyclerView.addItemDecoration(new SpaceItemDecoration(12));
        FlowLayoutManager unSelFlowManager = new FlowLayoutManager();
        unTagRecyclerView.setLayoutManager(unSelFlowManager);
        unSelectTitleAdapter = new UnSelectTitleAdapter(unTagList);
        unSelectTitleAdapter.setOnItemClickListener(this);
        unSelectTitleAdapter.setOnDeleteListener(this);
        unTagRecyclerView.setAdapter(unSelectTitleAdapter);


        RecyclerView recyclerView =  rootView.findViewById(R.id.recyclerView);
        // The grid adapter is given selImageList and the nine-image limit.
        adapter = new ImagePickerAdapter(getContext(), selImageList, maxImgCount, this);
        adapter.setOnDeleteClickListener(this);
        adapter.setOnItemClickListener(this);

        recyclerView.addItemDecoration(new SpaceItemDecoration(12));
        recyclerView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);

        // Reuses the tag drag callback class for the image grid, so images can be reordered too.
        SimpleItemTouchHelperCallback imageTouchCallback = new SimpleItemTouchHelperCallback(adapter);
        mItemTouchHelper = new ItemTouchHelper(imageTouchCallback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        // On the first call videoView is still null, because onActivityCreated calls initVideo
        // after this method.
        if (videoView!=null){
            videoView.clearFocus();
        }
    }


    /**
     * 获取标签
     */
    private void getLables(String id){
        // Sends the product id as a query parameter and the stored token as a header; a failure
        // shows a toast and a server error is ignored.
        Map<String, String> params = new HashMap<String, String>();
        params.put("shopProductId", id);

        Map<String, String> headParams = new HashMap<String, String>();
        headParams.put("token", SpUtils.getString(getActivity(),"token"));

        String apiName = "shoplus-buyer/api/shareTemplate";
        String url ="https://gateway.example/" + apiName;

        NetworkUtil.Companion.getInstance().doHttpGet(url,apiName,headParams,params,new OnNetworkResponse(){

            @Override
            public void OnNetworkSuccess(@NotNull String json) {
                // Lists are filled only when the parsed response is non-null and its status is 1;
                // any other response leaves them as they were.
                shopTypeInfo = new Gson().fromJson(json,ShopTypeInfo.class);
                if (shopTypeInfo!=null&&shopTypeInfo.getStatus()==1) {
                    Log.e("shopTypeInfo1","shopTypeInfo:" + shopTypeInfo);
                    initSelectTagView();
                    setSelectTagRecyclerView();
                    setUnSelectTagRecyclerView();
                    showTvShowLabel();
                }
            }

            @Override
            public void OnNetworkFail(@NotNull String error) {
                ToastUtil.show("获取标签失败");
            }

            @Override
            public void OnNetworkServerError() {

            }
        });
    }

    /**
     * 设置已选择标签数据
     */
    private void setSelectTagRecyclerView(){
        // Keeps the server's order. For example, a list of A selected, B not, C selected gives
        // tagList A, C, and the next method gives unTagList B.
        tagList.clear();
        int originSize = shopTypeInfo.getList().size();
        for (int i =0;i<originSize;i++) {
            if (shopTypeInfo.getList().get(i).isIsselect()) {
                tagList.add(shopTypeInfo.getList().get(i));
            }
        }
        tagAdapter.notifyDataSetChanged();
    }

    /**
     * 设置未选择标签数据
     */
    private void setUnSelectTagRecyclerView(){
        // Uses the opposite test from setSelectTagRecyclerView, so each server item lands in
        // exactly one of the two lists.
        unTagList.clear();
        int originSize = shopTypeInfo.getList().size();
        for (int i =0;i<originSize;i++) {
            if (!shopTypeInfo.getList().get(i).isIsselect()) {
                unTagList.add(shopTypeInfo.getList().get(i));
            }
        }
        unSelectTitleAdapter.notifyDataSetChanged();
    }

    private void initSelectTagView() {
    }

    /**
     * Moves the tapped label from selected to unselected and clears its flag; it is added before
     * it is removed, because removal shifts later items and get(position) would then return the
     * next label.
     */
    @Override
    public void onTagItemClick(View view, int position) {
        initSelectTagView();
        tagList.get(position).setIsselect(false);
        unTagList.add(tagList.get(position));
        tagList.remove(position);
        //刷新适配器
        unSelectTitleAdapter.notifyDataSetChanged();
        tagAdapter.notifyDataSetChanged();
        showTvShowLabel();
    }

    /**
     * Tapping the entry keyed 自定义 opens MyTitleDialog instead of moving it; the new label comes
     * back through onActivityResult with REQUEST_CODE. Any other label moves to the selected list,
     * again added before removal.
     */
    @Override
    public void onUnTagItemClick(View view, int position) {
        initSelectTagView();
        if (unTagList.get(position).getKey().equals("自定义")) {
            showDialog();
        } else {
            unTagList.get(position).setIsselect(true);
            tagList.add(unTagList.get(position));
            //移除数据
            unTagList.remove(position);
            //刷新适配器
            tagAdapter.notifyDataSetChanged();
            unSelectTitleAdapter.notifyDataSetChanged();
            showTvShowLabel();
        }
    }

    /**
     * Drops an unselected label entirely, so getAllList no longer includes it and it is not posted
     * on destroy; the label text is unchanged, since it reads only tagList.
     */
    @Override
    public void onUnTagDelete(View view, int position) {
        initSelectTagView();
        unTagList.remove(position);
        unSelectTitleAdapter.setUnTagChange(unTagList);
        showTvShowLabel();
    }

    /**
     * 图片选择和拖拽以及删除操作
     */
    @Override
    public void onItemClick(View view, int position) {
        // The add tile opens a two-option chooser. Either option caps this pick at the slots left:
        // with maxImgCount 9 and 4 images selected, up to 5 may be chosen.
        if (position == IMAGE_ITEM_ADD) {

            ((ShareAndRecommendActivity)getActivity()).gioPointAction(5);
            List<String> names = new ArrayList<>();
            names.add("拍照");
            names.add("相册");
            showDialog(new SelectDialog.SelectDialogListener() {
                @Override
                @Instrumented
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    VdsAgent.onItemClick(this, parent, view, position, id);
                    switch (position) {
                        case 0: // 直接调起相机
                            //打开选择,本次允许选择的数量
                            ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size());
                            Intent intent = new Intent(getActivity(), ImageGridActivity.class);
                            // The TAKE extra set to true asks ImageGridActivity to go straight to
                            // the camera, while case 1 leaves it out and opens the album.
                            intent.putExtra("TAKE", true); // 是否是直接打开相机
                            startActivityForResult(intent, REQUEST_CODE_SELECT);
                            break;
                        case 1:
                            //打开选择,本次允许选择的数量
                            ImagePicker.getInstance().setSelectLimit(maxImgCount - selImageList.size());
                            Intent albumIntent = new Intent(getActivity(), ImageGridActivity.class);
                            startActivityForResult(albumIntent, REQUEST_CODE_SELECT);
                            break;
                    }
                }
            }, names);

        } else{
            //打开预览
            Intent intentPreview = new Intent(getActivity(), ImagePreviewActivity.class);
            int selectedCount=selImageList.size();
            ArrayList<String> selectedPaths=new ArrayList<String>();
            for (int i=0;i<selectedCount;i++){
                selectedPaths.add(selImageList.get(i).path);
            }
            intentPreview.putStringArrayListExtra("items",selectedPaths );
            intentPreview.putExtra("selected_image_position", position);
            startActivity(intentPreview);
        }
    }

    /**
     * 删除
     * @param view
     * @param position
     */
    @Override
    public void onDeleteClick(View view, int position) {
        // Out-of-range positions are ignored, but the lists below are rebuilt either way.
        if(position<selImageList.size()){
            selImageList.remove(position);
        }

        mImageUrls.clear();
        mLocalChoosedImagePaths.clear();
        mLocalImagePaths.clear();
        mBitmapSource.clear();
        for(ImageItem item:selImageList){
                if (!item.path.startsWith("http://") && !item.path.startsWith("https://")) {
                    mLocalChoosedImagePaths.add(item.path);
                } else {
                    mImageUrls.add(item.path);
                }
            }

        // The grid is refreshed only when the adapter currently holds at least one image.
        if(adapter.getImages().size() > 0)
            adapter.setImages(selImageList);
    }

    /**
     * Starts a drag with the image grid's helper, the last value assigned in initWidget.
     */
    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }


    /**
     * Called when dragging reorders the selected tags; the label text is rebuilt from the
     * adapter's list, so it follows the new order.
     */
    @Override
    public void onSwap(List<ShopTypeInfo.ListBean> list) {
        //拖动切换时数据源发生变化
        showSwapLabel(list);
    }

    /**
     * 已选标签显示
     */
    private void showSwapLabel(List<ShopTypeInfo.ListBean> list) {
        // Each label adds a leading space and its value, or its key when the value is empty: key A
        // with an empty value and key B with value b give " A b". shareImages trims the result.
        StringBuilder stringBuilder;
        int tagListSize = list.size();
        stringBuilder = new StringBuilder();
        for (int i = 0; i < tagListSize; i++) {
            //记住标签前的空格不能删，不然标签挨在一起:)
            if (TextUtils.isEmpty(list.get(i).getValue())) {
                stringBuilder.append(" " + list.get(i).getKey());
            } else {
                stringBuilder.append(" " + list.get(i).getValue());
            }
        }
        tvShowLabel.setText(stringBuilder.toString());
    }

    /**
     * 已选标签显示
     */
    private void showTvShowLabel() {
        // Same joining rule as showSwapLabel, but reads tagList.
        StringBuilder stringBuilder;
        int tagListSize = tagList.size();
        stringBuilder = new StringBuilder();
        for (int i = 0; i < tagListSize; i++) {
            if (TextUtils.isEmpty(tagList.get(i).getValue())) {
                stringBuilder.append(" " + tagList.get(i).getKey() );
            } else {
                stringBuilder.append(" " +tagList.get(i).getValue());
            }


        }
        tvShowLabel.setText(stringBuilder.toString());
    }




    @Override
    @Instrumented
    public void onClick(View view) {
        VdsAgent.onClick(this, view);
        // Each branch disables its button first so a second tap cannot start another run before
        // this one ends.
        switch (view.getId()) {
            case R.id.layout_download:
                // The button stays disabled until the scan completion re-enables it. Download only
                // handles remote URLs, so it stops (button enabled again) when there are none.
                layout_download.setEnabled(false);
                // Set before the download so the scan-completion listener knows to re-enable this
                // button and show the done message.
                mOperation = 0;
                // Emptied so the old downloaded paths do not carry over into the next run.
                mLocalImagePaths.clear();
                postShareAction(1);
                ((ShareAndRecommendActivity) getActivity()).gioPointAction(1);
                ((ShareAndRecommendActivity) getActivity()).pageGioTrack(3);
                if (mImageUrls.isEmpty()) {
                    ToastUtil.show("请选择要下载的图片");
                    layout_download.setEnabled(true);
                    return;
                }
                doDownloadImage(mImageUrls);
                break;
            case R.id.layout_share:
                // Re-enabled by showChooseFragment, or below when no image is selected.
                layout_share.setEnabled(false);
                mOperation = 1;
                ((ShareAndRecommendActivity) getActivity()).gioPointAction(2);
                ((ShareAndRecommendActivity) getActivity()).pageGioTrack(4);
                postShareAction(2);
                mLocalImagePaths.clear();
                // Sharing needs at least one image of either kind; download only counts remote
                // ones.
                if (mImageUrls.isEmpty() && mLocalChoosedImagePaths.isEmpty()) {
                    ToastUtil.show("请选择要分享的图片");
                    layout_share.setEnabled(true);
                    return;
                }
                // When only local images are picked, no download runs. They are decoded straight
                // into mBitmapSource (emptied first) and the share sheet opens at once.
                if (!mImageUrls.isEmpty()) {
                    doDownloadImage(mImageUrls);
                } else {
                    mBitmapSource.clear();
                    for (String path : mLocalChoosedImagePaths) {
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        mBitmapSource.add(bitmap);
                    }
                    showChooseFragment();
                }
                break;
            default:
                break;
        }

    }

    private void doDownloadImage(ArrayList<String> downUrls) {
        // The progress dialog is shown only while the fragment is attached and the dialog is not
        // already up; an exception from showing it is printed and the download still starts.
        try{
            if (dialog != null && !dialog.isShowing() && isAdded()) {
                dialog.show();  //加载中...
                VdsAgent.showDialog(dialog);
            }
        } catch(Exception e){
            e.printStackTrace();
        }

        mBitmapSource.clear();
        // Set before any task is submitted; the callbacks run on mHandler's thread, so the count
        // drops to zero only after every task has settled.
        mTaskCount = downUrls.size();
        Log.d("ShareLog", "下载任务数:" + mTaskCount);
        mLocalImagePaths.clear();
        for (int i = 0; i < downUrls.size(); i++) {
            Log.d("ShareLog", downUrls.get(i) + "  开始下载");
            // Target path is the image folder plus a file name built from the URL; a file already
            // there is passed to delPictureFromMedia before the new task is submitted.
            String downloadImagePath = mRootImagePath + "/" + ImageDownLoadUtil.createDldImageName(downUrls.get(i));
            File downloadImageFile = new File(downloadImagePath);
            if (downloadImageFile.exists()) {
                Log.d("ShareLog", downUrls.get(i) + "  删除");
                ImageDownLoadUtil.delPictureFromMedia(downloadImageFile);
            }

            final String filePath = downloadImagePath;
            // Success and failure both record the target path and decrement mTaskCount, so the
            // completion message is sent exactly when the last task settles, whatever the outcome.
            // The callbacks run one at a time on mHandler's thread, so the count and the path list
            // are never updated from two pool threads at once.
            Futures.addCallback(mListeningExecutorService.submit(ImageDownLoadUtil.createDownloadImageCallableTask(getActivity(), downUrls.get(i), mRootImagePath)), new FutureCallback<Object>() {

                @Override
                public void onFailure(Throwable error) {
                    mLocalImagePaths.add(filePath);
                    mTaskCount--;
                    if (mTaskCount <= 0) {
                        Log.d("ShareLog", "任务完成");
                        mHandler.sendMessage(mHandler.obtainMessage(IMAGES_DOWNLOAD_COMPLETED));
                    }
                }

                @Override
                public void onSuccess(@NullableDecl Object result) {
                    Log.d("ShareLog", result.toString() + "  下载完成");
                    mLocalImagePaths.add(filePath);
                    mTaskCount--;
                    if (mTaskCount <= 0) {
                        Log.d("ShareLog", "任务完成");
                        mHandler.sendMessage(mHandler.obtainMessage(IMAGES_DOWNLOAD_COMPLETED));
                    }
                }
            }, mHandler::post);
        }
    }

    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that constructs
     * the fragment, and download callbacks and the completion message run there.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == IMAGES_DOWNLOAD_COMPLETED) {
                // The listener decodes each path it is called with into mBitmapSource and records
                // its uri; uriList is per listener, so each completion message starts counting
                // from zero.
                ImageUtils.notePictures(MyApplication.getAppContext(), mLocalImagePaths, new MediaScannerConnection.OnScanCompletedListener() {
                    List<Uri> uriList = new ArrayList<>();
                    @Override
                    public void onScanCompleted(String path, Uri uri) {
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        mBitmapSource.add(bitmap);
                        uriList.add(uri);
                        // Finishes once the count reaches the number of remote URLs; with 3 URLs
                        // the dialog closes and the follow-up runs on the third callback.
                        if (uriList.size() >= mImageUrls.size()) {
                            try{
                                if (dialog != null && dialog.isShowing() && isAdded()) {
                                    dialog.dismiss();
                                }
                            } catch (Exception e){
                                e.printStackTrace();
                            }

                            if (mOperation == 0) {
                                layout_download.setEnabled(true);
                                ToastUtil.show(getResources().getString(R.string.image_download_complete_msg));
                            } else if (mOperation == 1) {

                                // Local picks are decoded after the downloads, so mBitmapSource
                                // holds the downloads first, matching the path order in
                                // shareImages.
                                if(!mLocalChoosedImagePaths.isEmpty()) {
                                    for(String localChooseImage : mLocalChoosedImagePaths) {
                                        Bitmap localBitmap = BitmapFactory.decodeFile(localChooseImage);
                                        mBitmapSource.add(localBitmap);
                                    }
                                }

                                Log.d("ShareLog", "分享图数量:" + mBitmapSource.size());
                                showChooseFragment();
                            }
                            // Back to idle so a later scan callback does nothing until a button
                            // sets mOperation again.
                            mOperation = -1;
                        }
                    }
                });
            }
            super.handleMessage(msg);
        }
    };

    private void showChooseFragment() {
        // Reuses the share dialog registered under the tag mShareDialog, or creates one with this
        // fragment as its listener; the share button is enabled again after it is shown.
        try {
            mShareFragment = (WXShareDiaFragment) getActivity().getSupportFragmentManager().findFragmentByTag("mShareDialog");
            if (mShareFragment == null) {
                mShareFragment = new WXShareDiaFragment();
                mShareFragment.setOnShareChooseListener(this);
            }
            mShareFragment.show(getActivity().getSupportFragmentManager(), "mShareDialog");
            layout_share.setEnabled(true);
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onChooseWX() {
        // Sends the current label text to a WeChat chat, then closes the share dialog.
        String localLablesAsString = tvShowLabel.getText().toString();
        shareImages(SendMessageToWX.Req.WXSceneSession, localLablesAsString);
        mShareFragment.dismiss();
    }

    @Override
    public void onChooseFriend() {
        // Same as onChooseWX, but for the moments timeline.
        String localLablesAsString = tvShowLabel.getText().toString();
        shareImages(SendMessageToWX.Req.WXSceneTimeline, localLablesAsString);
        mShareFragment.dismiss();
    }

    /**
     * Sends the prepared images to WeChat (scene 0 chat, 1 moments). A WeChat image message has no
     * caption, so the labels go to the clipboard for the user to paste. One image is sent as it is;
     * several are merged into one picture (the first four) under the external "share" folder,
     * which WXShareHelper.deleteTempShareImage empties after the share.
     */
    private void shareImages(int scene, String labels) {
        ClipboardManager clipboard = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
        // Trimming removes the leading space that showTvShowLabel puts before the first label.
        clipboard.setPrimaryClip(ClipData.newPlainText("labels", labels.trim()));
        ToastUtil.show("商品描述已复制到剪切板");
        // Downloaded paths come first, then local picks; for one path in total it is sent as it
        // is, with no merge.
        ArrayList<String> paths = new ArrayList<>(mLocalImagePaths);
        paths.addAll(mLocalChoosedImagePaths);
        if (paths.size() == 1) {
            WXShareHelper.shareImage2WX(scene, paths.get(0));
            return;
        }
        ImageMergeUtil.getInstance().initImage(paths, 40, 30);
        Bitmap merged = ImageMergeUtil.getInstance().mergeBitmaps();
        // When merging yields no bitmap, a toast is shown and nothing is sent.
        if (merged == null) {
            ToastUtil.show("图片处理出错，请重试");
            return;
        }
        WXShareHelper.shareImage2WX(scene, ImageUtil.saveImage(merged,
                Environment.getExternalStorageDirectory() + File.separator + "share"));
    }


    public void CommitLables(Context context,List<ShopTypeInfo.ListBean> shopLabelList){

        // The token is read from preferences each time rather than from the token field.
        final String token = SpUtils.getString(context,"token");

        Map<String, Object> params = new HashMap<String, Object>();
        // The body is a JSON object whose one key, list, holds the labels as Gson serializes them;
        // only a failure is reported to the user.
        params.put("list", shopLabelList);

        Map<String, String> headParams = new HashMap<String, String>();
        headParams.put("token", token);

        String apiName = "shoplus-buyer/api/shareTemplate";
        String url ="https://gateway.example/" + apiName;

        NetworkUtil.Companion.getInstance().doHttpPostString(url, apiName, headParams, new Gson().toJson(params), new OnNetworkResponse(){

            @Override
            public void OnNetworkSuccess(@NotNull String json) {

            }

            @Override
            public void OnNetworkFail(@NotNull String error) {
                ToastUtil.show("标签上传失败");
            }

            @Override
            public void OnNetworkServerError() {

            }
        });
    }

    /**
     * Called with remote image addresses; replaces mImageUrls with a copy of them and leaves
     * selImageList to addImageItem.
     */
    public void setDownImagesPath(ArrayList<String> downImagesPath) {
        mImageUrls.clear();
        mImageUrls.addAll(downImagesPath);

    }

    /**
     * Makes the video view non-focusable, as onResume does.
     */
    public void refreshVideoView(){
        if (videoView!=null){
            videoView.setFocusable(false);
        }
    }
    public void setShopProductId(String shopProductId) {
        this.shopProductId = shopProductId;
    }

    /**
     * Wraps each path in an ImageItem named qrCodeUrl with zero size and dimensions and appends it
     * to selImageList; the adapter and path lists are not updated here.
     */
    public void addImageItem(ArrayList<String> imagepath){
        for(int i = 0; i < imagepath.size(); i++){
            ImageItem item = new ImageItem();
            item.name = "qrCodeUrl";
            item.path = imagepath.get(i);
            item.size = 0;
            item.width = 0;
            item.height = 0;
            item.mimeType = "png";
            item.addTime = 0;
            selImageList.add(item);
        }
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Returns the live selected-label list, not a copy.
     */
    public List<ShopTypeInfo.ListBean>  getList(){
        return tagList;
    }

    /**
     * Rebuilds allList from the selected labels followed by the unselected ones, skipping the
     * entry keyed 自定义; tagList A with unTagList 自定义, B gives A, B. The result is empty when
     * tagList is null, which it is before initWidget.
     */
    public List<ShopTypeInfo.ListBean> getAllList() {
        allList = new ArrayList<>();
        if(tagList !=null){
            for(int i = 0; i < tagList.size(); i++){
                this.allList.add(tagList.get(i));
            }
            for(int i = 0; i < unTagList.size(); i++){

                if(!unTagList.get(i).getKey().equals("自定义")){
                    this.allList.add(unTagList.get(i));
                }
            }
        }
        return this.allList;
    }

    /**
     * allList must be non-null here, so getAllList must have run first, as onDestroy does.
     */
    public void clear(){
        tagList.clear();
        unTagList.clear();
        allList.clear();
    }
    @Override
    public void onDestroy() {
        // Posts all labels before clearing them; any exception is printed and reported through
        // AliyunLogHelper, and super.onDestroy still runs.
        try{
            CommitLables(MyApplication.getAppContext(),getAllList());
            clear();
        }catch (Exception e){
            e.printStackTrace();
            AliyunLogHelper.getLogInstance().asyncUploadLog(2,"PicShareFragment error:" + e.getMessage());
        }

        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Keeps the video view non-focusable each time the fragment resumes.
        if (videoView!=null){
            videoView.setFocusable(false);
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Three results are handled: picked images, a preview returning with code 1005, and the
        // custom title from MyTitleDialog with REQUEST_CODE.
        if (resultCode == ImagePicker.RESULT_CODE_ITEMS) {
            if (data != null && requestCode == REQUEST_CODE_SELECT) {
                pickedImageItems = (ArrayList<ImageItem>) data.getSerializableExtra("extra_result_items");

                //把返回的选中图片放入临时数组
                if(pickedImageItems!= null){

                    for(ImageItem item:pickedImageItems){
                        // Picked paths are also recorded as local picks, so they are shared along
                        // with any downloads.
                        mLocalChoosedImagePaths.add(item.path);
                    }

                    selImageList.addAll(pickedImageItems);
                    adapter.setImages(selImageList);
                }



            }
        } else if (resultCode == 1005) {
            //预览图片返回
            if (data != null && requestCode == REQUEST_CODE_PREVIEW) {
                // The preview's list replaces selImageList wholesale.
                pickedImageItems = (ArrayList<ImageItem>) data.getSerializableExtra("extra_image_items");

                if(pickedImageItems!= null){
                    selImageList.clear();
                    selImageList.addAll(pickedImageItems);
                    adapter.setImages(selImageList);
                }

            }
        }else if (requestCode==REQUEST_CODE){
            // Expects a non-null intent carrying a title and a myTitleDialog set by showDialog;
            // the new label has no value, so its key is what the label text shows.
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
     * The chooser is shown only while the host activity is not finishing, and is returned either
     * way.
     */
    private SelectDialog showDialog(SelectDialog.SelectDialogListener listener, List<String> names) {
        SelectDialog dialog = new SelectDialog(getActivity(), R.style.transparentFrameWindowStyle,
                listener, names);
        if (!getActivity().isFinishing()) {
            dialog.show();
            VdsAgent.showDialog(dialog);
        }
        return dialog;
    }

    /**
     * Reuses the dialog registered under the tag mytitle; only a newly created dialog gets this
     * fragment as its target with REQUEST_CODE, which routes its result to onActivityResult.
     */
    private void showDialog() {
        try {
            myTitleDialog = (MyTitleDialog) getActivity().getSupportFragmentManager().findFragmentByTag("mytitle");
            if (myTitleDialog==null){
                myTitleDialog = new MyTitleDialog();
                myTitleDialog.setTargetFragment(this,REQUEST_CODE);
            }
            myTitleDialog.show(getFragmentManager(), "mytitle");
        } catch (Exception e){
            e.printStackTrace();
        }

    }
}
