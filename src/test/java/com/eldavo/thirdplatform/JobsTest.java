/*
 * Checks the ThirdPlatform calls the game makes, each on a freshly started AppActivity. A rewarded
 * video reports its events in order. The date picker opens on the given date and emits the picked
 * one. The clipboard and links go to the system. Device facts and network state follow Build and
 * ConnectivityManager. Results are read from the scripts the bridge stub logs or from Robolectric
 * shadows.
 */
package com.eldavo.thirdplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.widget.DatePicker;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;

public class JobsTest extends HostTest {
    @Test
    public void rewardedVideoReportsAWholeViewing() {
        start();
        ThirdPlatform.showRewardVideoAd("reward_1");
        // onAndroidShow comes from the resume inside start, not from the ad, so it leads the list.
        // LifecycleTest sees the same script after each resume.
        assertEquals(Arrays.asList("cc.director.emit('onAndroidShow');",
                "cc.director.emit('onLoadRewardedVideoAd');",
                "cc.director.emit('onShowRewardedVideoAdEnter');",
                "cc.director.emit('onShowRewardedVideoAd', true);",
                "cc.director.emit('onShowRewardedVideoAdLeave');"), emitted());
    }

    @Test
    public void datePickerOpensOnTheDateAndEmitsTheChosenOne() {
        start();
        ThirdPlatform.openDatePickerDialog(2027, 2, 9);
        // Runs the queued work, so the dialog has been shown before it is looked up.
        emitted();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        DatePicker picker = dialog.getDatePicker();
        // DatePicker months are 0-based, so 2 here is March. The value passes through unchanged.
        assertEquals(Arrays.asList(2027, 2, 9), Arrays.asList(picker.getYear(), picker.getMonth(), picker.getDayOfMonth()));

        dialog.updateDate(2028, 11, 31);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // 11 is December in 0-based months, so day 31 is valid. The emitted object keeps the
        // 0-based month.
        assertTrue(emitted().contains("cc.director.emit('datePickerChanged', {year:2028,monthOfYear:11,dayOfMonth:31});"));
    }

    @Test
    public void clipboardAndLinksGoToTheSystem() {
        AppActivity activity = start().get();
        ThirdPlatform.setClipBoard("code-42");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("code-42", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        ThirdPlatform.openURL("https://example.com/game");
        // Takes the intent that openURL started from this activity.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse("https://example.com/game"), intent.getData());
    }

    @Test
    public void deviceFactsAndNetworkState() {
        AppActivity activity = start().get();
        // These Build values are set after the activity has started, and the getters are expected
        // to reflect them.
        ShadowBuild.setModel("Pixel 9");
        ShadowBuild.setBrand("google");
        ShadowBuild.setVersionRelease("15");
        assertEquals(Arrays.asList("15", "Pixel 9", "google"), Arrays.asList(ThirdPlatform.getSystemVersion(),
                ThirdPlatform.getDeviceModel(), ThirdPlatform.getDeviceBrand()));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertTrue(ThirdPlatform.isNetworkConnected());
        // A missing active network must read as not connected.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(ThirdPlatform.isNetworkConnected());
    }
}
