package org.altalin.utils;

import java.io.File;

public class DataCleanManager {

	/** Deletes everything inside directory, sub-folders included; the directory itself stays. */
	public static void deleteFilesByDirectory(File directory) {
		if (directory == null || !directory.isDirectory())
			return;
		File[] files = directory.listFiles();
		if (files == null)
			return;
		for (File file : files) {
			if (file.isDirectory()) {
				deleteFilesByDirectory(file);
			}
			file.delete();
		}
	}
}
