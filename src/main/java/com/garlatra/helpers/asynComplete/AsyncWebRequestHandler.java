package com.garlatra.helpers.asynComplete;

/**
 * Base handler whose onComplete is meant to be overridden by the caller.
 */
public class AsyncWebRequestHandler {

    /**
     * This method is executed asynchronously on complete after a web request object is executed and returns. It is implemented by the calling class.
     *
     * @param asyncWebRequestObject The inner web request object
     */
    public void onComplete(AsyncWebRequestObject asyncWebRequestObject) {
        // This only trips when assertions are enabled; otherwise the base version does nothing.
        assert false;
    }
}
