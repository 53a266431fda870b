/*
 * Links the Cocos2d-x SDKClass lifecycle hooks to the ThirdPlatform singleton. newInstance builds
 * the adapter, and init passes the context on as the game activity. Pause, resume, restart,
 * configuration, new-intent, activity-result and permission-result callbacks are forwarded
 * unchanged; the other hooks do nothing. ThirdPlatform's pause queuing and notification flushing
 * depend on onPause and onResume arriving here.
 */
package com.eldavo.thirdplatform;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

import org.cocos2dx.javascript.service.SDKClass;
import org.cocos2dx.lib.Cocos2dxActivity;

public class ThirdPlatformSDK extends SDKClass {
    public static SDKClass newInstance() {
        return new ThirdPlatformSDK();
    }

    @Override
    public void setGLSurfaceView(GLSurfaceView glSurfaceView) {
    }

    @Override
    public void init(Context context) {
        super.init(context);
        // The context must be a Cocos2dxActivity, or the cast throws ClassCastException. This call
        // must come before the lifecycle forwards below, because they use the activity it stores.
        ThirdPlatform.getInstance().init((Cocos2dxActivity)context);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        ThirdPlatform.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }

    @Override
    public void onBackPressed() {

    }

    @Override
    public void onPause() {
        // Starts queuing script callbacks and flushes pending notifications to NotificationUtil.
        ThirdPlatform.getInstance().onPause();
    }

    @Override
    public void onResume() {
        // Clears notifications and replays callbacks queued during the pause.
        ThirdPlatform.getInstance().onResume();
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onRestart() {
        ThirdPlatform.getInstance().onRestart();
    }

    @Override
    public void onStop() {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Lets ThirdPlatform close the activity if it has entered multi-window mode.
        ThirdPlatform.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onNewIntent(Intent intent) {
        ThirdPlatform.getInstance().onNewIntent(intent);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ThirdPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
