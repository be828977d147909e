/*
 * Static helpers for the photo folders. isFileExist and createSDDir resolve names under SDPATH,
 * while deleteDir takes a full path and removes a whole tree.
 */
package com.renlerex.app.projectq.camera;

import java.io.File;
import java.io.IOException;

import android.os.Environment;

import com.renlerex.app.projectq.constant.ConstantFlag;

/**
 * 图片文件目录：SDPATH 存放裁剪后的图片（裁剪写入 /sdcard/formats/），SDPATH1 存放拍照的图片
 */
public class FileUtils {
	public static String SDPATH = Environment.getExternalStorageDirectory().getPath() + "/formats/";
	public static String SDPATH1 = ConstantFlag.SDCARD_PATH_DIR;

	public static boolean isFileExist(String fileName) {
		return new File(SDPATH + fileName).exists();
	}

	public static File createSDDir(String dirName) throws IOException {
		File dir = new File(SDPATH + dirName);
		// An existing directory is returned as it is. An exception is thrown only when the
		// directory is missing and mkdirs fails.
		if (!dir.exists() && !dir.mkdirs()) {
			throw new IOException("mkdirs " + dir);
		}
		return dir;
	}

	/** 删除目录下的文件和目录本身 */
	public static void deleteDir(String path) {
		File dir = new File(path);
		File[] files = dir.listFiles();
		// listFiles returns null for a missing path or a plain file. The loop is then skipped, but
		// delete is still tried on the path itself.
		if (files != null) {
			for (File file : files) {
				if (file.isDirectory()) {
					deleteDir(file.getPath());
				} else {
					file.delete();
				}
			}
		}
		dir.delete();
	}
}
