package com.eldavo.thirdplatform;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Asks the time server named by the manifest's network_time_url meta-data for the current time:
 * the Date header of its answer, in ms since 1970. Nothing is reported when that fails.
 */
class FetchNetworkTimeRequest {
    private static final String TAG = "FetchNetworkTimeRequest";

    interface Listener {
        void onComplete(long time);
    }

    private String mUrl = null;
    private Listener mListener = null;

    public void init(Context context, Listener listener) {
        mListener = listener;
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            if (metaData != null) {
                mUrl = metaData.getString("network_time_url");
            }
        } catch (PackageManager.NameNotFoundException e) {
            Log.e(TAG, "init", e);
        }
    }

    // Android forbids network I/O on the UI thread, so the request runs on a thread of its own.
    public void start() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(mUrl).openConnection();
                    connection.setConnectTimeout(5000);
                    connection.setReadTimeout(5000);
                    // getDate alone would hide a failed connection as a missing header.
                    connection.connect();
                    long time = connection.getDate();
                    connection.disconnect();
                    if (time == 0) {
                        Log.e(TAG, "no Date header from " + mUrl);
                        return;
                    }
                    mListener.onComplete(time);
                } catch (IOException e) {
                    Log.e(TAG, "can't reach " + mUrl, e);
                }
            }
        }).start();
    }
}
