/*
 * Collects file and storage helpers: a recursive delete that accepts null, a non-empty-file check
 * that swallows errors, and a mounted check that also stores the last state it read in
 * storageState. CacheDirectories.getCacheDir resolves a cache folder either through the Context or
 * by building Android/data/<package>/files/cache by hand. The helpers share no state except
 * storageState.
 */
package com.android.absbase.utils;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.io.IOException;

/**
 * 文件 I/O 与外部存储的实用工具。
 *
 * 提供缓存的外部存储状态 [storageState]、应用特定缓存目录、文件删除以及非空文件检查的辅助方法。
 */
public final class FileUtils {

    /**
     * 外部存储状态的缓存及其锁对象。
     */
	public static final Object storageLock = new Object();
	/**
	 * volatile makes a write from one thread visible to readers on other threads, and the field
	 * holds null until something assigns it.
	 */
	public static volatile String storageState;
	static {
        BroadcastReceiver smReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                storageState = Environment.getExternalStorageState();
            }
        };
	}

    /**
     * 检查路径是否指向非空文件。
     *
     * @param path 以字符串表示的待验证文件绝对路径。
     * @return 文件存在且字节长度大于零时返回 `true`。
     */
    public static boolean isNonEmptyFile(String path) {
        try {
            if (TextUtils.isEmpty(path)) {
                return false;
            }
            File file = new File(path);
            // All three checks are needed, because a directory exists but is not a file and a
            // zero-length file counts as empty. Any exception, such as a SecurityException on
            // access, yields false.
            return file.exists() && file.isFile() && file.length() != 0;
        } catch (Exception e) {
            e.getMessage();
        }

        return false;
    }

    /**
     * 判断外部存储是否已挂载。
     *
     * @return 外部存储状态为已挂载时返回 `true`。
     */
	public static boolean isExternalStorageMounted() {
		// The state is read fresh on each call and kept in storageState as the last observed one.
		String state = Environment.getExternalStorageState();
		storageState = state;
		return Environment.MEDIA_MOUNTED.equals(state);
    }

    /**
     * 递归删除给定的文件或目录，可选择保留目录本身。
     *
     * @param file 要删除的文件/目录，可为 `null`（no-op）。
     * @param saveDirs 为 true 时清除子项但保留目录本身。
     */
    public static void deleteFiles(File file, boolean saveDirs) {
        if (file == null) {
            return;
        }
        if (!file.exists()) {
            return;
        }
        // Plain files are removed at once, and directories go on to the recursion below.
        if (file.isFile()) {
            file.delete();
            return;
        }
        File[] sub = file.listFiles();
        // listFiles returns null when the directory cannot be listed, and the method then stops
        // without deleting the directory.
        if (sub == null) {
            return;
        }
        for (File child : sub) {
            // saveDirs is passed down, so with true every nested directory is emptied but kept,
            // leaving only the directory tree. With false the children go first, because
            // File.delete fails on a non-empty directory.
            deleteFiles(child, saveDirs);
        }
        if (!saveDirs) {
            file.delete();
        }
    }

    /**
     * 检索和创建应用特定缓存的辅助工具。
     */
	public static final class CacheDirectories {
		public static final CacheDirectories instance = new CacheDirectories();
        public static final String SUFFIX_SCOPE = "";
        public static final File EXTERNAL_DATA_DIR = new File(new File(Environment.getExternalStorageDirectory(), "Android"), "data");

        /**
         * 获取适当的缓存目录。
         *
         * @param context 用于访问外部文件目录的 [Context]。
         * @param hasWritePermission 为 true 时使用 Android/data 下的应用目录，否则使用 [Context.getExternalFilesDir]。
         * @return 可用时返回 [File]，目录无法创建时返回 `null`。
         */
		public static File getCacheDir(Context context, boolean hasWritePermission) {
            if (!hasWritePermission) {
                // Without write permission the per-app external files directory named cache is
                // used, and it can be null when shared storage is unavailable.
                return context.getExternalFilesDir("cache");
            } else {
                // The class lock serialises the exists-then-mkdirs sequence between threads.
                synchronized (CacheDirectories.class) {
                    String suffix = "";
                    if (hasWritePermission) {
                        suffix += SUFFIX_SCOPE;
                    }
                    String packageName = context.getPackageName() + suffix;
                    String privateSubfileFiles = "files";
                    // For package com.example.app this builds <external
                    // storage>/Android/data/com.example.app/files.
                    File filesDir = new File(new File(EXTERNAL_DATA_DIR, packageName), privateSubfileFiles);
                    if (!filesDir.exists()) {
						// 在 Android/data 目录下放置 .nomedia 文件
						String nomedia = ".nomedia";
                        try {
                            // The marker is attempted only when the files folder is missing, and a
                            // failure to create it is ignored.
                            new File(EXTERNAL_DATA_DIR, nomedia).createNewFile();
                        } catch (IOException e) {
                        }
                        // If the files folder cannot be created, null is returned and no cache
                        // folder is attempted.
                        boolean success = filesDir.mkdirs();
                        if (!success) {
                            return null;
                        }
                    }
                    File cacheDir = new File(filesDir, "cache");
                    if (!cacheDir.exists()) {
                        if (!cacheDir.mkdirs()) {
							cacheDir.toString();
                            return null;
                        }
                    }
					return cacheDir;
                }
            }
        }
    }

}
