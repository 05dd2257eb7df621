package com.sec.usbsettings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import java.util.List;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowSystemProperties;

/**
 * The start: does the phone's part in Robolectric. It sets the device properties that the app reads
 * while it starts, dials *#0808#, builds the activity that the receiver starts and prints what its
 * screen shows. Not a test: run it as README.md says (JUnit is only how Robolectric is entered).
 */
@RunWith(RobolectricTestRunner.class)
public class Phone {
    public static void main(String[] args) {
        Result result = new JUnitCore().run(Phone.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() {
        ShadowSystemProperties.override("ro.boot.hardware", "qcom");
        ShadowSystemProperties.override("sys.usb.config", "rndis,acm,dm,adb");
        Settings.Global.putInt(RuntimeEnvironment.getApplication().getContentResolver(), "adb_enabled", 1);
        Activity screen = dial("0808");
        System.out.println(screen.getTitle());
        print(screen.findViewById(android.R.id.content));
    }

    /**
     * Dials *#code#: hands the secret-code intent to the receiver that the manifest registers for
     * it, as the phone delivers it, and builds the activity that the receiver starts.
     */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T dial(String code) {
        Application app = RuntimeEnvironment.getApplication();
        Intent secretCode = new Intent("com.samsung.android.action.SECRET_CODE",
                Uri.parse("android_secret_code://" + code));
        List<ResolveInfo> matches = app.getPackageManager().queryBroadcastReceivers(secretCode, 0);
        for (ResolveInfo match : matches) {
            for (ShadowApplication.Wrapper registered : shadowOf(app).getRegisteredReceivers()) {
                if (registered.broadcastReceiver.getClass().getName().equals(match.activityInfo.name)) {
                    registered.broadcastReceiver.onReceive(app, secretCode);
                }
            }
        }
        Intent started = shadowOf(app).getNextStartedActivity();
        try {
            Class<T> activity = (Class<T>) Class.forName(started.getComponent().getClassName());
            return Robolectric.buildActivity(activity, started).setup().get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void print(View view) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        } else if (view instanceof CompoundButton) {
            System.out.println((((CompoundButton) view).isChecked() ? "(*) " : "( ) ") + ((TextView) view).getText());
        } else if (view instanceof Button) {
            System.out.println("[" + ((Button) view).getText() + "]");
        } else if (view instanceof TextView) {
            System.out.println(((TextView) view).getText());
        }
    }
}
