package com.garlatra.handlers;

/**
 * Base callback: success does nothing, and an error only prints the stack trace.
 */
public class AsyncDatabaseResponseHandler {
    /**
     * Override this method to handle a successful response.
     */
    public void onSuccess() {}

    /**
     * Override this method to handle a response upon an error.
     *
     * @param exception   the exception encountered during the request
     */
    public void onError(Exception exception) {
        exception.printStackTrace();
    }


}
