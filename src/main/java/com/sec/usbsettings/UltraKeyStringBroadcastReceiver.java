/*
 * Turns a secret-code broadcast into an activity launch, opening USBSettings in a new task when
 * the code's host is "0808".
 */
package com.sec.usbsettings;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class UltraKeyStringBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent.getAction() == null) {
            Log.e("USBSettings","onReceive : intent is null");
            return;
        }
        String action = intent.getAction();
        Intent newintent = null;
        if (action.equals("com.samsung.android.action.SECRET_CODE")){
            newintent = new Intent("android.intent.action.MAIN");
            // For any other host, the MAIN intent has no target class but is still started.
            String host = intent.getData().getHost();
            Log.i("USBSettings","host is " + host);
            if("0808".equals(host)) {
                newintent.setClass(context, USBSettings.class);
                Log.i("USBSettings","set intent - USBSettings");
            }
            // A new-task flag is required because a receiver's context is not an activity.
            newintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(newintent);
        }
    }
}
