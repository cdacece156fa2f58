package com.ralnoria.ssl;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * Image downloader handed to Universal Image Loader: fetches the images from the image server
 * over http or https (HttpURLConnection with the platform's trusted certificates), with the
 * connect and read timeouts given.
 */
public class SecureImageDownloader extends BaseImageDownloader {

    public SecureImageDownloader(Context context, int connectTimeoutMs, int readTimeoutMs) {
        super(context, connectTimeoutMs, readTimeoutMs);
    }
}
