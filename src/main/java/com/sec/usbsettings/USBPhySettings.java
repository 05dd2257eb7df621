/*
 * Lets a user on an engineering build of one of four supported chips edit bit fields of the USB
 * PHY tuning register and write the result to the usb_tune sysfs file. check_AP fills the static
 * {offset, width} table, and onCreate wires the views only when both the build type and the chip
 * check pass. Picking a field in the top radio group sets base_addr and data_length and shows the
 * value group of that width. Picking a value then rewrites those bits in dec_phyparam. OK writes
 * dec_phyparam as hex and rereads the register, which onResume also does through print_register,
 * reloading dec_phyparam from the file.
 */
package com.sec.usbsettings;

import android.app.Activity;
import android.os.Bundle;
import android.os.SystemProperties;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;
import android.widget.TextView;

import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class USBPhySettings extends Activity implements OnCheckedChangeListener{    
    
    Button btn_ok;
    TextView phyparam;
    RadioGroup rdg_usbphy,  rdg_2bit, rdg_3bit, rdg_4bit;
    /**
     * Holds the last raw register text, which is cut to its first seven characters after it is
     * displayed.
     */
    String phyparam0;
    private String USB_PHY_PATH = "/sys/class/android_usb/android0/usb_tune";
    private String USB_STATE = "/sys/class/android_usb/android0/state";
    /**
     * base_addr and data_length are the bit offset and width of the field picked in rdg_usbphy.
     * dec_phyparam is the register value being edited: print_register reloads it from the file and
     * the OK button writes it back.
     */
    int base_addr = 0, data_length = 0, dec_phyparam = 0;
    /**
     * Each array is {bit offset, field width} and is filled by check_AP; they are static so that
     * static method can set them.
     */
    static int sqrx_config[] = new int[2], txvre_config[] = new int[2],
        txpreempamp_config[] = new int[2], compdis_config[] = new int[2];

    @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.usbphysetting);
            // Views and listeners are set up only when ro.build.type is "eng" and check_AP accepts
            // the chip; otherwise the layout shows with no handlers and phyparam stays null.
            if("eng".equalsIgnoreCase(SystemProperties.get("ro.build.type"))) {
                if(check_AP()) {
                    btn_ok = (Button)findViewById(R.id.ok_button);
                    btn_ok.setOnClickListener(mClickListener);
                    rdg_usbphy = (RadioGroup)findViewById(R.id.usbphy_rdg);
                    /* Get the current radio button selected with usb phy parameter */
                    rdg_usbphy.setOnCheckedChangeListener(new OnCheckedChangeListener() {
                        public void onCheckedChanged(RadioGroup group, int checkedId) {
                            // Skipped when the register text shows that readFile failed ("Not
                            // supported") or that onResume found the port disconnected. In that
                            // case base_addr, data_length and the visible value group stay
                            // unchanged.
                            if(!phyparam.getText().toString().contains("Not supported") && !phyparam.getText().toString().contains("Disconnect")) {
                                // An unmatched id leaves the previous field selected.
                                switch(checkedId) {
                                    case R.id.sqrxtune: 
                                        base_addr = sqrx_config[0];
                                        data_length = sqrx_config[1];
                                        break;
                                    case R.id.txvreftune:
                                        base_addr = txvre_config[0];
                                        data_length = txvre_config[1];
                                        break;  
                                    case R.id.txpreempamptune:
                                        base_addr = txpreempamp_config[0];
                                        data_length = txpreempamp_config[1];
                                        break;
                                    case R.id.compdistune:
                                        base_addr = compdis_config[0];
                                        data_length = compdis_config[1];
                                        break;
                                }

                                // Only the value group with 2^width choices is shown: width 2
                                // gives four options, 3 gives eight, 4 gives sixteen. For example,
                                // compdistune has width 3, so the 3-bit group appears. Any other
                                // width changes no visibility.
                                if(data_length == 2) {
                                    rdg_2bit.setVisibility(View.VISIBLE);
                                    rdg_3bit.setVisibility(View.GONE);
                                    rdg_4bit.setVisibility(View.GONE);
                                } else if(data_length == 3) {
                                    rdg_2bit.setVisibility(View.GONE);
                                    rdg_3bit.setVisibility(View.VISIBLE);
                                    rdg_4bit.setVisibility(View.GONE);
                                } else if(data_length == 4) {
                                    rdg_2bit.setVisibility(View.GONE);
                                    rdg_3bit.setVisibility(View.GONE);
                                    rdg_4bit.setVisibility(View.VISIBLE);
                                }
                            }
                        }
                    });

                    /* Get the current radio button selected with 2bit Parameter */
                    rdg_2bit = (RadioGroup)findViewById(R.id.twobit_rdg);
                    // The activity itself handles all three value groups in its own
                    // onCheckedChanged.
                    rdg_2bit.setOnCheckedChangeListener(this);
                    /* Get the current radio button selected with 3bit Parameter */
                    rdg_3bit = (RadioGroup)findViewById(R.id.threebit_rdg);
                    rdg_3bit.setOnCheckedChangeListener(this);

                    /* Get the current radio button selected from tx V refrence */
                    rdg_4bit = (RadioGroup)findViewById(R.id.fourbit_rdg);
                    rdg_4bit.setOnCheckedChangeListener(this);

                    phyparam = (TextView) findViewById(R.id.v_register);
                }
            }
        }

    @Override
        protected void onResume() {
            super.onResume();
            // Off eng builds of supported chips the views were never looked up.
            if(phyparam == null)
                return;
            // Only the first three characters of the state file are checked. Text starting with
            // "DIS" counts as disconnected; anything else, including "Not supported", goes on to
            // print_register.
            if(!"DIS".equalsIgnoreCase(readFile(USB_STATE).substring(0, 3)))
                print_register();
            else {
                phyparam.setText("Disconnect");
            }
        }

    /**
     * Only the bits of the currently selected field are rewritten, and nothing reaches the
     * hardware until OK is pressed.
     */
    public void onCheckedChanged(RadioGroup group, int checkedId) {        
        // The width is chosen by group identity rather than by checkedId, because the 2-bit and
        // 3-bit groups share the sq ids.
        if(group.equals(rdg_2bit)) {
            // The field is cleared first and then the chosen value is ORed in. For sqrxtune
            // (offset 12, width 3), the mask 7 << 12 = 0x7000 is cleared, and choosing sq5 ORs in
            // 0x5000.
            dec_phyparam = (dec_phyparam & ~(make_clear_bit(data_length) << base_addr));
            switch(checkedId) {
                case R.id.sq0:
                    dec_phyparam |= (0x0 << base_addr);
                    break;
                case R.id.sq1: 
                    dec_phyparam |= (0x1 << base_addr);
                    break;
                case R.id.sq2: 
                    dec_phyparam |= (0x2 << base_addr);
                    break;
                case R.id.sq3:
                    dec_phyparam |= (0x3 << base_addr);
                    break;
                // An unmatched id leaves the field cleared to zero.
                default:
                    break;
            }
        } else if(group.equals(rdg_3bit)) {
            dec_phyparam = (dec_phyparam & ~(make_clear_bit(data_length) << base_addr));
            switch(checkedId) {
                case R.id.sq0:
                    dec_phyparam |= (0x0 << base_addr);
                    break;
                case R.id.sq1: 
                    dec_phyparam |= (0x1 << base_addr);
                    break;
                case R.id.sq2: 
                    dec_phyparam |= (0x2 << base_addr);
                    break;
                case R.id.sq3:
                    dec_phyparam |= (0x3 << base_addr);
                    break;
                case R.id.sq4:
                    dec_phyparam |= (0x4 << base_addr);
                    break;
                case R.id.sq5:
                    dec_phyparam |= (0x5 << base_addr);
                    break;
                case R.id.sq6:
                    dec_phyparam |= (0x6 << base_addr);
                    break;
                case R.id.sq7:
                    dec_phyparam |= (0x7 << base_addr);
                    break;
                default:
                    break;
            }
        } else if(group.equals(rdg_4bit)) {
            // For txvreftune (offset 0, width 4) the mask is 0xF, and choosing tx10 sets the low
            // four bits to 0xA.
            dec_phyparam = (dec_phyparam & ~(make_clear_bit(data_length) << base_addr));
            switch(checkedId) {
                case R.id.tx0:
                    dec_phyparam |= (0x0 << base_addr);
                    break;
                case R.id.tx1: 
                    dec_phyparam |= (0x1 << base_addr);
                    break;
                case R.id.tx2: 
                    dec_phyparam |= (0x2 << base_addr);
                    break;
                case R.id.tx3:
                    dec_phyparam |= (0x3 << base_addr);
                    break;
                case R.id.tx4:
                    dec_phyparam |= (0x4 << base_addr);
                    break;
                case R.id.tx5:
                    dec_phyparam |= (0x5 << base_addr);
                    break;
                case R.id.tx6:
                    dec_phyparam |= (0x6 << base_addr);
                    break;
                case R.id.tx7:
                    dec_phyparam |= (0x7 << base_addr);
                    break;
                case R.id.tx8:
                    dec_phyparam |= (0x8 << base_addr);
                    break;
                case R.id.tx9:
                    dec_phyparam |= (0x9 << base_addr);
                    break;
                case R.id.tx10:
                    dec_phyparam |= (0xA << base_addr);
                    break;
                case R.id.tx11:
                    dec_phyparam |= (0xB << base_addr);
                    break;
                case R.id.tx12:
                    dec_phyparam |= (0xC << base_addr);
                    break;
                case R.id.tx13:
                    dec_phyparam |= (0xD << base_addr);
                    break;
                case R.id.tx14:
                    dec_phyparam |= (0xE << base_addr);
                    break;
                case R.id.tx15:
                    dec_phyparam |= (0xF << base_addr);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Returns true and fills the field table only for the exynos and universal 5430 and 5433
     * names. Any other chip leaves the arrays at zero and returns false.
     */
    public static boolean check_AP() {
        String chipName = SystemProperties.get("ro.chipname", "NONE");

        // When ro.chipname is unset, the "NONE" default sends the lookup on to ro.product.board.
        if ("NONE".equalsIgnoreCase(chipName)) {
            chipName = SystemProperties.get("ro.product.board", "NONE");
        }

        if ("exynos5433".equalsIgnoreCase(chipName) ||
            "universal5433".equalsIgnoreCase(chipName) ||
            "exynos5430".equalsIgnoreCase(chipName) ||
            "universal5430".equalsIgnoreCase(chipName)) {
            sqrx_config[0] = 12;
            sqrx_config[1] = 3;
            txvre_config[0] = 0;
            txvre_config[1] = 4;
            // txpreempamp occupies bits 21 and 22, giving a mask of 3 << 21 = 0x600000.
            txpreempamp_config[0] = 21;
            txpreempamp_config[1] = 2;
            compdis_config[0] = 18;
            compdis_config[1] = 3;
            return true;
        }
        return false;
    }
    
    /**
     * This field is initialized along with the other instance fields, before onCreate runs, so it
     * already exists when onCreate attaches it to the OK button.
     */
    View.OnClickListener mClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.ok_button) {
                // toHexString gives lowercase hex with no prefix or leading zeros, so 0x5000
                // becomes "5000".
                String hexphyparam = Integer.toHexString(dec_phyparam);
                writeFile(USB_PHY_PATH,hexphyparam);
                // Rereading shows what the driver actually holds and brings dec_phyparam back in
                // line with it.
                print_register();
            }
        }
    };
    
    /**
     * Shows the full register text, then parses its first seven characters as hex into
     * dec_phyparam. If parsing fails, the exception is printed and dec_phyparam keeps its previous
     * value.
     */
    private void print_register() {
        phyparam0 = readFile(USB_PHY_PATH);
        phyparam.setText(phyparam0);
        phyparam0 = phyparam0.substring(0,7);
        try {
            dec_phyparam = Integer.parseInt(phyparam0, 16);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void writeFile(String file, String txt) { 
        // Nothing is written while the state reads as disconnected. Open and write errors are
        // swallowed, so the reread after OK is the only feedback.
        if(!"DIS".equalsIgnoreCase(readFile(USB_STATE).substring(0,3))) {
            FileWriter mFileWriter = null; 
            try { 
                mFileWriter = new FileWriter(file); 
                mFileWriter.write(txt); 
            } catch (IOException  e) { 
            } finally {
                if(mFileWriter != null) { 
                    try {
                        mFileWriter.close();
                    } catch (IOException e) { 
                    } 
                } 
            }
        } 
    } 

    /**
     * Reads the whole file in 200-char chunks until read returns -1. An IOException on open, read
     * or close returns "Not supported", which is the marker the field listener checks for.
     */
    private static String readFile(String file) { 
        FileReader mFileReader = null; 
        String str = ""; 
        try { 
            mFileReader = new FileReader(file); 
            StringBuilder sb = new StringBuilder();
            char[] buf = new char[200]; 
            while (true) { 
                int len = mFileReader.read(buf, 0, buf.length);
                if (len < 0) {
                    break; 
                } 
                sb.append(String.valueOf(buf, 0, len)); 
            }
            str = sb.toString(); 
        } catch (IOException  e) { 
            str = "Not supported";
        } finally {
            if (mFileReader != null) {
                try {
                    mFileReader.close();
                } catch (IOException e) { 
                    str = "Not supported";
                }
            } 
        } 
        return str;
    }

    /**
     * Returns 2^max - 1, a mask of the max low bits: 2 gives 3, 3 gives 7, 4 gives 15, and 0 gives
     * 0.
     */
    private int make_clear_bit(int max) {
        int i = 1;
        for(int j = 0; j < max; j++) {
            i *= 2;
        }
        return i - 1;
    }
}
