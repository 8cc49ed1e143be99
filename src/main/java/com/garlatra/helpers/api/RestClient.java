/*
 * Builds backend addresses and sends requests through android-async-http. The static methods share
 * one lazily created client that asks for JSON, and they resolve every path against the backend
 * address. loadBaseUrl must have run, or the system property must be set, before any address is
 * built. Instances own a separate client and put their own path in front of each post.
 */
package com.garlatra.helpers.api;

import android.content.Context;

import com.garlatra.R;
import com.google.gson.JsonElement;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import java.net.URI;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.entity.ContentType;
import cz.msebera.android.httpclient.entity.StringEntity;

/**
 * HTTP access to the backend through android-async-http. Every request goes to the address in the
 * "backend_url" setting: the string resource, or the Java system property of the same name.
 */
public class RestClient {

    public static final String BASE_URL_SETTING = "backend_url";
    /**
     * Thirty seconds, in milliseconds, used by the shared client and by each instance's client.
     */
    private static final int TIMEOUT_MS = 30 * 1000;

    private static String sBaseUrl;
    /**
     * Created on first use by setUpClient and then kept for the life of the process.
     */
    private static AsyncHttpClient sClient;

    private final AsyncHttpClient mClient = new AsyncHttpClient();
    private final String mPath;

    /**
     * Only the path of the given address is kept; requests go to that path on the backend.
     */
    public RestClient(String baseUrl) {
        // Only the path part is used, so the scheme and host of baseUrl play no role; the final
        // address still comes from getBaseUrl.
        String path = URI.create(baseUrl).getPath();
        mPath = path == null ? "" : path;
        mClient.setTimeout(TIMEOUT_MS);
    }

    /** @param seconds connect and response timeout */
    public void setTimeout(int seconds) {
        // Multiplies by 1000 because the client takes milliseconds, so 15 gives 15000.
        mClient.setTimeout(seconds * 1000);
    }

    public RequestHandle post(String url, RequestParams params, ResponseHandlerInterface responseHandler) {
        return mClient.post(getAbsoluteUrl(mPath + url), params, responseHandler);
    }

    /** Reads the backend address resource; called once at application start. */
    public static void loadBaseUrl(Context context) {
        sBaseUrl = context.getString(R.string.backend_url);
    }

    /**
     * Synchronized so two threads making their first request at once still create a single client;
     * every static request calls this first.
     */
    public static synchronized void setUpClient() {
        if (sClient == null) {
            sClient = new AsyncHttpClient();
            sClient.setTimeout(TIMEOUT_MS);
            sClient.addHeader("Accept", "application/json");
        }
    }

    public static String getBaseUrl() {
        String url = System.getProperty(BASE_URL_SETTING, sBaseUrl);
        // Adds a trailing slash when it is missing, so getAbsoluteUrl can append a path directly.
        return url.endsWith("/") ? url : url + "/";
    }

    public static String getAbsoluteUrl(String path) {
        // Drops one leading slash, so "users" and "/users" both give the base address followed by
        // "users".
        return getBaseUrl() + (path.startsWith("/") ? path.substring(1) : path);
    }

    public static RequestHandle get(String path, RequestParams params, ResponseHandlerInterface responseHandler) {
        setUpClient();
        return sClient.get(getAbsoluteUrl(path), params, responseHandler);
    }

    public static RequestHandle postJson(Context context, String path, Header[] headers, JsonElement body,
                                         ResponseHandlerInterface responseHandler) {
        setUpClient();
        StringEntity entity = new StringEntity(body.toString(), ContentType.APPLICATION_JSON);
        return sClient.post(context, getAbsoluteUrl(path), headers, entity, ContentType.APPLICATION_JSON.getMimeType(), responseHandler);
    }
}
