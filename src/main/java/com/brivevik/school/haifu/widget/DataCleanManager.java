/*
 * Deletes this app's databases whose names start with a given prefix, and empties its internal
 * cache directory, recursing through subdirectories.
 */
package com.brivevik.school.haifu.widget;

import android.content.Context;

import java.io.File;

/**
 * 清除本应用的数据库和内部缓存
 */
public class DataCleanManager {

	/** 删除名字以 prefix 开头的所有数据库 */
	public static void cleanDatabases(Context context, String prefix) {
		for (String name : context.databaseList()) {
			if (name.startsWith(prefix)) {
				context.deleteDatabase(name);
			}
		}
	}

	/** 清除本应用内部缓存(/data/data/包名/cache) */
	public static void cleanInternalCache(Context context) {
		deleteFilesByDirectory(context.getCacheDir());
	}

	private static void deleteFilesByDirectory(File directory) {
		if (directory != null && directory.isDirectory()) {
			for (File item : directory.listFiles()) {
				if (item.isDirectory()) {
					// Subdirectories are emptied first because File.delete does not remove a
					// directory that still has contents; the top directory itself is kept.
					deleteFilesByDirectory(item);
				}
				item.delete();
			}
		}
	}
}
