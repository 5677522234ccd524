package com.ixtaren;

import android.app.ActivityManager;
import android.content.Context;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * Memory figures in kilobytes, logged when a load context cannot be created.
 */
public class MemoryInfo {
	/**
	 * The device's total memory, from the MemTotal line of /proc/meminfo; 0 when it can't be read.
	 */
	public static long getmem_TOTAL() {
		try {
			BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
			String line = reader.readLine();
			reader.close();
			return Long.parseLong(line.replaceAll("\\D+", ""));
		} catch (Exception e) {
			return 0;
		}
	}

	public static long getmem_UNUSED(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(info);
		return info.availMem / 1024;
	}
}
