/*
 * Logs every backend response, successes at debug level and failures as warnings with the body and
 * exception, tagged with the request's URI; subclasses add their own handling on top of this
 * logging.
 */
package com.garlatra.helpers.api;

import android.util.Log;

import com.loopj.android.http.TextHttpResponseHandler;

import cz.msebera.android.httpclient.Header;

/**
 * Handler for the backend's JSON answers, handed to callers as UTF-8 text. Subclasses override
 * both callbacks and call super.
 */
public class JsonTextHttpResponseHandler extends TextHttpResponseHandler {

    private static final String TAG = JsonTextHttpResponseHandler.class.getSimpleName();

    public JsonTextHttpResponseHandler() {
        // Response bodies are decoded with the library's default charset.
        super(DEFAULT_CHARSET);
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, String responseString) {
        Log.d(TAG, "Success " + statusCode + " from " + getRequestURI());
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
        // The throwable is handed to the log call so its stack trace is printed with the message.
        Log.w(TAG, "Failure " + statusCode + " from " + getRequestURI() + ": " + responseString, throwable);
    }
}
