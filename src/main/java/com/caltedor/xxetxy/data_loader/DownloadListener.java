package com.caltedor.xxetxy.data_loader;

/**
 * Generic listener for parsing/downloading data
 */
public interface DownloadListener {

    /**
     * Called from the background thread, not the main thread.
     */
    void onCancel();

    /**
     * False if the JSON request or any single image download failed.
     */
    void onComplete(boolean isSuccess);
}
