package com.nornelin.plugins;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Alarms do not survive a reboot. On BOOT_COMPLETED this re-creates the stored channels and
 * alarms.
 */
public class AndroidNotificationsBootReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        AndroidNotificationsManager.restoreNotifications(context);
    }
}
