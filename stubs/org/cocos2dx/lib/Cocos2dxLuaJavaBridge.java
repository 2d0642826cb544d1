package org.cocos2dx.lib;

import android.util.Log;

/**
 * Stand-in for the engine's Lua bridge: the Lua side is not run, so what a Lua function would
 * receive, and its release, go to the log under this class's name.
 */
public class Cocos2dxLuaJavaBridge {

	public static void callLuaFunctionWithString(int luaFunctionId, String value) {
		Log.i("Cocos2dxLuaJavaBridge", luaFunctionId + " " + value);
	}

	public static void releaseLuaFunction(int luaFunctionId) {
		Log.i("Cocos2dxLuaJavaBridge", luaFunctionId + " released");
	}
}
