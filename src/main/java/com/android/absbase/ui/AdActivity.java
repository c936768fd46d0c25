/*
 * Shows a blank, transparent, full-screen activity that hands its resume and pause moments to a
 * LifecycleListener and finishes itself as soon as it resumes. The caller places the listener in
 * pendingCallbacks under a fixed key before launching. onResume takes the listener out, calls
 * onResumed and then finish, and the pause that follows calls onPaused on the same listener.
 * cleanupHandler lets other code drop a pending entry by key on the main thread.
 */
package com.android.absbase.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.SoftReference;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 轻量级的全屏广告承载 Activity，通过回调传递生命周期事件并提供沉浸式体验。
 *
 * 回调需预先以固定 Key 放入 [pendingCallbacks]，在恢复时取出 [LifecycleListener]。该 Activity 会自行处理：
 * - 关闭进入/退出动画；
 * - 持续应用沉浸式系统栏样式；
 * - 恢复后自动结束。
 */
public final class AdActivity extends Activity {
    /**
     * 用于监听广告展示状态的简单接口。
     */
	public interface LifecycleListener {
		void onResumed(Activity activity);
        void onPaused(Activity activity);
	}

	/**
	 * Set in onResume and read in onPause, it stays null when no listener was waiting.
	 */
	public LifecycleListener callback;

	public static final ConcurrentHashMap<String, Object> pendingCallbacks = new ConcurrentHashMap<>();
	// what == 1 时移除 msg.obj 对应的挂起回调
	public static final Handler cleanupHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
			// Only what == 1 with a String obj removes an entry, as in obtainMessage(1, key).
			// Other messages are consumed and ignored because the callback returns true.
			if (msg.what == 1) {
                Object callback = msg.obj;
				String key = callback instanceof String ? (String) callback : null;
				if (key != null) {
                    pendingCallbacks.remove(key);
                }
            }
            return true;
        }
    });

	@Override
	public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        overridePendingTransition(0, 0);
        applyImmersiveFlags(this);
        SoftReference<Activity> weakReference = new SoftReference<>(this);
		// An empty plain View is the whole content, so nothing but the transparent window is
		// shown.
		View view = new View(this);
		setContentView(view);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
    }

    public static void applyImmersiveFlags(AdActivity activity) {
        Window window = activity.getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(Color.TRANSPARENT);
        window.setNavigationBarColor(Color.TRANSPARENT);
        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        WindowManager.LayoutParams params = activity.getWindow().getAttributes();
        // The flags are ORed into the existing systemUiVisibility to hide both system bars. Sticky
        // immersive mode lets a swipe reveal the bars only temporarily.
        params.systemUiVisibility |= View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_FULLSCREEN;
        window.setAttributes(params);
    }

	@Override
	public void onResume() {
        super.onResume();
        applyImmersiveFlags(this);
        // remove rather than get means a queued listener fires for one launch only.
        Object existCallback = pendingCallbacks.remove("ck_dkdkkeflkfkkfs");
		callback = existCallback instanceof LifecycleListener ? (LifecycleListener) existCallback : null;
        if (callback != null) {
            callback.onResumed(this);
        }
        // Finishing right after resume triggers onPause, so onPaused always follows onResumed for
        // the same listener.
        finish();
    }

	@Override
    public void onPause() {
        super.onPause();
        if (callback != null) {
            callback.onPaused(this);
        }
        overridePendingTransition(0, 0);
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, 0);
    }
}
