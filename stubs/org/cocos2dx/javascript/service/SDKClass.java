package org.cocos2dx.javascript.service;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.opengl.GLSurfaceView;
import android.os.Bundle;

/**
 * Stand-in for the Cocos app's plug-in base class, which no registry serves: init keeps the
 * context, the lifecycle methods do nothing until a plug-in overrides them.
 */
public class SDKClass {
    private Context mContext = null;

    public void init(Context context) {
        mContext = context;
    }

    public void setGLSurfaceView(GLSurfaceView view) {}

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    public void onRestoreInstanceState(Bundle savedInstanceState) {}

    public void onSaveInstanceState(Bundle outState) {}

    public void onBackPressed() {}

    public void onPause() {}

    public void onResume() {}

    public void onStart() {}

    public void onRestart() {}

    public void onStop() {}

    public void onDestroy() {}

    public void onConfigurationChanged(Configuration newConfig) {}

    public void onNewIntent(Intent intent) {}

    public void onActivityResult(int requestCode, int resultCode, Intent data) {}
}
