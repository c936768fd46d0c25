/*
 * Dispatches package add, remove, replace and restart broadcasts to the listeners kept in the
 * static listeners map. Loading the class registers one receiver with a package-scheme filter on
 * the application context. ListenerRegistry.register adds listeners keyed by their hashCode,
 * either directly or behind a WeakReference. onReceive unwraps each entry and calls the listeners
 * that are still reachable. The map is shared between register and the broadcast thread, which is
 * why it is concurrent.
 */
package com.android.absbase.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;

import java.lang.ref.WeakReference;
import java.util.concurrent.ConcurrentHashMap;

import com.android.absbase.AppContext;

/**
 * 监听应用安装/卸载等软件包变更事件的广播接收器。
 *
 * 在类初始化时注册了 [Intent.ACTION_PACKAGE_ADDED]、[Intent.ACTION_PACKAGE_REMOVED]、
 * [Intent.ACTION_PACKAGE_REPLACED]、[Intent.ACTION_PACKAGE_RESTARTED] 广播，
 * 并将事件分发给通过 [registry] 注册的监听者。
 *
 * 监听者通过 [hashCode] 存储，可以选择保存强引用或弱引用，以避免内存泄漏。
 */
public final class SystemInstallBroadcastReceiver extends BroadcastReceiver {
    /**
     * 软件包事件回调接口。
     *
     * @param context 触发回调的 [Context]。
     * @param action 原始广播的动作。
     * @param packageName 与事件关联的包名，如果未提供数据字段则为 `null`。
     * @param dataIntent 原始广播 [Intent]。
     */
    public interface PackageChangeListener {
        /**
         * packageName is the scheme-specific part of the data URI, so package:com.example.app
         * gives com.example.app.
         */
        void onPackageChanged(Context context, String action, String packageName, Intent dataIntent);
    }

    /**
     * 注册监听者的辅助类。
     */
    public static final class ListenerRegistry {
        /**
         * 向内部列表注册新的监听者。
         *
         * @param listener 想要监听安装/卸载事件的实例。
         * @param isWeakReference 是否使用 [WeakReference] 包装监听者。
         */
        public synchronized void register(final PackageChangeListener listener, boolean isWeakReference) {
            // The key is the listener's hashCode, so registering the same listener again does
            // nothing, even with a different reference mode. Two distinct listeners with equal
            // hash codes share one slot, and the later one is ignored.
            int hashCode = listener.hashCode();
            if (!listeners.containsKey(hashCode)) {
                if (isWeakReference) {
                    // A weak entry stays in the map after its listener has been collected, and
                    // onReceive simply skips it.
                    listeners.put(hashCode, new WeakReference<>(listener));
                } else {
                    listeners.put(hashCode, listener);
                }
            }
        }

        
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (null == intent) {
            return;
        }
        String action = intent.getAction();
        // A broadcast without an action is ignored entirely, while a missing data URI only leaves
        // the package name null.
        if (null == action) {
            return;
        }
        Uri uri = intent.getData();
        String pkg = null;
        if (null != uri) {
            pkg = uri.getSchemeSpecificPart();
        }
        // Iterating a snapshot copy means a listener registered during dispatch is not called for
        // this broadcast.
        for (Object value : new java.util.ArrayList<>(listeners.values())) {
            PackageChangeListener listener = null;
            if (value instanceof PackageChangeListener) {
                listener = (PackageChangeListener) value;
            } else if (value instanceof WeakReference) {
                // A cleared WeakReference returns null, which fails the instanceof check, so the
                // entry is skipped.
                Object referent = ((WeakReference) value).get();
                if (referent instanceof PackageChangeListener) {
                    listener = (PackageChangeListener) referent;
                }
            }
            if (null != listener) {
                listener.onPackageChanged(context, action, pkg, intent);
            }
        }
    }

    
    public static final ListenerRegistry registry = new ListenerRegistry();
    public static final ConcurrentHashMap<Integer, Object> listeners = new ConcurrentHashMap<>();

    static {
        IntentFilter filter = new IntentFilter();
        SystemInstallBroadcastReceiver receiver = new SystemInstallBroadcastReceiver();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addAction(Intent.ACTION_PACKAGE_RESTARTED);
        // Package broadcasts carry a package: data URI, and a filter with no data scheme would not
        // match intents that have data.
        filter.addDataScheme("package");
		Context context = AppContext.getAppContext();
        context.registerReceiver(receiver, filter);
    }
}
