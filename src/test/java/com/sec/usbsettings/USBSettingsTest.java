/*
 * Exercises the main USB settings screen opened by dialling *#0808#. It checks which mode entries
 * show for a given chipset, model, adb setting and speed node, and what each choice sets through
 * UsbManager, system properties, the speed node, notifications and reboot reasons, plus what OK
 * does. The @Before step gives every test a configured connection, AP UART routing, no speed node,
 * a qcom board and adb on. Tests override only what they probe, and they do so before dialling,
 * since the screen reads this state while it is built. The UsbFunctionsShadow config lets tests
 * read back the function mask the screen sets.
 */
package com.sec.usbsettings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.view.View;
import android.widget.RadioGroup;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

/** Runs under stubs/sysfs, which gives /sys/class as a writable folder. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = UsbFunctionsShadow.class)
public class USBSettingsTest {
    /**
     * The state, UART routing and speed nodes live under /sys/class, which the test setup gives as
     * a writable folder; USBPhySettingsTest reuses STATE and node through static imports.
     */
    static final String STATE = "/sys/class/android_usb/android0/state";
    static final String UART = "/sys/class/sec/switch/uart_sel";
    static final String SPEED = "/sys/class/usb_notify/usb_control/usb_maximum_speed";
    /**
     * ADPL entries are expected only on qcom boards and DM2CP entries only for listed models (see
     * USBSettingsModelTest), so both are checked as whole groups.
     */
    static final int[] ADPL = {R.id.rmnet_dm_modem_adpl_mode, R.id.rmnet_dm_modem_adpl_adb_mode,
            R.id.rmnet_dm_modem_adpl_mode_5G, R.id.rmnet_dm_modem_adpl_mode_5G_adb,
            R.id.rmnet_dm_modem_adpl_qdss_mode, R.id.rmnet_dm_modem_adpl_qdss_mode_adb};
    static final int[] DM2CP = {R.id.rndis_acm_dm2cp_adb_mode, R.id.acm_dm2cp_adb_mode, R.id.rndis_acm_dm2cp_mode};

    /**
     * A null value deletes the node so the screen finds it absent; otherwise the parent folders
     * are created first, so a node can be seeded where no folder exists yet, and any earlier
     * content is replaced.
     */
    static void node(String path, String value) throws IOException {
        Path file = Paths.get(path);
        if (value == null) {
            Files.deleteIfExists(file);
        } else {
            Files.createDirectories(file.getParent());
            Files.writeString(file, value);
        }
    }

    /**
     * Returns the whole node as written, with no trimming, so asserts must match the exact text
     * the screen wrote.
     */
    static String node(String path) throws IOException {
        return Files.readString(Paths.get(path));
    }

    static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Sets the adb_enabled global setting, which the screen reads at build time to decide whether
     * the adb entries show.
     */
    static void adb(int enabled) {
        Settings.Global.putInt(app().getContentResolver(), "adb_enabled", enabled);
    }

    /**
     * Both helpers need every id to match, so one stray entry fails the assert; an empty id list
     * passes.
     */
    static boolean shown(USBSettings screen, int... ids) {
        return Arrays.stream(ids).allMatch(id -> screen.findViewById(id).getVisibility() == View.VISIBLE);
    }

    static boolean gone(USBSettings screen, int... ids) {
        return Arrays.stream(ids).allMatch(id -> screen.findViewById(id).getVisibility() == View.GONE);
    }

    /**
     * Returns -1 when no button in the group is checked, as happens when sys.usb.config matches no
     * entry.
     */
    static int checked(USBSettings screen, int group) {
        return ((RadioGroup) screen.findViewById(group)).getCheckedRadioButtonId();
    }

    @Before
    public void connectedDevice() throws IOException {
        node(STATE, "CONFIGURED");
        node(UART, "AP");
        // The speed node starts absent, so the speed choices stay hidden unless a test seeds the
        // node.
        node(SPEED, null);
        ShadowSystemProperties.override("ro.boot.hardware", "qcom");
        adb(1);
    }

    @Test
    public void dialling0808OpensUSBSettingsWithTheCurrentModeChecked() {
        ShadowSystemProperties.override("sys.usb.config", "rndis,acm,dm,adb");
        USBSettings screen = Phone.dial("0808");
        // The entry matching sys.usb.config is checked as soon as the screen opens.
        assertEquals(R.id.rndis_acm_dm_adb_mode, checked(screen, R.id.usbradio));
        UsbFunctionsShadow usb = Shadow.extract(screen.getSystemService(Context.USB_SERVICE));
        assertEquals("restoring the mode sets no functions", 0L, usb.functions);
    }

    @Test
    public void entriesShownFollowChipsetModelAndSpeedNode() throws IOException {
        ShadowSystemProperties.override("ro.boot.hardware", "exynos5433");
        ShadowSystemProperties.override("sys.usb.config", "adb,mtp");
        USBSettings plain = Phone.dial("0808");
        assertEquals(-1, checked(plain, R.id.usbradio));
        assertTrue(shown(plain, R.id.mtp_adb_mode, R.id.rndis_adb_mode, R.id.rndis_acm_dm_mode, R.id.acm_dm_adb_mode));
        assertTrue(gone(plain, ADPL));
        assertTrue(gone(plain, DM2CP));
        assertTrue(gone(plain, R.id.SpeedFS, R.id.SpeedHS));

        ShadowSystemProperties.override("ro.boot.hardware", "qcom");
        // The node's value picks the checked speed button, here high-speed giving SpeedHS.
        node(SPEED, "high-speed");
        USBSettings qcom = Phone.dial("0808");
        assertTrue(shown(qcom, ADPL));
        assertTrue(shown(qcom, R.id.SpeedFS, R.id.SpeedHS));
        assertEquals(R.id.SpeedHS, checked(qcom, R.id.usb_speed_path));
    }

    @Test
    public void adbOffHidesTheAdbEntriesAndShowsMtp() {
        // adb has to be off before dialling, since the entries are chosen when the screen is
        // built.
        adb(0);
        USBSettings screen = Phone.dial("0808");
        assertTrue(gone(screen, R.id.mtp_adb_mode, R.id.rndis_acm_dm_adb_mode, R.id.acm_dm_adb_mode,
                R.id.rndis_adb_mode, R.id.rmnet_dm_modem_adpl_adb_mode, R.id.rmnet_dm_modem_adpl_qdss_mode_adb));
        assertTrue(shown(screen, R.id.mtp_mode, R.id.rndis_acm_dm_mode, R.id.rmnet_dm_modem_adpl_mode));
    }

    @Test
    public void choosingAModeSetsItsFunctionMaskAndToastsItsLabel() {
        USBSettings screen = Phone.dial("0808");
        UsbFunctionsShadow usb = Shadow.extract(screen.getSystemService(Context.USB_SERVICE));
        screen.findViewById(R.id.rndis_acm_mode).performClick();
        // The shadow keeps only the last mask set, so each assert sees the mask of the latest
        // click alone.
        assertEquals(4128L, usb.functions);
        assertEquals("RNDIS + ACM", ShadowToast.getTextOfLatestToast());
        screen.findViewById(R.id.acm_dm_adb_mode).performClick();
        assertEquals(12288L, usb.functions);
    }

    @Test
    public void onApq8084RmnetDmModemSetsTetheredDataModeAndWarns() {
        // The tethered data mode and the warning notification are tied to this board platform.
        ShadowSystemProperties.override("ro.board.platform", "APQ8084");
        USBSettings screen = Phone.dial("0808");
        screen.findViewById(R.id.rmnet_dm_modem_mode).performClick();
        assertEquals("tethered", SystemProperties.get("persist.data.mode"));
        NotificationManager notifications = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        Notification warning = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Data service is NOT available", warning.tickerText.toString());
        assertEquals(R.drawable.icon, warning.getSmallIcon().getResId());

        // Picking the adb variant afterwards clears persist.data.mode again.
        screen.findViewById(R.id.rmnet_dm_modem_adb_mode).performClick();
        assertEquals("", SystemProperties.get("persist.data.mode"));
    }

    @Test
    public void speedChoiceWritesTheNodeAndTheProperty() throws IOException {
        // Seeding full-speed before dialling makes SpeedFS the checked button on open.
        node(SPEED, "full-speed");
        USBSettings screen = Phone.dial("0808");
        assertEquals(R.id.SpeedFS, checked(screen, R.id.usb_speed_path));
        assertEquals("restoring the speed sets no property", "", SystemProperties.get("persist.sys.usb.speed"));
        // Each speed click writes the same text to both the node and persist.sys.usb.speed.
        screen.findViewById(R.id.SpeedHS).performClick();
        assertEquals("high-speed", node(SPEED));
        assertEquals("high-speed", SystemProperties.get("persist.sys.usb.speed"));
        screen.findViewById(R.id.SpeedFS).performClick();
        assertEquals("full-speed", node(SPEED));
        assertEquals("full-speed", SystemProperties.get("persist.sys.usb.speed"));
    }

    @Test
    public void okSavesAndCloses() {
        USBSettings screen = Phone.dial("0808");
        screen.findViewById(R.id.ok_button).performClick();
        // The toast text ends with a space, which the assert has to match exactly.
        assertEquals("Saved! ", ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void rebootReasonFollowsTheUartRouting() throws IOException {
        // Two screens press reboot, the first with UART on AP and the second on CP; the power
        // shadow lists reasons in call order, which gives swsel3 then swsel1.
        Phone.<USBSettings>dial("0808").findViewById(R.id.reboot_button).performClick();
        node(UART, "CP");
        Phone.<USBSettings>dial("0808").findViewById(R.id.reboot_button).performClick();
        PowerManager power = (PowerManager) app().getSystemService(Context.POWER_SERVICE);
        assertEquals(Arrays.asList("swsel3", "swsel1"), shadowOf(power).getRebootReasons());
    }

    @Test
    public void phyEntryOnlyOnEngBuildsOfSupportedChips() {
        assertTrue(gone(Phone.dial("0808"), R.id.phy_button));
        // An eng build alone is not enough: with chip name exynos9810 the entry stays hidden.
        ShadowSystemProperties.override("ro.build.type", "eng");
        ShadowSystemProperties.override("ro.chipname", "exynos9810");
        assertTrue(gone(Phone.dial("0808"), R.id.phy_button));
        // With no chip name set, the board property universal5430 alone makes the entry appear.
        ShadowSystemProperties.override("ro.chipname", null);
        ShadowSystemProperties.override("ro.product.board", "universal5430");
        USBSettings screen = Phone.dial("0808");
        assertTrue(shown(screen, R.id.phy_button));
        screen.findViewById(R.id.phy_button).performClick();
        // The click only queues the intent, so the test checks its target class without building
        // the PHY screen.
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(USBPhySettings.class.getName(), next.getComponent().getClassName());
    }
}
