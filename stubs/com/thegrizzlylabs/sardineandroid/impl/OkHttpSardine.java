/*
 * Stand-in for sardine-android (com.thegrizzlylabs.sardineandroid), a WebDAV client not served by
 * any registry: the Sardine calls this project makes, done over OkHttp 3 (GET, HEAD, MKCOL, PUT),
 * with Basic credentials on every request once setCredentials was called.
 */
package com.thegrizzlylabs.sardineandroid.impl;

import com.thegrizzlylabs.sardineandroid.Sardine;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import okhttp3.Credentials;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * Each call builds its request through request(), which adds the stored Authorization header once
 * credentials are set, and runs it synchronously with OkHttp on the calling thread. Any answer
 * other than 2xx becomes an IOException from failure(), except a 404 from exists.
 */
public class OkHttpSardine implements Sardine {

    private final OkHttpClient client;
    private String authorization;

    public OkHttpSardine() {
        this.client = new OkHttpClient();
    }

    @Override
    public void setCredentials(String username, String password) {
        authorization = Credentials.basic(username == null ? "" : username,
                password == null ? "" : password, StandardCharsets.UTF_8);
    }

    private Request.Builder request(String url) {
        Request.Builder builder = new Request.Builder().url(url);
        if (authorization != null) builder.header("Authorization", authorization);
        return builder;
    }

    private static IOException failure(Response response) {
        return new IOException("Unexpected response (" + response.code() + " " + response.message() + ") for "
                + response.request().method() + " " + response.request().url());
    }

    @Override
    public InputStream get(String url) throws IOException {
        Response response = client.newCall(request(url).get().build()).execute();
        ResponseBody body = response.body();
        if (!response.isSuccessful() || body == null) {
            response.close();
            throw failure(response);
        }
        return body.byteStream();
    }

    @Override
    public boolean exists(String url) throws IOException {
        try (Response response = client.newCall(request(url).head().build()).execute()) {
            if (response.isSuccessful()) return true;
            if (response.code() == 404) return false;
            throw failure(response);
        }
    }

    @Override
    public void createDirectory(String url) throws IOException {
        execute(request(url).method("MKCOL", null).build());
    }

    @Override
    public void put(String url, byte[] data) throws IOException {
        execute(request(url).put(RequestBody.create(null, data)).build());
    }

    @Override
    public void put(String url, File localFile, String contentType) throws IOException {
        MediaType type = contentType == null || contentType.isEmpty() ? null : MediaType.parse(contentType);
        execute(request(url).put(RequestBody.create(type, localFile)).build());
    }

    private void execute(Request request) throws IOException {
        try (Response response = client.newCall(request).execute()) {
            if (!response.isSuccessful()) throw failure(response);
        }
    }
}
