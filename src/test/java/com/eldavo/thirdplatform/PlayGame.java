package com.eldavo.thirdplatform;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.file.Files;
import java.nio.file.Paths;

/**
 * Starts the app under Robolectric and plays the game's JS from the file named by -Dplay: one call
 * a line, a ThirdPlatform static method and its arguments separated by |, or pause / resume.
 * Run by name (README); it is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class PlayGame {
    private static void call(String[] parts) throws Exception {
        for (Method method : ThirdPlatform.class.getMethods()) {
            if (method.getName().equals(parts[0]) && Modifier.isStatic(method.getModifiers())
                    && method.getParameterCount() == parts.length - 1) {
                Object[] args = new Object[parts.length - 1];
                for (int i = 0; i < args.length; i++) {
                    Class<?> type = method.getParameterTypes()[i];
                    args[i] = type == int.class ? Integer.valueOf(parts[i + 1])
                            : type == boolean.class ? Boolean.valueOf(parts[i + 1]) : parts[i + 1];
                }
                Object result = method.invoke(null, args);
                if (method.getReturnType() != void.class) {
                    System.out.println(parts[0] + " returned " + result);
                }
                return;
            }
        }
        System.out.println("unknown method: " + parts[0]);
    }

    @Test
    public void play() throws Exception {
        ShadowLog.stream = System.out;
        ActivityController<AppActivity> controller = Robolectric.buildActivity(AppActivity.class).setup();
        for (String line : Files.readAllLines(Paths.get(System.getProperty("play")))) {
            if (line.trim().isEmpty()) {
                continue;
            }
            System.out.println("> " + line);
            int threads = Thread.activeCount();
            if (line.equals("pause")) {
                controller.pause();
            } else if (line.equals("resume")) {
                controller.resume();
            } else {
                call(line.split("\\|", -1));
            }
            // Runs the queued work, waiting up to 5 s for threads the call started (a network request).
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                if (Thread.activeCount() <= threads) {
                    break;
                }
                Thread.sleep(100);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
