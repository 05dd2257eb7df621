/*
 * Shows a screen for choosing a USB gadget function combination and, where a sysfs max-speed node
 * exists, a full- or high-speed limit, and can reboot the device with a switch-selection reason.
 * onCreate first records whether the speed node exists and checks the radio buttons that match
 * sys.usb.config and the node's current value. Only then does it attach listeners that push later
 * choices to UsbManager, the node and system properties, and reveal the items suited to the
 * chipset and model. Each onResume then hides every adb variant when the global adb_enabled
 * setting is 0. The reboot button packs the UART and USB routing flags into the reboot reason
 * string.
 */
package com.sec.usbsettings;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbManager;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.SystemProperties;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

/**
 * The OK, reboot and PHY buttons and both radio groups share onClick; the radio groups' ids match
 * no case there, so their selections are handled only by the checked-change listeners set in
 * onCreate.
 */
public class USBSettings extends Activity implements View.OnClickListener {
    /**
     * Read once when the class loads, trimmed and upper-cased, with "NONE" when the property is
     * unset. initRadioItems and changeUI compare it against fixed model codes to show
     * model-specific items.
     */
    private static final String model = SystemProperties.get("ro.product.model", "NONE").trim().toUpperCase();
    private RadioGroup mUsbSettingRadioGroup;
    private RadioGroup mUSBSpeedPathRadioGroup;
    /**
     * Boot hardware name; isqcomchipset is derived from it during construction and gates the ADPL
     * and QDSS items in initRadioItems.
     */
    String chipset = SystemProperties.get("ro.boot.hardware", null);
    boolean isqcomchipset = chipset.contains("qcom");
    /**
     * initRadioItems shows the ADPL and QDSS items only while this is false.
     */
    boolean adplflag = false;
    private boolean isDexSupported = false;
    private UsbManager mUsbManager = null;
    /**
     * Bit 0 of the value passed to doRebootNSave; no code in this class assigns it after
     * initialisation.
     */
    private boolean mUsbToAp = true;
    /**
     * Computed during instance construction, before onCreate, from the first line of the uart_sel
     * node. It is true only when that trimmed line equals "AP"; a missing or unreadable node makes
     * readOneLine return "" and this false.
     */
    private boolean mUartToAp = isUartAP();
    /**
     * Set in onCreate before readCurrentSettings and initRadioItems run, because both read it to
     * decide whether the speed buttons apply.
     */
    private boolean mUsbSpeedNodeExist = false;

    /**
     * Order matters here: views and UsbManager first, then restoring state without listeners, then
     * listeners, then item visibility; changeUI runs later from onResume.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("USBSettings", "Class create!");
        setContentView(R.layout.usbsetting);
        // Must be assigned before the mode listener is attached, since every mode choice calls
        // setCurrentFunctions on it.
        mUsbManager = (UsbManager)getSystemService(Context.USB_SERVICE);
        findViewById(R.id.ok_button).setOnClickListener(this);
        findViewById(R.id.reboot_button).setOnClickListener(this);
        String buildType = SystemProperties.get("ro.build.type");
        View phy_button = findViewById(R.id.phy_button);
        phy_button.setOnClickListener(this);
        // The PHY settings entry stays visible only on eng builds where USBPhySettings.check_AP()
        // returns true.
        if (!"eng".equalsIgnoreCase(buildType) || !USBPhySettings.check_AP()) {
            phy_button.setVisibility(View.GONE);
        }
        mUsbSettingRadioGroup = (RadioGroup)findViewById(R.id.usbradio);
        mUsbSettingRadioGroup.setOnClickListener(this);
        TextView txt_summary = (TextView)findViewById(R.id.type_text_usbsetting);
        mUSBSpeedPathRadioGroup = (RadioGroup)findViewById(R.id.usb_speed_path);
        mUSBSpeedPathRadioGroup.setOnClickListener(this);
        // Cached once here; the speed listener checks the node again on every change instead of
        // relying on this flag.
        if (isSpeedNodeExist()) {
            mUsbSpeedNodeExist = true;
        }
        // Runs before the listeners are attached, so restoring the current mode and speed is
        // silent: it does not set the USB functions, the sysfs node or the persist property again.
        this.readCurrentSettings();

        // On each new mode selection it shows the button's label as a toast, applies the
        // platform-specific data-mode property, then sends the function mask for the chosen id.
        mUsbSettingRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                RadioButton rb = (RadioButton)USBSettings.this.findViewById(checkedId);
                String platform = SystemProperties.get("ro.board.platform", "None");
                Toast.makeText(USBSettings.this, rb.getText(), Toast.LENGTH_SHORT).show();
                Log.e("USBSettings", "OnClickListener");
                // Only on the one board platform named here: choosing rmnet_dm_modem_mode sets
                // persist.data.mode to "tethered" and posts the warning notification, and any
                // other choice clears the property to "".
                if ("APQ8084".equalsIgnoreCase(platform)) {
                    if (checkedId == R.id.rmnet_dm_modem_mode) {
                        SystemProperties.set("persist.data.mode", "tethered");
                        USBSettings.this.showNotification();
                    } else {
                        SystemProperties.set("persist.data.mode", "");
                    }
                }
                // Masks that UsbManager has no name for are passed as raw bit values
                switch (checkedId) {
                    // Each adb and non-adb pair of buttons below sends the same mask. Which
                    // variant was chosen changes only the log line, and changeUI decides whether
                    // the adb variants are visible at all.
                    case R.id.ptp_adb_mode:
                        Log.i("USBSettings", "PTP_ADB_MODE");
                        mUsbManager.setCurrentFunctions(UsbManager.FUNCTION_PTP);
                        break;
                    case R.id.ptp_mode:
                        Log.i("USBSettings", "PTP_MODE");
                        mUsbManager.setCurrentFunctions(UsbManager.FUNCTION_PTP);
                        break;
                    case R.id.mtp_adb_mode:
                        Log.i("USBSettings", "MTP_ADB_MODE ");
                        if (isDexSupported) {
                            // 4194308 is 4 | (1 << 22), UsbManager.FUNCTION_MTP with one extra bit,
                            // used only when isDexSupported is true.
                            mUsbManager.setCurrentFunctions(4194308L);
                            break;
                        }

                        mUsbManager.setCurrentFunctions(UsbManager.FUNCTION_MTP);
                        break;
                    case R.id.mtp_mode:
                        Log.i("USBSettings", "MTP_MODE ");
                        if (isDexSupported) {
                            mUsbManager.setCurrentFunctions(4194308L);
                            break;
                        }

                        mUsbManager.setCurrentFunctions(UsbManager.FUNCTION_MTP);
                        break;
                    case R.id.rndis_dm_modem_adb_mode:
                        Log.i("USBSettings", "RNDIS_DM_MODEM_ADB");
                        // Each RNDIS combination adds 32 (UsbManager.FUNCTION_RNDIS) to the
                        // mask of the same combination without RNDIS: 6176 = 6144 + 32, 4128 =
                        // 4096 + 32, 12320 = 12288 + 32, 1060896 = 1060864 + 32.
                        mUsbManager.setCurrentFunctions(6176L);
                        break;
                    case R.id.rndis_dm_modem_mode:
                        Log.i("USBSettings", "RNDIS_DM_MODEM");
                        mUsbManager.setCurrentFunctions(6176L);
                        break;
                    case R.id.rmnet_dm_modem_adpl_qdss_mode_adb:
                        Log.i("USBSettings", "RMNET_DM_MODEM_ADPL_QDSS_ADB");
                        mUsbManager.setCurrentFunctions(16959488L);
                        break;
                    case R.id.rmnet_dm_modem_adpl_qdss_mode:
                        Log.i("USBSettings", "RMNET_DM_MODEM_ADPL_QDSS");
                        mUsbManager.setCurrentFunctions(16959488L);
                        break;
                    case R.id.rndis_adb_mode:
                        Log.i("USBSettings", "RNDIS_ADB_MODE");
                        mUsbManager.setCurrentFunctions(UsbManager.FUNCTION_RNDIS);
                        break;
                    case R.id.acm_adb_mode:
                        Log.i("USBSettings", "ACM_ADB_MODE");
                        mUsbManager.setCurrentFunctions(4096L);
                        break;
                    case R.id.rndis_acm_adb_mode:
                        Log.i("USBSettings", "RNDIS_ACM_ADB_MODE");
                        mUsbManager.setCurrentFunctions(4128L);
                        break;
                    case R.id.acm_mode:
                        Log.i("USBSettings", "ACM_MODE");
                        mUsbManager.setCurrentFunctions(4096L);
                        break;
                    case R.id.rndis_acm_mode:
                        Log.i("USBSettings", "RNDIS_ACM_MODE");
                        mUsbManager.setCurrentFunctions(4128L);
                        break;
                    case R.id.dm_modem_adb_mode:
                        Log.i("USBSettings", "DM_MODEM_ADB");
                        mUsbManager.setCurrentFunctions(6144L);
                        break;
                    case R.id.dm_modem_mode:
                        Log.i("USBSettings", "DM_MODEM");
                        mUsbManager.setCurrentFunctions(6144L);
                        break;
                    case R.id.acm_dm_adb_mode:
                        Log.i("USBSettings", "ACM_DM_ADB_MODE");
                        mUsbManager.setCurrentFunctions(12288L);
                        break;
                    case R.id.dm_acm_adb_mode:
                        Log.i("USBSettings", "DM_MODEM_ADB_MODE");
                        mUsbManager.setCurrentFunctions(12288L);
                        break;
                    case R.id.acm_dm2cp_adb_mode:
                        Log.i("USBSettings", "ACM_DM2CP_ADB_MODE");
                        mUsbManager.setCurrentFunctions(1060864L);
                        break;
                    case R.id.rndis_acm_dm_adb_mode:
                        Log.i("USBSettings", "RNDIS_ACM_DM_ADB_MODE");
                        mUsbManager.setCurrentFunctions(12320L);
                        break;
                    case R.id.rndis_acm_dm_mode:
                        Log.i("USBSettings", "RNDIS_ACM_DM_MODE");
                        mUsbManager.setCurrentFunctions(12320L);
                        break;
                    case R.id.rndis_acm_dm2cp_adb_mode:
                        Log.i("USBSettings", "RNDIS_ACM_DM2CP_ADB_MODE");
                        mUsbManager.setCurrentFunctions(1060896L);
                        break;
                    case R.id.rndis_acm_dm2cp_mode:
                        Log.i("USBSettings", "RNDIS_ACM_DM2CP_MODE");
                        mUsbManager.setCurrentFunctions(1060896L);
                        break;
                    case R.id.rmnet_dm_modem_adpl_mode_5G_adb:
                        Log.i("USBSettings", "RMNET_DM_MODEM_ADPL(5G)_ADB");
                        mUsbManager.setCurrentFunctions(58902528L);
                        break;
                    case R.id.rmnet_dm_modem_adpl_mode_5G:
                        Log.i("USBSettings", "RMNET_DM_MODEM_ADPL(5G)");
                        mUsbManager.setCurrentFunctions(58902528L);
                        break;
                    case R.id.rmnet_dm_modem_adpl_adb_mode:
                        Log.i("USBSettings", "RMNET_DM_MODEM_ADPL_ADB");
                        mUsbManager.setCurrentFunctions(182272L);
                        break;
                    case R.id.rmnet_dm_modem_adpl_mode:
                        Log.i("USBSettings", "RMNET_DM_MODEM_ADPL");
                        mUsbManager.setCurrentFunctions(182272L);
                        break;
                    case R.id.rmnet_dm_modem_adb_mode:
                        Log.i("USBSettings", "RMNET_DM_MODEM_ADB");
                        mUsbManager.setCurrentFunctions(137216L);
                        break;
                    case R.id.rmnet_dm_modem_mode:
                        Log.i("USBSettings", "RMNET_DM_MODEM");
                        mUsbManager.setCurrentFunctions(137216L);
                        break;
                    // Ids with no case here only log; no USB function change is made.
                    default:
                        Log.i("LOG_TAG", "default");
                }

            }
        });
        // Takes effect only while the max-speed node exists at the moment of selection. Otherwise
        // it just logs the path.
        mUSBSpeedPathRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (new File("/sys/class/usb_notify/usb_control/usb_maximum_speed").exists()) {
                    // The node is written first so the limit applies at once. The persist property
                    // keeps the same value across reboots. Ids other than SpeedFS and SpeedHS
                    // change nothing.
                    if (checkedId == R.id.SpeedFS) {
                        USBSettings.this.writeFile("/sys/class/usb_notify/usb_control/usb_maximum_speed", "full-speed");
                        SystemProperties.set("persist.sys.usb.speed", "full-speed");
                    } else if (checkedId == R.id.SpeedHS) {
                        USBSettings.this.writeFile("/sys/class/usb_notify/usb_control/usb_maximum_speed", "high-speed");
                        SystemProperties.set("persist.sys.usb.speed", "high-speed");
                    }
                } else {
                    Log.i("USBSettings", "/sys/class/usb_notify/usb_control/usb_maximum_speed");
                }

            }
        });
        // Runs last, after state was restored, so the visibility it sets is the starting point
        // that changeUI may narrow in onResume.
        initRadioItems();
    }

    /**
     * Posts a notification warning that data service will be unavailable after reboot with the
     * RMNET, DM and MODEM combination. If the NotificationManager cannot be obtained, it only
     * logs.
     */
    public void showNotification() {
        NotificationManager mNotificationManager = (NotificationManager)this.getSystemService(Context.NOTIFICATION_SERVICE);
        if (mNotificationManager == null) {
            Log.e("USBSettings", "NotificationManager is null");
        } else {
            Notification.Builder builder = new Notification.Builder(this.getApplicationContext());
            Notification.BigTextStyle textStyle = new Notification.BigTextStyle(builder);
            textStyle.setBigContentTitle("Data service is NOT available");
            String longtext = "Data service will not be available with RMNET+DM+MODEM combination after reboot.";
            textStyle.bigText(longtext);
            builder.setStyle(textStyle);
            builder.setSmallIcon(R.drawable.icon);
            builder.setTicker("Data service is NOT available");
            // Auto-cancel removes the notification when it is tapped.
            builder.setDefaults(Notification.DEFAULT_SOUND);
            builder.setAutoCancel(true);
            // The fixed id 111 makes a repeated selection replace the earlier notification rather
            // than add a second one.
            mNotificationManager.notify(111, builder.build());
        }

    }

    /**
     * Re-evaluates adb_enabled each time the screen returns to the foreground, so turning adb off
     * elsewhere hides the adb items on return.
     */
    public void onResume() {
        super.onResume();
        this.changeUI();
    }

    /**
     * Dispatches the three buttons; radio selections are not handled here.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ok_button:
                Log.i("USBSettings", "OK USBSetting");
                Toast.makeText(this, "Saved! ", Toast.LENGTH_SHORT).show();
                // Mode and speed were already applied when their radio buttons changed, so OK only
                // closes the screen.
                super.finish();
                break;
            case R.id.reboot_button:
                // Example: with UART not routed to AP and USB to AP, the value is 0 << 1 | 1 = 1,
                // so the reboot reason is "swsel1"; with both true it is 3, giving "swsel3".
                Toast.makeText(this, "Rebooting ", Toast.LENGTH_SHORT).show();
                // bit 1: UART to AP, bit 0: USB to AP
                this.doRebootNSave((this.mUartToAp ? 1 : 0) << 1 | (this.mUsbToAp ? 1 : 0));
                break;
            case R.id.phy_button:
                Toast.makeText(this, "option ", Toast.LENGTH_SHORT).show();
                // Opens the PHY settings screen. This case then falls through into the empty
                // default.
                Intent intent = new Intent(this, USBPhySettings.class);
                this.startActivity(intent);
            default:
        }

    }

    /**
     * Maps the exact sys.usb.config string to one mode button and the speed node's text to one
     * speed button. A string that matches no branch leaves every mode button unchecked.
     */
    public void readCurrentSettings() {
        Log.i("USBSettings", "readCurrentSettings");
        String currentSettings = SystemProperties.get("sys.usb.config", "None");
        Log.i("USBSettings", "CurrentUSB Setting : " + currentSettings);
        int radioId;
        // Both mtp strings, with or without conn_gadget, map to the same button, so that gadget
        // does not affect which item is shown as selected.
        if (!currentSettings.equals("mtp,adb") && !currentSettings.equals("mtp,conn_gadget,adb")) {
            if (!currentSettings.equals("mtp") && !currentSettings.equals("mtp,conn_gadget")) {
                if (currentSettings.equals("ptp,adb")) {
                    Log.i("USBSettings", "Check Radio Button is ptp,adb");
                    radioId = R.id.ptp_adb_mode;
                } else if (currentSettings.equals("ptp")) {
                    Log.i("USBSettings", "Check Radio Button is ptp");
                    radioId = R.id.ptp_mode;
                } else if (currentSettings.equals("rndis,acm,diag")) {
                    Log.i("USBSettings", "Check Radio Button is rndis,acm,diag");
                    radioId = R.id.rndis_dm_modem_mode;
                } else if (currentSettings.equals("rndis,acm,diag,adb")) {
                    Log.i("USBSettings", "Check Radio Button is rndis,acm,diag,adb");
                    radioId = R.id.rndis_dm_modem_adb_mode;
                } else if (currentSettings.equals("acm,diag,rmnet")) {
                    Log.i("USBSettings", "Check Radio Button is acm,diag,rmnet");
                    radioId = R.id.rmnet_dm_modem_mode;
                } else if (currentSettings.equals("acm,diag,rmnet,adb")) {
                    Log.i("USBSettings", "Check Radio Button is acm,diag,rmnet,adb");
                    radioId = R.id.rmnet_dm_modem_adb_mode;
                } else if (currentSettings.equals("diag,serial_cdev,rmnet,dpl")) {
                    Log.i("USBSettings", "Check Radio Button is diag,serial_cdev,rmnet,dpl");
                    radioId = R.id.rmnet_dm_modem_adpl_mode;
                } else if (currentSettings.equals("diag,serial_cdev,rmnet,dpl,adb")) {
                    Log.i("USBSettings", "Check Radio Button is diag,serial_cdev,rmnet,dpl,adb");
                    radioId = R.id.rmnet_dm_modem_adpl_adb_mode;
                } else if (currentSettings.equals("diag,diag_mdm,qdss,qdss_mdm,serial_cdev,rmnet,dpl")) {
                    Log.i("USBSettings", "Check Radio Button is diag,diag_mdm,qdss,qdss_mdm,serial_cdev,rmnet,dpl");
                    radioId = R.id.rmnet_dm_modem_adpl_mode_5G;
                } else if (currentSettings.equals("diag,diag_mdm,qdss,qdss_mdm,serial_cdev,rmnet,dpl,adb")) {
                    Log.i("USBSettings", "Check Radio Button is diag,diag_mdm,qdss,qdss_mdm,serial_cdev,rmnet,dpl,adb");
                    radioId = R.id.rmnet_dm_modem_adpl_mode_5G_adb;
                } else if (currentSettings.equals("acm,diag")) {
                    Log.i("USBSettings", "Check Radio Button is acm,diag");
                    radioId = R.id.dm_modem_mode;
                } else if (currentSettings.equals("acm,diag,adb")) {
                    Log.i("USBSettings", "Check Radio Button is acm,diag,adb");
                    radioId = R.id.dm_modem_adb_mode;
                } else if (currentSettings.equals("diag,qdss,serial_cdev,rmnet,dpl")) {
                    Log.i("USBSettings", "Check Radio Button is diag,qdss,serial_cdev,rmnet,dpl");
                    radioId = R.id.rmnet_dm_modem_adpl_qdss_mode;
                } else if (currentSettings.equals("diag,qdss,serial_cdev,rmnet,dpl,adb")) {
                    Log.i("USBSettings", "Check Radio Button is diag,qdss,serial_cdev,rmnet,dpl,adb");
                    radioId = R.id.rmnet_dm_modem_adpl_qdss_mode_adb;
                } else if (currentSettings.equals("rndis,adb")) {
                    Log.i("USBSettings", "Check Radio Button is rndis,adb");
                    radioId = R.id.rndis_adb_mode;
                } else if (currentSettings.equals("rndis,acm,dm")) {
                    Log.i("USBSettings", "Check Radio Button is rndis,acm,dm");
                    radioId = R.id.rndis_acm_dm_mode;
                } else if (currentSettings.equals("rndis,acm,dm,adb")) {
                    Log.i("USBSettings", "Check Radio Button is rndis,acm,dm,adb");
                    radioId = R.id.rndis_acm_dm_adb_mode;
                } else if (currentSettings.equals("acm,dm,adb")) {
                    Log.i("USBSettings", "Check Radio Button is acm,dm,adb");
                    radioId = R.id.acm_dm_adb_mode;
                } else if (currentSettings.equals("rndis,acm,dm,dm1")) {
                    Log.i("USBSettings", "Check Radio Button is rndis,acm,dm,dm1");
                    radioId = R.id.rndis_acm_dm2cp_mode;
                } else if (currentSettings.equals("rndis,acm,dm,dm1,adb")) {
                    Log.i("USBSettings", "Check Radio Button is rndis,acm,dm,dm1,adb");
                    radioId = R.id.rndis_acm_dm2cp_adb_mode;
                } else if (currentSettings.equals("acm,dm,dm1,adb")) {
                    Log.i("USBSettings", "Check Radio Button is acm,dm,dm1,adb");
                    radioId = R.id.acm_dm2cp_adb_mode;
                } else if (currentSettings.equals("acm,adb")) {
                    Log.i("USBSettings", "Check Radio Button is acm,adb");
                    radioId = R.id.acm_adb_mode;
                } else if (currentSettings.equals("acm")) {
                    Log.i("USBSettings", "Check Radio Button is acm");
                    radioId = R.id.acm_mode;
                } else if (currentSettings.equals("rndis,acm")) {
                    Log.i("USBSettings", "Check Radio Button is rndis,acm");
                    radioId = R.id.rndis_acm_mode;
                } else if (currentSettings.equals("rndis,adb")) {
                    Log.i("USBSettings", "Check Radio Button is rndis,adb");
                    radioId = R.id.rndis_adb_mode;
                } else if (currentSettings.equals("rndis,acm,adb")) {
                    Log.i("USBSettings", "Check Radio Button is rndis,acm,adb");
                    radioId = R.id.rndis_acm_adb_mode;
                } else if (currentSettings.equals("acm,dm,adb")) {
                    radioId = R.id.dm_acm_adb_mode;
                } else {

                    // Covers both unlisted combinations and an unset property, whose default
                    // "None" matches no branch.
                    radioId = -1;
                }
            } else {
                Log.i("USBSettings", "Check Radio Button is mtp");
                radioId = R.id.mtp_mode;
            }
        } else {
            Log.i("USBSettings", "Check Radio Button is mtp,adb");
            radioId = R.id.mtp_adb_mode;
        }

        Log.i("USBSettings", "DEBUGUSB" + radioId);
        // Only a real id is looked up; -1 skips the check so the group keeps its layout default.
        if (radioId > -1) {
            RadioButton mRadioButton = (RadioButton)this.findViewById(radioId);
            mRadioButton.setChecked(true);
        }

        // Requires both the cached flag from onCreate and a fresh existence check before the node
        // is read.
        if (this.mUsbSpeedNodeExist&&new File("/sys/class/usb_notify/usb_control/usb_maximum_speed").exists()) {
            Log.i("USBSettings", "Speed path file");
            // Matching uses contains and tests "full-speed" first. The node is read again for the
            // "high-speed" test, and a value containing neither leaves both speed buttons
            // unchecked.
            if (this.readOneLine("/sys/class/usb_notify/usb_control/usb_maximum_speed").contains("full-speed")) {
                Log.i("USBSettings", "full speed is selected");
                ((RadioButton)this.findViewById(R.id.SpeedFS)).setChecked(true);
            } else if (this.readOneLine("/sys/class/usb_notify/usb_control/usb_maximum_speed").contains("high-speed")) {
                Log.i("USBSettings", "high speed is selected");
                ((RadioButton)this.findViewById(R.id.SpeedHS)).setChecked(true);
            }
        }

    }

    /**
     * Builds the reboot reason as "swsel" followed by the decimal value, for example switchSel 3
     * gives "swsel3", and hands it to PowerManager.reboot, which does not return when the reboot
     * succeeds.
     */
    private void doRebootNSave(int switchSel) {
        String uartswitchParam = "swsel" + switchSel;
        Log.i("USBSettings", "switchsel: " + uartswitchParam);
        PowerManager powerManager = (PowerManager)this.getSystemService(Context.POWER_SERVICE);
        powerManager.reboot(uartswitchParam);
    }

    /**
     * Only sets items to VISIBLE and hides nothing, so any item not named here keeps the
     * visibility it has in the layout.
     */
    private void initRadioItems() {
        // These items are made visible on every device.
        int[] radioItems = new int[]{R.id.mtp_adb_mode, R.id.rndis_adb_mode, R.id.rndis_acm_dm_mode, R.id.rndis_acm_dm_adb_mode, R.id.acm_dm_adb_mode};

        for(int radioItemId : radioItems) {
            this.findViewById(radioItemId).setVisibility(View.VISIBLE);
        }

        // The ADPL, 5G and QDSS modes appear only when the boot hardware name contains the chipset
        // substring and adplflag is false.
        if (!this.adplflag && this.isqcomchipset) {
            this.findViewById(R.id.rmnet_dm_modem_adpl_mode).setVisibility(View.VISIBLE);
            this.findViewById(R.id.rmnet_dm_modem_adpl_adb_mode).setVisibility(View.VISIBLE);
            this.findViewById(R.id.rmnet_dm_modem_adpl_mode_5G).setVisibility(View.VISIBLE);
            this.findViewById(R.id.rmnet_dm_modem_adpl_mode_5G_adb).setVisibility(View.VISIBLE);
            Log.i("USBSettings", "RMNET + DM + MODEM + ADPL + QDSS init for specific models");
            this.findViewById(R.id.rmnet_dm_modem_adpl_qdss_mode).setVisibility(View.VISIBLE);
            this.findViewById(R.id.rmnet_dm_modem_adpl_qdss_mode_adb).setVisibility(View.VISIBLE);
        }

        // The three DM2CP modes appear only for the model codes listed here. changeUI checks a
        // subset of these codes when it re-shows the non-adb DM2CP item.
        if ("SM-G507N".equalsIgnoreCase(model) || "SM-G977N".equalsIgnoreCase(model) || "SM-N975F".equalsIgnoreCase(model) || "SM-G977B".equalsIgnoreCase(model) || "SM-N975NU".equalsIgnoreCase(model) || "SM-N976F".equalsIgnoreCase(model) || "SM-N976B".equalsIgnoreCase(model) || "SM-N976N".equalsIgnoreCase(model) || "SM-N971N".equalsIgnoreCase(model) || "SM-G981B".equalsIgnoreCase(model) || "SM-G986B".equalsIgnoreCase(model) || "SM-G988B".equalsIgnoreCase(model)) {
            Log.i("USBSettings", "Beyond2 5G or beyondX model or Davinci specific radio button");
            this.findViewById(R.id.rndis_acm_dm2cp_adb_mode).setVisibility(View.VISIBLE);
            this.findViewById(R.id.acm_dm2cp_adb_mode).setVisibility(View.VISIBLE);
            this.findViewById(R.id.rndis_acm_dm2cp_mode).setVisibility(View.VISIBLE);
        }

        if ("SM-P200".equalsIgnoreCase(model) || "SM-T510".equalsIgnoreCase(model)) {
            Log.i("USBSettings", "ACM+DM+ADB radio button init for specific models");
            this.findViewById(R.id.rndis_acm_dm_adb_mode).setVisibility(View.VISIBLE);
        }

        // The full-speed and high-speed buttons appear only when the max-speed node existed during
        // onCreate.
        if (this.mUsbSpeedNodeExist) {
            Log.i("USBSettings", "Watch specific radio button");
            this.findViewById(R.id.SpeedFS).setVisibility(View.VISIBLE);
            this.findViewById(R.id.SpeedHS).setVisibility(View.VISIBLE);
        }

    }

    /**
     * Returns the trimmed first line of a file. It returns "" when the file is missing, unreadable
     * or empty, so callers can call string methods on the result without a null check.
     */
    private String readOneLine(String fname) {
        String line = "";
        FileReader fr = null;
        BufferedReader br = null;

        try {
            fr = new FileReader(fname);
            br = new BufferedReader(fr, 8096);
            line = br.readLine();
        } catch (FileNotFoundException e) {
            Log.i("USBSettings", "FileNotFoundException");
            e.printStackTrace();
        } catch (IOException e) {
            Log.i("USBSettings", "IOException");
            e.printStackTrace();
        } finally {
            try {
                if (fr != null) {
                    fr.close();
                }

                if (br != null) {
                    br.close();
                }
            } catch (IOException e) {
                Log.i("USBSettings", "IOException close()");
                e.printStackTrace();
            }

        }

        // readLine returns null on an empty file, and a failed open leaves line as "", so both
        // cases become "".
        return line == null ? "" : line.trim();
    }

    /**
     * Checked once in onCreate to set mUsbSpeedNodeExist.
     */
    private boolean isSpeedNodeExist() {
        return new File("/sys/class/usb_notify/usb_control/usb_maximum_speed").exists();
    }

    /**
     * Compares case-sensitively against the exact trimmed text "AP"; any other content counts as
     * not routed to AP.
     */
    private boolean isUartAP() {
        return "AP".equals(this.readOneLine("/sys/class/sec/switch/uart_sel"));
    }

    /**
     * Replaces the file's content with value, writing no trailing newline. Failures are only
     * logged and nothing is returned, so callers go on to set the matching persist property either
     * way.
     */
    private void writeFile(String filepath, String value) {
        FileWriter fw = null;

        try {
            fw = new FileWriter(filepath);
            fw.write(value);
        } catch (IOException e) {
            Log.i("USBSettings", "IOExceptionfilepath : " + filepath + " value : " + value);
        } finally {
            Log.i("USBSettings", "Write Success!");

            if (fw != null) {
                try {
                    fw.close();
                } catch (IOException e) {
                    Log.i("USBSettings", "IOException");
                }
            }

        }

    }

    /**
     * Acts only when adb is off. When adb is on, it leaves visibility as initRadioItems set it and
     * re-shows nothing that was hidden on an earlier resume.
     */
    protected void changeUI() {
        Log.d("USBSettings", "changing adb options");
        // An unset adb_enabled setting reads as 0, so the adb items are hidden when the value is
        // absent.
        int isAdb = Settings.Global.getInt(this.getApplicationContext().getContentResolver(), "adb_enabled", 0);
        Log.d("USBSettings", "Debug Value is " + isAdb);
        if (isAdb == 0) {
            RadioButton mRadioButton = null;
            int[] adbItemIds = new int[]{R.id.rndis_acm_dm_adb_mode, R.id.ptp_adb_mode, R.id.dm_modem_adb_mode, R.id.mtp_adb_mode, R.id.rndis_adb_mode, R.id.acm_adb_mode, R.id.rndis_acm_adb_mode, R.id.dm_acm_adb_mode, R.id.acm_dm2cp_adb_mode, R.id.rndis_dm_modem_adb_mode, R.id.rndis_acm_dm2cp_adb_mode, R.id.acm_dm_adb_mode, R.id.rmnet_dm_modem_adpl_adb_mode, R.id.rmnet_dm_modem_adb_mode, R.id.rmnet_dm_modem_adpl_mode_5G_adb, R.id.rmnet_dm_modem_adpl_qdss_mode_adb};

            for(int adbItemId : adbItemIds) {
                mRadioButton = (RadioButton)this.findViewById(adbItemId);
                // findViewById returns null for ids absent from the current layout, so each lookup
                // is checked before use.
                if (mRadioButton != null) {
                    mRadioButton.setVisibility(View.GONE);
                }
            }

            // After the adb variants are hidden, plain MTP is forced visible so a non-adb
            // file-transfer choice stays available.
            mRadioButton = (RadioButton)this.findViewById(R.id.mtp_mode);
            if (mRadioButton != null) {
                mRadioButton.setVisibility(View.VISIBLE);
            }

            // For these models the non-adb DM2CP mode is re-shown so that, with its adb variant
            // hidden, one DM2CP choice remains.
            if ("SM-G977N".equalsIgnoreCase(model) || "SM-G977B".equalsIgnoreCase(model) || "SM-N971N".equalsIgnoreCase(model) || "SM-N976N".equalsIgnoreCase(model) || "SM-N976B".equalsIgnoreCase(model) || "SM-G981B".equalsIgnoreCase(model) || "SM-G986B".equalsIgnoreCase(model) || "SM-G988B".equalsIgnoreCase(model)) {
                Log.d("USBSettings", "Inside DM2CP");
                mRadioButton = (RadioButton)this.findViewById(R.id.rndis_acm_dm2cp_mode);
                if (mRadioButton != null) {
                    mRadioButton.setVisibility(View.VISIBLE);
                }
            }
        }

    }
}
