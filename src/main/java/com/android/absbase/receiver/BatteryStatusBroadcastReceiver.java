/*
 * Forwards battery, charging-power and USB-state broadcasts into the process-wide batteryEvents
 * LiveData as (action, intent) pairs. The static initializer creates the LiveData and registers
 * one receiver instance on the application context when the class is first loaded. Observers
 * therefore get events only after something has touched the class. onReceive then posts every
 * non-null intent it gets.
 */
package com.android.absbase.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import androidx.lifecycle.MutableLiveData;

import kotlin.Pair;

import com.android.absbase.AppContext;

/**
 * 监听电池状态变化并通过 LiveData 分发的广播接收器。
 *
 * 通过注册以下系统广播，将 [Intent] 事件推送到 [batteryEvents]：
 * - [Intent.ACTION_BATTERY_CHANGED]：电量百分比与充放电状态变化。
 * - [Intent.ACTION_BATTERY_LOW]/[Intent.ACTION_BATTERY_OKAY]：低电量提醒/恢复。
 * - [Intent.ACTION_POWER_CONNECTED]/[Intent.ACTION_POWER_DISCONNECTED]：AC/USB 供电变化。
 * - `android.hardware.usb.action.USB_STATE`：USB 线连接/断开状态更新。
 *
 * 监听生命周期等同于应用进程，无需手动反注册。
 */
public final class BatteryStatusBroadcastReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        
        // A null intent is dropped before anything is posted.
        if (null == intent) {
            return;
        }
        String action = intent.getAction();
        if (null != action) {
            // Every case falls through to the default break, so the switch neither filters nor
            // changes anything, and every non-null intent reaches the post below.
            switch (action) {
                case Intent.ACTION_POWER_DISCONNECTED:
                    
                case Intent.ACTION_POWER_CONNECTED:
                    
                case Intent.ACTION_BATTERY_LOW:
                    
                case Intent.ACTION_BATTERY_OKAY:
                    
                case "android.hardware.usb.action.USB_STATE":
                    
                case Intent.ACTION_BATTERY_CHANGED:
                    
                default:
                    break;
            }
        }

        // postValue hands the pair to the main thread, and a missing action becomes the empty
        // string so the first element is never null. Several posts made before observers run can
        // collapse into the last one.
        batteryEvents.postValue(new Pair<>(
        	action == null ? "" : action, intent
		));
    }

    

	public static final MutableLiveData<Pair<String, Intent>> batteryEvents;

    static {
        BatteryStatusBroadcastReceiver store = new BatteryStatusBroadcastReceiver();
        // The LiveData is created before registration because onReceive posts to it as soon as a
        // broadcast arrives.
        batteryEvents = new MutableLiveData<>();
        Context context = AppContext.getAppContext();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_BATTERY_LOW);
        intentFilter.addAction(Intent.ACTION_BATTERY_OKAY);
        intentFilter.addAction(Intent.ACTION_POWER_CONNECTED);
        intentFilter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        intentFilter.addAction("android.hardware.usb.action.USB_STATE");
        // ACTION_BATTERY_CHANGED is sticky, so the current battery state is delivered soon after
        // this registration without waiting for a change.
        context.registerReceiver(store, intentFilter);
        context.registerReceiver(store, new IntentFilter("android.hardware.usb.action.USB_STATE"));
    }
}
