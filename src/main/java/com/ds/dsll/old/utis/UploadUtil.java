package com.ds.dsll.old.utis;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Uploads one file as the form part "file", with the token header, and waits for the answer:
 * call it off the main thread.
 */
public class UploadUtil {
    private static UploadUtil instance;
    public final OkHttpClient client = new OkHttpClient();

    public static synchronized UploadUtil getInstance() {
        if (instance == null) {
            instance = new UploadUtil();
        }
        return instance;
    }

    /** The server's answer as text. */
    public String upload(String url, File file, String token) throws IOException {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", file.getName(),
                        RequestBody.create(MediaType.parse("multipart/form-data"), file))
                .build();
        Request request = new Request.Builder().url(url).header("token", token == null ? "" : token).post(body).build();
        try (Response response = client.newCall(request).execute()) {
            return response.body() == null ? null : response.body().string();
        }
    }
}
