package com.zaltatia.androidplugin.utils;

import com.zaltatia.androidplugin.LogHelpers;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtils {

	// Copies the file's bytes; a missing source or a failed copy is logged, not thrown.
	public static void copyFile(File from, File to) {
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(from);
			out = new FileOutputStream(to);
			byte[] buffer = new byte[4096];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
		} catch (Exception exc) {
			LogHelpers.logError("Copying " + from + " to " + to, exc);
		} finally {
			close(in);
			close(out);
		}
	}

	static void close(Closeable stream) {
		try {
			if (stream != null) {
				stream.close();
			}
		} catch (Exception exc) {
			LogHelpers.logError(exc);
		}
	}
}
