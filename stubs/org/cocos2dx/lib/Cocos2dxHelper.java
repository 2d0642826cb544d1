package org.cocos2dx.lib;

import android.content.pm.ApplicationInfo;
import android.os.Environment;

/** Stand-in for the Cocos2d-x engine's helper: only the path the game asks for. */
public class Cocos2dxHelper {

	/** The given path, its trailing separator kept, inside the app's folder on external storage. */
	public static String getAbsolutePathOnExternalStorage(ApplicationInfo applicationInfo, String path) {
		return Environment.getExternalStorageDirectory() + "/Android/data/" + applicationInfo.packageName + "/files/" + path;
	}
}
