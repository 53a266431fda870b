/*
 * Tests how ThirdPlatform follows the host's lifecycle. Starting the activity also starts
 * AlarmService. Callbacks made while paused are held back and replayed after the show event on
 * resume. The storage permission is requested only while it is not granted. The activity finishes
 * itself in multi-window mode.
 */
package com.eldavo.thirdplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.pm.PackageInfo;
import android.content.res.Configuration;
import android.os.Build;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

public class LifecycleTest extends HostTest {
    private static final String SHOW = "cc.director.emit('onAndroidShow');";

    @Test
    public void startPauseAndResumeReplaysHeldCallbacks() {
        ActivityController<AppActivity> controller = start();
        Application app = RuntimeEnvironment.getApplication();
        // start alone has already started AlarmService, before any notification was pushed.
        assertEquals(AlarmService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        controller.pause();
        ThirdPlatform.showRewardVideoAd("reward_1");
        // While paused, only show and hide have been emitted; the ad's events are held back.
        assertEquals(Arrays.asList(SHOW, "cc.director.emit('onAndroidHide');"), emitted());

        controller.resume();
        // Resume emits a second show, then the held ad events in their original order.
        assertEquals(Arrays.asList(SHOW, "cc.director.emit('onAndroidHide');", SHOW,
                "cc.director.emit('onLoadRewardedVideoAd');",
                "cc.director.emit('onShowRewardedVideoAdEnter');",
                "cc.director.emit('onShowRewardedVideoAd', true);",
                "cc.director.emit('onShowRewardedVideoAdLeave');"), emitted());
    }

    @Test
    public void storagePermissionIsAskedOnlyWhenNotGranted() {
        AppActivity activity = start().get();
        // The first start requests WRITE_EXTERNAL_STORAGE because it has not been granted.
        assertTrue(Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions)
                .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        int sdk = Build.VERSION.SDK_INT;
        // Forces SDK_INT to M, the first level with runtime permissions, to check the request
        // happens there too. The finally restores the real value so later tests are unaffected.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", Build.VERSION_CODES.M);
        try {
            assertTrue(Arrays.asList(shadowOf(start().get()).getLastRequestedPermission().requestedPermissions)
                    .contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        }

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Once the permission is granted, a new activity requests nothing.
        // getLastRequestedPermission is kept per activity, so null means this one never asked.
        assertNull(shadowOf(start().get()).getLastRequestedPermission());
    }

    @Test
    public void multiWindowModeFinishesTheActivity() {
        ActivityController<AppActivity> started = Robolectric.buildActivity(AppActivity.class);
        // Multi-window mode is set before setup, so the activity finishes during setup.
        shadowOf(started.get()).setInMultiWindowMode(true);
        assertTrue(started.setup().get().isFinishing());

        ActivityController<AppActivity> controller = start();
        assertFalse(controller.get().isFinishing());
        shadowOf(controller.get()).setInMultiWindowMode(true);
        // An activity already running also finishes once a configuration change arrives while it
        // is in multi-window mode.
        controller.configurationChange(new Configuration(controller.get().getResources().getConfiguration()));
        assertTrue(controller.get().isFinishing());

        PackageInfo systemUi = new PackageInfo();
        systemUi.packageName = "com.android.systemui";
        // Even with a com.android.systemui package installed, multi-window mode still finishes the
        // activity.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(systemUi);
        started = Robolectric.buildActivity(AppActivity.class);
        shadowOf(started.get()).setInMultiWindowMode(true);
        assertTrue(started.setup().get().isFinishing());
    }
}
