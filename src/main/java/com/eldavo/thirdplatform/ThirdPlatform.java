/*
 * A single shared bridge between the Cocos2d-x JavaScript game and Android. Script calls its
 * static methods, which forward to instance methods on the singleton, and results go back as
 * cc.director.emit strings evaluated on the GL thread. init must run first: it stores the activity
 * and creates mHandler, which runOnUIThread and the date picker post to. While the activity is
 * paused, events sent through _addCallback wait in a queue that onResume replays in order.
 * Notification requests collect in mNotifyObjectMap by tag and are handed to NotificationUtil when
 * the activity pauses, then cleared on resume.
 */
package com.eldavo.thirdplatform;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.Toast;

import com.eldavo.clicker.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.json.JSONException;
import org.json.JSONObject;

public class ThirdPlatform {
    /**
     * Created lazily by the first getInstance call and kept for the life of the process.
     */
    private static ThirdPlatform mInst = null;
    /**
     * Set false before the reward callback and true after it in _showRewardVideoAd.
     */
    private boolean isReward = false;
    private ImageView mSplashImage = null;
    private Cocos2dxActivity mActivity = null;
    private Handler mHandler = null;
    /**
     * Holds GL-thread callbacks raised while paused; onResume runs them in insertion order and
     * then empties it.
     */
    private Queue<Runnable> mCallbackQueue = new LinkedList<Runnable>();
    /**
     * Written by onPause and onResume; _addCallback reads it to choose between queuing and running
     * now.
     */
    private boolean mIsPaused = false;

    /**
     * Pending notifications keyed by tag. A second push with the same tag replaces the first.
     */
    Map<String, NotifyObject> mNotifyObjectMap = new HashMap<String, NotifyObject>();
    /**
     * Supplies the next notification id; reset to 0 after each flush, so ids restart from 0 in
     * every batch.
     */
    Integer mNotifyObjectCount = 0;

    /**
     * Request code passed to requestPermissions; Android hands it back to
     * onRequestPermissionsResult.
     */
    private static final int REQUEST_EXTERNAL_STORAGE = 1;
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };
    /**
     * Checks if the app has permission to write to device storage
     *
     * If the app does not has permission then the user will be prompted to grant permissions
     *
     */
    public void verifyStoragePermissions() {
        // Storage permission is only checked and requested on API 23 and above.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
            try {
                // Check if we have write permission
                int permission = ActivityCompat.checkSelfPermission(mActivity, Manifest.permission.WRITE_EXTERNAL_STORAGE);

                // Only WRITE_EXTERNAL_STORAGE is checked, but both storage permissions are
                // requested together.
                if (permission != PackageManager.PERMISSION_GRANTED) {
                    // We don't have permission so prompt the user
                    ActivityCompat.requestPermissions(
                            mActivity,
                            PERMISSIONS_STORAGE,
                            REQUEST_EXTERNAL_STORAGE
                    );
                }
            } catch (Exception e) {
                // A failure in the check or the request is only printed; init continues.
                e.printStackTrace();
            }
        }
    }

    /**
     * Every GL-thread event built here goes through this gate. When paused, the runnable waits for
     * onResume; otherwise it is queued on the GL thread right away.
     */
    private void _addCallback(Runnable callback) {
        if (mIsPaused) {
            mCallbackQueue.add(callback);
        }
        else {
            mActivity.runOnGLThread(callback);
        }
    }

    /**
     * Takes no lock, so the first caller on any thread creates the instance.
     */
    public static ThirdPlatform getInstance() {
        if (mInst == null) {
            mInst = new ThirdPlatform();
        }
        return mInst;
    }

    public static void openURL(String url) {
        ThirdPlatform.getInstance()._openURL(url);
    }

    public static void buyProduct(String productId) {
        ThirdPlatform.getInstance()._buyProduct(productId);
    }

    public static boolean isProductReady() {
        return ThirdPlatform.getInstance()._isProductReady();
    }

    public static String getProductPriceText(String productId) {
        return ThirdPlatform.getInstance()._getProductPriceText(productId);
    }

    /**
     * The ad methods below post their work to mHandler, so they must not be called before init has
     * created it.
     */
    public static void preShowRewardVideoAd(final String adname) {
        final ThirdPlatform platform = ThirdPlatform.getInstance();
        platform.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                platform._preShowRewardVideoAd(adname);
            }
        });
    }

    public static void showRewardVideoAd(final String adname) {
        final ThirdPlatform platform = ThirdPlatform.getInstance();
        platform.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                platform._showRewardVideoAd(adname);
            }
        });

    }

    public static void showBannerAd(final String adname) {
        final ThirdPlatform platform = ThirdPlatform.getInstance();
        platform.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                platform._showBannerAd(adname);
            }
        });
    }

    public static void hideBannerAd(final String adname) {
        final ThirdPlatform platform = ThirdPlatform.getInstance();
        platform.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                platform._hideBannerAd(adname);
            }
        });
    }

    public static void fetchNetworkTime() {
        final ThirdPlatform platform = ThirdPlatform.getInstance();
        platform.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                platform._fetchNetworkTime();
            }
        });
    }

    /**
     * Emits the fetched time through _addCallback, so a result that arrives while paused is
     * delivered only after resume.
     */
    private void _fetchNetworkTime() {
        Log.i("jswrapper", "fetchNetworkTime");
        FetchNetworkTimeRequest request = new FetchNetworkTimeRequest();
        request.init(mActivity, new FetchNetworkTimeRequest.Listener() {
            @Override
            public void onComplete(final long time) {
                Log.i("jswrapper", "fetchNetworkTime complete");
                _addCallback(new Runnable() {
                    @Override
                    public void run() {
                        // %d prints the long unchanged; for example, a time of 1700000000000
                        // becomes cc.director.emit('onNetworkTimeChanged', 1700000000000).
                        Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.director.emit('onNetworkTimeChanged', %d)", time));
                    }
                });
            }
        });
        request.start();
    }

    public static void start() {
        ThirdPlatform.getInstance()._start();
    }

    public static void eventWithParam(String themeName, String jsonParam, String userID) {
        ThirdPlatform.getInstance()._eventWithParam(themeName, jsonParam, userID);
    }

    public static void eventValueWithParam(String key, String jsonParam, int value, String userID) {
        ThirdPlatform.getInstance()._eventValueWithParam(key, jsonParam, value, userID);
    }

    public static void event(String themeName, String userID) {
        ThirdPlatform.getInstance()._event(themeName, userID);
    }

    public static void eventValue(String themeName, int value, String userID) {
        ThirdPlatform.getInstance()._eventValue(themeName, value, userID);
    }

    public static boolean isNetworkConnected() {
        return ThirdPlatform.getInstance()._isNetworkConnected();
    }

    public static String getSystemVersion() {
        return android.os.Build.VERSION.RELEASE;
    }

    public static String getDeviceModel() {
        return android.os.Build.MODEL;
    }

    public static String getDeviceBrand() {
        return android.os.Build.BRAND;
    }

    // Closes the activity when it runs in multi-window mode; returns false in that case.
    private boolean forbidMultiWindow() {
        // Multi-window mode exists only from API 24, so older devices always pass.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            return true;
        }

        if (!mActivity.isInMultiWindowMode()) {
            return true;
        }

        try {
            // Borrows the system UI's own "cannot dock" text for the toast. If that package or its
            // text is missing, the error is logged and the activity still finishes.
            Context systemUiContext = mActivity.createPackageContext("com.android.systemui", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            @SuppressLint("DiscouragedApi")
            int textId = systemUiContext.getResources().getIdentifier("dock_non_resizeble_failed_to_dock_text", "string", systemUiContext.getPackageName());
            String text = systemUiContext.getResources().getString(textId);
            Toast.makeText(mActivity, text, Toast.LENGTH_SHORT).show();
        } catch (PackageManager.NameNotFoundException | Resources.NotFoundException e) {
            Log.e("jswrapper", "[onCreate] NameNotFoundException ", e);
        }
        mActivity.finish();

        // false tells init to stop before any further setup.
        return false;
    }

    /**
     * The dialog is built inside a runnable posted to mHandler, so it needs init to have run. The
     * month is used as given by DatePickerDialog, which counts months from 0.
     */
    public void _openDatePickerDialog(final int year, final int month, final int day) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                DatePickerDialog dialog = new DatePickerDialog(mActivity, DatePickerDialog.THEME_HOLO_LIGHT,
                        new DatePickerDialog.OnDateSetListener() {
                            public void onDateSet(DatePicker view, final int y, final int m, final int d) {
                                mActivity.runOnGLThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        // Sent straight to the GL thread rather than through
                                        // _addCallback, so this event is never queued while
                                        // paused. Because months start at 0, picking March emits
                                        // monthOfYear:2.
                                        Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.director.emit('datePickerChanged', {year:%d,monthOfYear:%d,dayOfMonth:%d});", y, m, d));
                                    }
                                });
                            }
                        }, year, month, day);
                dialog.show();
            }
        });
    }

    public static void openDatePickerDialog(final int y, final int m, final int d) {
        ThirdPlatform.getInstance()._openDatePickerDialog(y, m, d);
    }

    public static void setClipBoard(final String text) {
        ThirdPlatform.getInstance()._setClipBoard(text);
    }

    /**
     * Any exception from the clipboard service is swallowed; the caller gets no signal.
     */
    private void _setClipBoard(final String text) {
        try {
            ClipboardManager clipboard = (ClipboardManager) mActivity.getSystemService(Context.CLIPBOARD_SERVICE);
            // "Label" is only the clip's description; the copied content is text.
            ClipData clip = ClipData.newPlainText("Label", text);
            clipboard.setPrimaryClip(clip);
        } catch (Exception e) {
        }
    }

    public static String getGAID() {
        return ThirdPlatform.getInstance()._getGAID();
    }

    private String _getGAID() {
        return "";
    }

    public static void pushNotification(String tag, String title, String content, String time, boolean isLoop) {
        ThirdPlatform.getInstance()._pushNotification(tag, title, content, time, isLoop);
    }

    /**
     * time must match "yyyy-MM-dd HH:mm:ss" and is read in the device's default time zone. Text
     * that does not parse leaves date null, and the request is dropped without a message.
     */
    private void _pushNotification(String tag, String title, String content, String time, boolean isLoop) {
        @SuppressLint("SimpleDateFormat") SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = null;
        try {
            date = sdf.parse(time);
        } catch (final ParseException e) {
        }
        if (null == date) {
            return;
        }
        NotifyObject o = new NotifyObject();
        // Milliseconds since the epoch for the parsed local time.
        o.firstTime = date.getTime();
        // The post-increment gives the first notification in a batch id 0, the next 1, and so on.
        o.id  = mNotifyObjectCount++;
        o.title = title;
        o.content = content;
        // Stores the runtime class of the current activity, not the instance.
        o.activityClass = mActivity.getClass();
        o.icon = R.mipmap.ic_launcher;
        o.loop = isLoop;
        Log.i("NotificationUtil", "_pushNotification " + tag + " " + o.title + " " + o.firstTime);

        // Nothing is scheduled here; the map is flushed only when the activity pauses.
        mNotifyObjectMap.put(tag, o);
    }

    /**
     * Runs on the GL thread from onPause. It passes the whole map to NotificationUtil, then clears
     * the map and resets the id counter so the next batch starts empty.
     */
    private void _pushNotifications() {
        NotificationUtil.notifyByAlarm(mActivity.getApplicationContext(), mNotifyObjectMap);

        mNotifyObjectMap.clear();
        mNotifyObjectCount = 0;
    }

    private void _clearNotifications() {
        NotificationUtil.clearAllNotifyMsg(mActivity.getApplicationContext());
    }

    public static void setLevel(int level) {
        ThirdPlatform.getInstance()._setLevel(level);
    }

    /**
     * Order matters here. The activity must be stored before forbidMultiWindow uses it, and an
     * early return leaves mHandler unset. The alarm service is stopped and then started again, and
     * pending notifications are cleared before the handler is created.
     */
    public void init(Cocos2dxActivity activity) {
        mActivity = activity;

        if (!forbidMultiWindow()) {
        	return;
        }

        verifyStoragePermissions();

        Intent i = new Intent(mActivity, AlarmService.class);
        // Stopping first makes the following start a fresh start of AlarmService rather than a
        // repeat call on a running one.
        mActivity.getApplication().stopService(i);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // From API 26, a background-capable start needs startForegroundService, and the
            // service must then call startForeground soon after or the system stops it.
            mActivity.getApplication().startForegroundService(i);
        }
        else {
            mActivity.getApplication().startService(i);
        }
        _clearNotifications();

        // Bound to the looper of the thread that calls init; runOnUIThread and the date picker
        // post here.
        mHandler = new Handler();

        showSplashScreen();
    }

    private void showSplashScreen() {
    }

    private void hideSplashScreen() {
    }

    public static void buySubscribeProduct(String key) {
        ThirdPlatform.getInstance()._buySubscribeProduct(key);
    }

    public static void listenTransactionCompleted() {
        ThirdPlatform.getInstance()._listenTransactionCompleted();
    }

    private void _listenTransactionCompleted() {
    }

    public static void restoreCompletedTransactions() {
        ThirdPlatform.getInstance()._restoreCompletedTransactions();
    }

    private void _restoreCompletedTransactions() {
    }

    public static void saveCloudStorage(String key, String data) {
        ThirdPlatform.getInstance()._saveCloudStorage(key, data);
    }

    private void _saveCloudStorage(String key, String data) {
    }

    public static void loadCloudStorage(String userId) {
        ThirdPlatform.getInstance()._loadCloudStorage(userId);
    }

    private void _loadCloudStorage(String userId) {
    }

    /**
     * The flag is set first, so callbacks raised from now on are queued. The hide event and the
     * notification flush both run on the GL thread.
     */
    public void onPause() {
        mIsPaused = true;
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.director.emit('onAndroidHide');"));
                _pushNotifications();
            }
        });
    }

    /**
     * The show event and the notification clear are queued on the GL thread before the replayed
     * callbacks. Script therefore sees onAndroidShow before any event held during the pause.
     */
    public void onResume() {
        mIsPaused = false;
        mActivity.runOnGLThread(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.director.emit('onAndroidShow');"));
                _clearNotifications();
            }
        });
        for (Runnable callback : mCallbackQueue) {
            mActivity.runOnGLThread(callback);
        }
        // Emptied after replay so no callback runs twice.
        mCallbackQueue.clear();
    }

    public void onRestart() {}

    /**
     * If the change puts the activity into multi-window mode, forbidMultiWindow finishes it.
     */
    public void onConfigurationChanged(Configuration newConfig) {
        forbidMultiWindow();
    }

    public void onNewIntent(Intent intent) {}

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    /**
     * Each rewarded-video event below goes through _addCallback, so the events keep their order
     * across a pause.
     */
    public void onRewardedVideoAdReward() {
        _addCallback(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.director.emit('onShowRewardedVideoAd', true);"));
            }
        });
    }

    public void onRewardedVideoAdLeave() {
        _addCallback(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.director.emit('onShowRewardedVideoAdLeave');"));
            }
        });
    }

    public void onRewardedVideoAdEnter() {
        _addCallback(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.director.emit('onShowRewardedVideoAdEnter');"));
            }
        });
    }

    public void onRewardedVideoAdError(int code) {
        _addCallback(new Runnable() {
            @Override
            public void run() {
                // The error code is written into the script as a plain decimal integer.
                Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.director.emit('onShowRewardedVideoAdError', %d);", code));
            }
        });
    }

    public void onRewardedVideoAdLoaded() {
        _addCallback(new Runnable() {
            @Override
            public void run() {
                Cocos2dxJavascriptJavaBridge.evalString(String.format("cc.director.emit('onLoadRewardedVideoAd');"));
            }
        });
    }

    /**
     * Returns false when there is no active network, and otherwise returns whether that network is
     * connected.
     */
    public boolean _isNetworkConnected() {
        ConnectivityManager cm = (ConnectivityManager) mActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = cm.getActiveNetworkInfo();
        if (null != networkInfo) {
            return networkInfo.isConnected();
        }
        return false;
    }

    /**
     * Each key's value is read with getString, which turns non-string values into text; for
     * example, {"lv":3} stores "3". Malformed jsonParam throws JSONException, which is swallowed.
     */
    private void _eventWithParam(String themeName, String jsonParam, String userID) {
        try {
            JSONObject jsonObject = new JSONObject(jsonParam);
            Map<String, Object> eventValue = new HashMap<String, Object>();
            Map<String, Object> json = new HashMap<String, Object>();
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext())
            {
                String jsonKey = iterator.next();
                String jsonValue = jsonObject.getString(jsonKey);
                eventValue.put(jsonKey, jsonValue);
                json.put(jsonKey, jsonValue);
            }
        }
        catch (JSONException e){
        }
    }

    /**
     * Same key-by-key copy as _eventWithParam, with a Bundle also filled; the value and userID
     * arguments are not read.
     */
    private void _eventValueWithParam(String key, String jsonParam, int value, String userID) {
        try {
            JSONObject jsonObject = new JSONObject(jsonParam);
            android.os.Bundle param = new Bundle();
            Map<String, Object> eventValue = new HashMap<String, Object>();
            Map<String, Object> json = new HashMap<String, Object>();
            Iterator<String> iterator = jsonObject.keys();
            while (iterator.hasNext())
            {
                String jsonKey = iterator.next();
                String jsonValue = jsonObject.getString(jsonKey);
                param.putString(jsonKey, jsonValue);
                eventValue.put(jsonKey, jsonValue);
                json.put(jsonKey, jsonValue);
            }
        }
        catch (JSONException e){
        }
    }

    private void _event(String themeName, String userID) {
    }

    private void _eventValue(String themeName, int value, String userID) {
    }

    // No ad network is attached: report a complete rewarded video flow right away.
    private void _showRewardVideoAd(String adname) {
        Log.i("jswrapper", "_showRewardVideoAd." + adname);
        isReward = false;
        // Script receives, in this order: onLoadRewardedVideoAd, onShowRewardedVideoAdEnter,
        // onShowRewardedVideoAd with true, then onShowRewardedVideoAdLeave.
        onRewardedVideoAdLoaded();
        onRewardedVideoAdEnter();
        onRewardedVideoAdReward();
        isReward = true;
        onRewardedVideoAdLeave();
    }

    private void _preShowRewardVideoAd(String adname) {
        Log.i("jswrapper", "_preShowRewardVideoAd." + adname);
    }

    private void _showBannerAd(String adname) {
        Log.i("jswrapper", "_showBannerAd." + adname);
    }
    
    private void _hideBannerAd(String adname) {
        Log.i("jswrapper", "_hideBannerAd." + adname);
    }

    private void _start() {
        hideSplashScreen();
    }
    
    private boolean _isProductReady() {
        return false;
    }
    
    private String _getProductPriceText(String productId) {
        return "";
    }

    /**
     * Uri.parse does not validate the text. If no installed app handles the VIEW intent,
     * startActivity throws ActivityNotFoundException.
     */
    private void _openURL(String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        mActivity.startActivity(intent);
    }

    private void _buyProduct(String productid) {
        Log.i("jswrapper", "_buyProduct." + productid);
    }

    private void _buySubscribeProduct(String productid) {
        Log.i("jswrapper", "_buySubscribeProduct." + productid);
    }

    private void _setLevel(int level) {
    }

    /**
     * Fails with NullPointerException if init has not created mHandler.
     */
    private void runOnUIThread(Runnable r) {
        mHandler.post(r);
    }
}
