/*
 * Holds one public string field, fileSize, and has no behaviour of its own.
 */
package com.garlatra.helpers.asynComplete;

public class AsyncWebRequestObject {
    public String fileSize;
}
