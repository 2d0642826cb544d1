/*
 * Extracts a zip straight from the app's assets into a directory under external storage on a
 * background thread, reporting progress to a Lua function. ResourceInit sets writePath and the
 * static arguments, and its thread calls UnZip with writePath + outPath as the output root. UnZip
 * reads the asset twice: once to count entries and once to write entries that pass isInsideDir.
 * Lua sees 1 and 3 first, then rising percentages held at 99, then 100, after which the handle is
 * released. This class's flow does not use copyAssertToSdCard.
 */
package com.lorvovio.dfzq;

import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;

public class ZipTools {

	static String writePath = null;
	static String mzipFilename;
	static String moutPath ;
    static int FunctionHandle;
	
	public static void ToastShow(String content) {
		// Calls Toast directly, so it must run on a thread with a Looper, such as the UI thread.
		Toast.makeText(HelloLua.instance, content, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * Copies asset assertFile to writePath + "//" + outPath in 1024-byte chunks, replacing any
	 * existing file. Returns false if opening, writing or closing throws.
	 */
	public static boolean copyAssertToSdCard(String assertFile, String outPath) {
		InputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = HelloLua.instance.getResources().getAssets().open(assertFile);
			File saveFile = new File(writePath + "//" + outPath);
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
	 * Stores the arguments in statics for the Runnable on its own thread, so a second call before it
	 * runs replaces them.
	 */
	public static void ResourceInit(String zipFilename, String outPath, int functionHandle) {

		writePath = Cocos2dxHelper.getAbsolutePathOnExternalStorage(HelloLua.instance.getApplicationInfo(), "assets/");	
		mzipFilename = zipFilename;
		moutPath = outPath;
		FunctionHandle = functionHandle;
		new Thread(new Runnable() {
			public void run() {
				// The two paths are joined with no separator, so moutPath's text is appended
				// directly to writePath.
				UnZip(mzipFilename,writePath + moutPath ,FunctionHandle);
			}
		}).start();

	}

	/**
	 * unZipfileName names an asset, not a file. The 1, 3 and 100 calls are made whatever
	 * handlerFunc is, while per-file percentages require handlerFunc > 0.
	 */
	public static boolean UnZip(String unZipfileName, String outDir ,int handlerFunc) {

		int BUFF_SIZE = 512;
		byte[] buf = new byte[BUFF_SIZE];
		int process = 0; 
		int entryCount = 0;
		int fileCount = 0;
		
		// 1 and 3 are sent before the first file is written. Since percentages must then exceed 3,
		// the values 1 to 3 are not sent again, for example 1 of 50 files giving 2.
		process = 1;
		Cocos2dxLuaJavaBridge.callLuaFunctionWithString(handlerFunc, ""+process);
		
		try {
			
            ZipInputStream zis = new ZipInputStream( HelloLua.instance.getResources().getAssets().open(unZipfileName));               
            // ZipInputStream gives no entry count, so a full pass over the stream is needed to get
            // one.
            while (zis.getNextEntry() != null) {  
            	// Directories are counted here but not in fileCount, so the loop may end below
            	// 100.
            	entryCount ++;
            }
			
            process = 3;
            Cocos2dxLuaJavaBridge.callLuaFunctionWithString(handlerFunc, ""+process);
            
            zis.closeEntry();  
	        zis.close();  
			
			// A ZipInputStream cannot rewind, so the asset is opened again for the writing pass.
			ZipInputStream zipIn = new ZipInputStream(HelloLua.instance.getResources().getAssets().open(unZipfileName));
			while (true) {
				
				ZipEntry zipEntry = zipIn.getNextEntry();
				if (zipEntry == null)
					break;
				
				File f = new File(outDir + "//" + zipEntry.getName());
				// An entry whose resolved path leaves outDir, such as "../x", is skipped without
				// writing.
				if (!isInsideDir(new File(outDir), f)) {
					zipIn.closeEntry();
					continue;
				}
				if (!zipEntry.isDirectory()) {
					
					File parentFile = f.getParentFile();
					// Missing parent directories are created, since FileOutputStream does not
					// create them.
					if (!parentFile.exists()) {
						parentFile.mkdirs();
					}
					
					FileOutputStream outPut = new FileOutputStream(f);
					while (true) {
						
						int readBytes = zipIn.read(buf);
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
							// Held at 99 so that 100 is sent only after the stream closes. With 4
							// entries, all files, the fourth file gives 100, which is sent as 99.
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
	 * Canonical paths resolve "..", and the separator suffix stops base "/a/b" from accepting
	 * "/a/bc". getCanonicalPath may throw IOException, which UnZip's catch handles.
	 */
	private static boolean isInsideDir(File baseDir, File target) throws IOException {
		String basePath = baseDir.getCanonicalPath();
		String targetPath = target.getCanonicalPath();
		return targetPath.equals(basePath) || targetPath.startsWith(basePath + File.separator);
	}

}
