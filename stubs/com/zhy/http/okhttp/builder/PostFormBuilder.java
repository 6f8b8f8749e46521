// Replacement for OkHttpUtils (com.zhy:okhttputils, not served by Maven Central): a POST of form
// fields, sent as multipart/form-data when files are added and url-encoded otherwise.
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;

public class PostFormBuilder extends OkHttpRequestBuilder<PostFormBuilder> {
    private final List<FileInput> files = new ArrayList<>();

    public PostFormBuilder addFile(String name, String filename, File file) {
        files.add(new FileInput(name, filename, file));
        return this;
    }

    public PostFormBuilder params(Map<String, String> params) {
        this.params = params;
        return this;
    }

    @Override
    public RequestCall build() {
        RequestBody body;
        if (files.isEmpty()) {
            FormBody.Builder formBuilder = new FormBody.Builder();
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    formBuilder.add(param.getKey(), param.getValue());
                }
            }
            body = formBuilder.build();
        } else {
            MultipartBody.Builder multipartBuilder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            if (params != null) {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    multipartBuilder.addFormDataPart(param.getKey(), param.getValue());
                }
            }
            for (FileInput input : files) {
                // The part's type is guessed from the file name, as the library does.
                String contentType = URLConnection.getFileNameMap().getContentTypeFor(input.filename);
                if (contentType == null) {
                    contentType = "application/octet-stream";
                }
                multipartBuilder.addFormDataPart(input.name, input.filename,
                        RequestBody.create(MediaType.parse(contentType), input.file));
            }
            body = multipartBuilder.build();
        }
        // Both kinds of body are posted as built, so no upload progress reaches the callback's
        // inProgress, unlike the library, which wraps a form body to report how much of it has
        // been sent.
        return new RequestCall(requestBuilder(url).post(body).build());
    }

    private static class FileInput {
        final String name;
        final String filename;
        final File file;

        FileInput(String name, String filename, File file) {
            this.name = name;
            this.filename = filename;
            this.file = file;
        }
    }
}
