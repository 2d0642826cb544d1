/*
 * Hosts the Cocos2dx Lua game. On create it checks free external storage and builds an app
 * directory tree, then initialises the payment SDK. It also exposes static helpers that work
 * through instance. ShowWait and HideWait post Runnables to the inherited mHandler that toggle
 * mProgressBar. A low-space result sets nExitApp so that onStart finishes again, and onStop kills
 * the whole process.
 */
package com.lorvovio.dfzq;

import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.melderel.mobile.powerdogframework.PdOrder;
import com.melderel.mobile.powerdogframework.PdSdkManager;

import java.io.File;
import java.math.BigDecimal;
import java.util.ArrayList;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * Cocos2dx Lua host activity. instance is the static handle that ZipTools and the Wait helpers
 * use.
 */
public class HelloLua extends Cocos2dxActivity{
	
	public static HelloLua instance;
	/**
	 * Static, so it survives recreating the activity within the process. It is set when free space
	 * is below 150 MB.
	 */
	public static boolean nExitApp = false;
    public static String appsid = "YOUR_APP_SID";
    public static String appkey = "YOUR_APP_KEY";
    public static String gameId = "9"; 
	
    static {
         // Runs once at class initialisation, before any activity method.
         System.loadLibrary("hellolua");
    }  
      
    public static void HideWait(){
    	 // Removing a still-queued hide first keeps at most one pending. A queued show is not
    	 // removed, so both run in post order.
    	 instance.mHandler.removeCallbacks(hide);
	     instance.mHandler.post(hide);
    }
    public static void ShowWait(){
    	instance.mHandler.removeCallbacks(show);
	    instance.mHandler.post(show);
    }
   public static Runnable hide = new Runnable() {
		public void run() {
			HelloLua.instance.mProgressBar.setVisibility(View.INVISIBLE);
		}
   } ;
  
   public static Runnable show = new Runnable() {
	    public void run() {
	    	HelloLua.instance.mProgressBar.setVisibility(View.VISIBLE);
	    }
   } ;
   
   /**
    * Creates each missing directory in list order and stops at the first mkdirs failure. Returns
    * true when all exist or were made. The repeated sdpath entry already exists by then, so it
    * changes nothing.
    */
   public boolean checkDirExist(String sdpath) {

		ArrayList<String> dirList = new ArrayList<String>();
		dirList.add(sdpath + "/");
		dirList.add(sdpath + "/" + "Documents/");
		dirList.add(sdpath + "/" + "Library/");
		dirList.add(sdpath + "/" + "Library/" + "Caches/");
		dirList.add(sdpath + "/" + "App/");
		dirList.add(sdpath + "/");
		boolean isOk = true;
		for (int i = 0; i < dirList.size(); i++) {
			File file = new File(dirList.get(i));		
			if (!file.exists()) {
				isOk = file.mkdirs();
			}
			if (!isOk) {
				break;
			}
		}
		return isOk;
	}
   
	private void checkEnvironment() {
		File pathFile = Environment.getExternalStorageDirectory();
		StatFs statfs = new StatFs(pathFile.getPath());
		long nTotalBlocks = statfs.getBlockCount();
		long nBlockSize = statfs.getBlockSize();
		long nAvailableBlocks = statfs.getAvailableBlocks();

		// Blocks times block size gives bytes, and two divisions by 1024 give MB. For example,
		// 100000 free blocks of 4096 bytes give 409600000 bytes, or 390 MB after rounding down.
		long nSDTotalSize = nTotalBlocks * nBlockSize / 1024 / 1024; // 单位MB
		long nSDFreeSize = nAvailableBlocks * nBlockSize / 1024 / 1024;

		if (nSDFreeSize < 150) {
			
			Toast.makeText(this, "\u5b58\u50a8\u7a7a\u95f4\u4e0d\u8db3\uff0c\u8bf7\u68c0\u67e5SD\u5361", Toast.LENGTH_LONG).show();

			// finish() does not leave this method, so the directory check below still runs.
			nExitApp = true;
			// 退出游戏
			finish();
		}
		String sdpath = Cocos2dxHelper.getAbsolutePathOnExternalStorage(HelloLua.instance.getApplicationInfo(), "assets/");
		if (!checkDirExist(sdpath)) {
			Toast.makeText(this, "\u5b58\u50a8\u5361\u8bfb\u53d6\u51fa\u9519", Toast.LENGTH_LONG).show();
			finish();
		}

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (nExitApp) {
			finish();
		}
	}

	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// Every stop, including moving to the background, ends the process, so statics such as
		// instance and nExitApp start fresh on the next launch.
		android.os.Process.killProcess(android.os.Process.myPid());
	}

    @Override 
    protected void onCreate(Bundle savedInstanceState){
    	// Must come first, because checkEnvironment reads HelloLua.instance. That check runs
    	// before super.onCreate.
    	instance = this;
    	 getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    	 checkEnvironment();
         // Activity creation continues after checkEnvironment even if it called finish().
         super.onCreate(savedInstanceState);
         PdSdkManager.init(appsid, appkey);
         PdSdkManager.setDebug(true);
    }

    /**
     * Builds a one-item order and hands it to the SDK's toPaypal with instance as the activity.
     * BigDecimal(String) keeps "4.99" exact and throws NumberFormatException on non-numeric text.
     * The currency is fixed and gameId comes from the static.
     */
    public static void addPayMent(String orderId, String playerId, String amount,String name,String ext) {
		 PdOrder order = new PdOrder();
		 order.amount = new BigDecimal(amount);		 
		 order.cpOrderId = orderId;
		 order.playerId = playerId;
		 order.itemCount = 1;
		 order.itemName = name;
		 order.ext = ext;
		 order.gameId = gameId;		
		 order.currencyCode = "USD";		
		 PdSdkManager.getInstance().toPaypal(instance, order);
    }
    
    public Cocos2dxGLSurfaceView onCreateGLSurfaceView() {
        // Cocos2dxActivity uses the returned view for rendering.
        return new LuaGLSurfaceView(this);
     }
}
