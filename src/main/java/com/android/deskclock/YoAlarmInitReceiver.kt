package com.android.deskclock

import alarm.AlarmRegistry
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import core.Logger

/**
 * Restores the alarm clock after a reboot. It stays enabled only while an alarm is on, so a device
 * without alarms does not start the app at boot.
 */
class YoAlarmInitReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        initialize(context)
    }

    companion object {
        fun initialize(context: Context?) {
            if (context == null) {
                return
            }
            val enabledCount = AlarmRegistry.instance.alarms.values.count { it.isEnabled }
            Logger.log("YoAlarmInitReceiver", "initialize: enabled alarms=$enabledCount")
            val state = if (enabledCount > 0) PackageManager.COMPONENT_ENABLED_STATE_ENABLED else PackageManager.COMPONENT_ENABLED_STATE_DISABLED
            context.packageManager.setComponentEnabledSetting(ComponentName(context, YoAlarmInitReceiver::class.java), state, PackageManager.DONT_KILL_APP)
        }
    }
}
