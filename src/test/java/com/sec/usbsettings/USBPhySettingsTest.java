/*
 * Drives the PHY tuning screen along the route a user takes: each test dials *#0808# and presses
 * the PHY entry. The @Before step seeds the state and tune nodes, and tests rewrite them between
 * opens to move the screen between its connected, disconnected and unsupported cases. The small
 * helpers read the register label, click one value inside a radio group and read a view's
 * visibility, so the tests compare visible text and node contents rather than activity internals.
 */
package com.sec.usbsettings;

import static com.sec.usbsettings.USBSettingsTest.STATE;
import static com.sec.usbsettings.USBSettingsTest.node;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.TextView;

import java.io.IOException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemProperties;

/** Runs under stubs/sysfs, which gives /sys/class as a writable folder. */
@RunWith(RobolectricTestRunner.class)
public class USBPhySettingsTest {
    /**
     * The screen reads this node to show the register and writes it on OK; it sits beside STATE,
     * so the two are seeded together.
     */
    static final String TUNE = "/sys/class/android_usb/android0/usb_tune";

    @Before
    public void engBuildOfASupportedChip() throws IOException {
        // The PHY entry appears only for an eng build on a supported chip (see
        // USBSettingsTest.phyEntryOnlyOnEngBuildsOfSupportedChips), so open() needs all three
        // properties set before it dials.
        ShadowSystemProperties.override("ro.boot.hardware", "exynos5433");
        ShadowSystemProperties.override("ro.build.type", "eng");
        ShadowSystemProperties.override("ro.chipname", "exynos5433");
        node(STATE, "CONFIGURED");
        node(TUNE, "2c33733");
    }

    /** Dials *#0808#, presses the PHY entry and builds the screen that it starts. */
    static USBPhySettings open() {
        // The dial helper casts to whatever activity the receiver started, so this assignment
        // assumes *#0808# starts USBSettings.
        USBSettings usb = Phone.dial("0808");
        usb.findViewById(R.id.phy_button).performClick();
        // The PHY button only queues an intent in the shadow, and the screen exists only once that
        // intent is built and set up here, so each open() yields a fresh activity that reads the
        // nodes again.
        return Robolectric.buildActivity(USBPhySettings.class, shadowOf(usb).getNextStartedActivity()).setup().get();
    }

    static String register(USBPhySettings phy) {
        return ((TextView) phy.findViewById(R.id.v_register)).getText().toString();
    }

    static void choose(USBPhySettings phy, int group, int value) {
        // Looks the value up inside its group, so the same option id can serve under different
        // groups; sq3 is reached through twobit_rdg further down.
        phy.findViewById(group).findViewById(value).performClick();
    }

    static int visibility(USBPhySettings phy, int id) {
        return phy.findViewById(id).getVisibility();
    }

    @Test
    public void showsTheRegisterDisconnectOrNotSupported() throws IOException {
        assertEquals("2c33733", register(open()));

        // The screen reads the node when it is built, so the state has to change before open(),
        // not after.
        node(STATE, "DISCONNECTED");
        USBPhySettings disconnected = open();
        assertEquals("Disconnect", register(disconnected));
        disconnected.findViewById(R.id.sqrxtune).performClick();
        // While disconnected, choosing sqrxtune leaves the three-bit group hidden, although
        // connected it shows that group.
        assertEquals(View.GONE, visibility(disconnected, R.id.threebit_rdg));

        node(STATE, "CONFIGURED");
        // Passing null deletes the tune node, and the screen then reports the register as not
        // supported.
        node(TUNE, null);
        assertEquals("Not supported", register(open()));

        ShadowSystemProperties.override("ro.build.type", "user");
        // Built straight from its class rather than through the dialler, because a user build
        // hides the PHY entry; the register label then stays empty.
        assertEquals("", register(Robolectric.buildActivity(USBPhySettings.class).setup().get()));
    }

    @Test
    public void eachFieldShowsTheValueGroupOfItsWidth() {
        USBPhySettings phy = open();
        // Pairs each field button with the one group expected to be visible; compdistune shares
        // the three-bit group with sqrxtune.
        int[][] fieldGroup = {{R.id.sqrxtune, R.id.threebit_rdg}, {R.id.txvreftune, R.id.fourbit_rdg},
                {R.id.txpreempamptune, R.id.twobit_rdg}, {R.id.compdistune, R.id.threebit_rdg}};
        for (int[] pair : fieldGroup) {
            phy.findViewById(pair[0]).performClick();
            // Checks all three groups after every click, so a group left visible by the previous
            // field fails the test.
            for (int group : new int[] {R.id.twobit_rdg, R.id.threebit_rdg, R.id.fourbit_rdg}) {
                assertEquals(group == pair[1] ? View.VISIBLE : View.GONE, visibility(phy, group));
            }
        }
    }

    @Test
    public void okWritesTheTunedRegisterAsHexOnlyWhileConnected() throws IOException {
        USBPhySettings phy = open();
        phy.findViewById(R.id.sqrxtune).performClick();
        choose(phy, R.id.threebit_rdg, R.id.sq5);
        phy.findViewById(R.id.ok_button).performClick();
        // The tuned value goes to both the node and the label as lowercase hex with no prefix.
        assertEquals("2c35733", node(TUNE));
        assertEquals("2c35733", register(phy));

        phy.findViewById(R.id.txpreempamptune).performClick();
        choose(phy, R.id.twobit_rdg, R.id.sq3);
        // Disconnecting after choosing but before OK makes the write be skipped, so the node keeps
        // the value written earlier.
        node(STATE, "DISCONNECTED");
        phy.findViewById(R.id.ok_button).performClick();
        assertEquals("2c35733", node(TUNE));
    }

    @Test
    public void fourBitValuesTenToFifteenStayInTheirField() throws IOException {
        // Seeded with a 0 in the final digit, so choosing ten and then fifteen must show up as a
        // and then f in that digit while the other digits stay as they were.
        node(TUNE, "2c33703");
        USBPhySettings phy = open();
        phy.findViewById(R.id.txvreftune).performClick();
        choose(phy, R.id.fourbit_rdg, R.id.tx10);
        phy.findViewById(R.id.ok_button).performClick();
        assertEquals("2c3370a", node(TUNE));
        choose(phy, R.id.fourbit_rdg, R.id.tx15);
        phy.findViewById(R.id.ok_button).performClick();
        assertEquals("2c3370f", node(TUNE));
    }
}
