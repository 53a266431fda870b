/*
 * Shared base for the Robolectric tests. start builds AppActivity through setup to the resumed
 * state. emitted first runs the tasks queued on the main looper, where the stub's runOnGLThread
 * posts them. It then returns, in order, every script the bridge stub has logged so far in the
 * test.
 */
package com.eldavo.thirdplatform;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.javascript.AppActivity;
import org.cocos2dx.lib.Cocos2dxJavascriptJavaBridge;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/** Starts the host stand-in as the Cocos app would, and reads what reached the game's JS. */
@RunWith(RobolectricTestRunner.class)
public abstract class HostTest {
    static ActivityController<AppActivity> start() {
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    static List<String> emitted() {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> scripts = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Cocos2dxJavascriptJavaBridge.TAG)) {
            scripts.add(item.msg);
        }
        return scripts;
    }
}
