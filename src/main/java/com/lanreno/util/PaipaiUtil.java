/*
 * Keeps a hidden directory path under external storage and creates that directory when missing.
 */
package com.lanreno.util;

import android.os.Environment;

import java.io.File;

public class PaipaiUtil {

	public static String code = "-1";
	public static final String HOMEPATH = Environment
			.getExternalStorageDirectory() + "/.braderio/";

	public static void InitDir() {
		File file = new File(HOMEPATH);
		if (!file.exists()) {
			// Creates any missing parent directories too.
			file.mkdirs();
		}
	}
}
