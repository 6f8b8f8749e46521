package com.quadelin.android.aliyun.oss;

import android.os.Handler;
import android.os.Looper;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.OSSClient;
import com.alibaba.sdk.android.oss.ServiceException;
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.model.PutObjectRequest;
import com.alibaba.sdk.android.oss.model.PutObjectResult;
import com.quadelin.android.MyApplication;

import java.io.File;

/**
 * 阿里云 OSS 上传 (Aliyun OSS). One shared client, set up from the STS config the seller backend
 * gives (temporary key, secret and token, bucket, endpoint host and upload folder); files go into
 * the upload folder of that bucket over HTTPS.
 */
public class AliOSSHelper {

    private static AliOSSHelper instance = null;
    private static String ossEndpoint = "";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private OSSClient ossClient;
    private String bucketName;
    private String upload;

    public static AliOSSHelper getOSSInstance() {
        if (instance == null) {
            instance = new AliOSSHelper();
        }
        return instance;
    }

    /**
     * The endpoint host of the current client, e.g. oss-cn-hongkong.aliyuncs.com; an object is at
     * &lt;bucket&gt;.&lt;endpoint&gt;/&lt;key&gt;.
     */
    public static String getOssEndpoint() {
        return ossEndpoint;
    }

    /**
     * Replaces the client with one for the given bucket, endpoint host and STS credentials.
     */
    public void setupOSSClient(String bucketName, String upload, String endPoint, String accessKeyId,
                               String accessKeySecret, String securityToken) {
        this.bucketName = bucketName;
        this.upload = upload;
        ossEndpoint = endPoint;
        ossClient = new OSSClient(MyApplication.getAppContext(), "https://" + endPoint,
                new OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken));
    }

    /**
     * Uploads the file as &lt;upload&gt;/&lt;file name&gt;. The callback is told on the main
     * thread, as its callers touch the screen.
     */
    public void postFile(File file, final OSSCompletedCallback<PutObjectRequest, PutObjectResult> callback) {
        PutObjectRequest request = new PutObjectRequest(bucketName, upload + "/" + file.getName(), file.getAbsolutePath());
        ossClient.asyncPutObject(request, new OSSCompletedCallback<PutObjectRequest, PutObjectResult>() {
            @Override
            public void onSuccess(final PutObjectRequest request, final PutObjectResult result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onSuccess(request, result);
                    }
                });
            }

            @Override
            public void onFailure(final PutObjectRequest request, final ClientException clientException,
                                  final ServiceException serviceException) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onFailure(request, clientException, serviceException);
                    }
                });
            }
        });
    }
}
