/*
 * Copies a zip from the app's assets to external storage, then extracts it on a background thread
 * and reports progress to a Lua function. ResourceInit sets writePath and the other statics, which
 * copyAssertToSdCard and the Runnable read, so the copy depends on a prior ResourceInit call.
 * UnZip opens the copied file as a ZipFile only to count entries, closes it, then streams the same
 * file with ZipInputStream. It writes each entry beside the copy once isInsideDir accepts its
 * canonical path. Percent strings go through Cocos2dxLuaJavaBridge, held at 99 until a final 100,
 * after which the Lua handle is released.
 */
package com.lorvovio.dfzq;

import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class CopyOfZipTools {

	static String writePath = null;
	static String mzipFilename;
	static String moutPath;
	static int FunctionHandle;
	
	/**
	 * Posts to the UI thread because Toast needs a thread with a Looper, and the callers here run
	 * on the worker thread started by ResourceInit.
	 */
	public static void ToastShow(final String content) {
		HelloLua.instance.runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(HelloLua.instance, content, Toast.LENGTH_LONG).show();
			}
		});
	}
	
	/**
	 * Streams asset assertFile to writePath + "//" + outPath in 1024-byte chunks. Returns false
	 * with an error toast if opening or writing throws, and false without a toast if closing
	 * throws.
	 */
	public static boolean copyAssertToSdCard(String assertFile, String outPath) {
		InputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = HelloLua.instance.getResources().getAssets().open(assertFile);
			File saveFile = new File(writePath + "//" + outPath);
			// An existing file is deleted before rewriting. Otherwise the missing parent
			// directories are created, because FileOutputStream does not create them.
			if (saveFile.exists()) {
				saveFile.delete();
			} else {
				saveFile.getParentFile().mkdirs();
			}
			fos = new FileOutputStream(saveFile);
			byte[] buffer = new byte[1024];
			int size = fis.read(buffer);
			while (size != -1) {
				fos.write(buffer, 0, size);
				size = fis.read(buffer);
			}
		} catch (IOException e) {
			e.printStackTrace();
			ToastShow("\u590d\u5236\u8d44\u6e90\u51fa\u9519");
			return false;
		} finally {
			try {
				if (fis != null) fis.close();
				if (fos != null) fos.close();
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}
		}
		return true;
	}

	/**
	 * The arguments go into statics because the Runnable reads them later, so a second call before
	 * it runs replaces them. Copy and extraction both run on its own thread.
	 */
	public static void ResourceInit(String zipFilename, String outPath, int functionHandle) {

		// Copy target and extraction root both hang off this "assets/" path from Cocos2dxHelper.
		writePath = Cocos2dxHelper.getAbsolutePathOnExternalStorage(HelloLua.instance.getApplicationInfo(), "assets/");
			
		mzipFilename = zipFilename;
		moutPath = outPath;
		FunctionHandle = functionHandle;
		new Thread(new Runnable() {
			public void run() {
				// If the copy fails, only a toast is shown and the Lua function receives no
				// progress call.
				if (copyAssertToSdCard(mzipFilename,moutPath)) {
					UnZip(writePath+"//"+moutPath, FunctionHandle);
				} else {
					ToastShow("\u590d\u5236\u6587\u4ef6\u51fa\u9519");
				}
			}
		}).start();

	}

	/**
	 * Extracts into the zip's own parent directory. On success it sends "100", releases
	 * handlerFunc and returns true. An IOException while streaming releases handlerFunc and
	 * returns false.
	 */
	public static boolean UnZip(String unZipfileName, int handlerFunc) {

		int BUFF_SIZE = 512;
		byte[] buf = new byte[BUFF_SIZE];
		// Last percent sent, so Lua is called only when the value rises.
		int process = 0;
		
		ZipFile zipFile = null;
		try {
			zipFile = new ZipFile(unZipfileName);
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		// This counts every entry, directories included, while fileCount counts only files. For
		// example, 8 files and 2 directories give 80 at the last file, not 100.
		int entryCount = zipFile.size();
		int fileCount = 0;

		// Output root is the folder holding the zip, so writePath//res.zip extracts into
		// writePath.
		File f = new File(unZipfileName);
		String parentPath = f.getParent();

		try {
			// The ZipFile was needed only for size(), and the stream below re-reads the file from
			// its start.
			zipFile.close();
			ZipInputStream zipIn = new ZipInputStream(new BufferedInputStream(
					new FileInputStream(unZipfileName)));
			while (true) {
				ZipEntry zipEntry = zipIn.getNextEntry();
				if (zipEntry == null)
					break;
				f = new File(parentPath + "//" + zipEntry.getName());
				if (!isInsideDir(new File(parentPath), f)) {
					zipIn.closeEntry();
					continue;
				}
				if (!zipEntry.isDirectory()) {
					File parentFile = f.getParentFile();
					if (!parentFile.exists()) {
						parentFile.mkdirs();
					}
					FileOutputStream outPut = new FileOutputStream(f);
					while (true) {
						int readBytes = zipIn.read(buf);
						// A result of -1 marks the end of the current entry and ends its copy.
						if (readBytes <= 0)
							break;
						outPut.write(buf, 0, readBytes);
						
					}

					outPut.close();
					fileCount = fileCount + 1;
					if (handlerFunc > 0) {
						// Integer division rounds down. For example, 3 * 100 / 7 = 42.
						int percent = fileCount*100/entryCount;
						if (percent > process) {
							process = percent;
							System.out.println("process:"+process+"   "+fileCount + " " + entryCount);
							// 100 is sent as 99 here so that 100 arrives only after the stream is
							// closed. With 10 entries, all files, the last file gives 100, which
							// is sent as 99.
							if (process == 100) {
								process = 99;
							}
							Cocos2dxLuaJavaBridge.callLuaFunctionWithString(handlerFunc, ""+process);
						}
						
					}
				} else {
					f.mkdirs();
				}

				zipIn.closeEntry();
			}
			zipIn.close();
			// The final 100 and the release happen whatever handlerFunc is, while per-file updates
			// check handlerFunc > 0.
			process = 100;
			Cocos2dxLuaJavaBridge.callLuaFunctionWithString(handlerFunc, ""+process);
			Cocos2dxLuaJavaBridge.releaseLuaFunction(handlerFunc);
			return true;
		} catch (IOException e) {
			e.printStackTrace();
			Cocos2dxLuaJavaBridge.releaseLuaFunction(handlerFunc);
		}
		return false;
	}

	/**
	 * Canonical paths resolve "..", so "x/../../y" fails. The separator suffix stops base "/a/b"
	 * from matching "/a/bc". getCanonicalPath may throw IOException, which UnZip's catch handles.
	 */
	private static boolean isInsideDir(File baseDir, File target) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
	}

}
