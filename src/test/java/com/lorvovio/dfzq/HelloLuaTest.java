/*
 * Starts the HelloLua activity in Robolectric with faked free space and checks what a start leaves
 * behind: game folders, GL view, hidden spinner, keep-screen-on flag and SDK instance. The helpers
 * depend on a started game. The other tests cover the spinner across threads and the payment
 * intent.
 */
package com.lorvovio.dfzq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.melderel.mobile.powerdogframework.PdSdkManager;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelloLuaTest {

	/** Starts the game as Android does, on external storage with that many free blocks of 4 KB. */
	static HelloLua start(int availableBlocks) {
		// nExitApp is static and a full-device start sets it, so it must be cleared before each
		// start.
		HelloLua.nExitApp = false;
		// At 4096 bytes a block, 100000 free blocks is about 410 MB and 1000 is about 4 MB, which
		// fall on the two sides of the start's space check.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 1000000, availableBlocks, availableBlocks);
		return Robolectric.buildActivity(HelloLua.class).setup().get();
	}

	static String gamePath() {
		// Needs HelloLua.instance from a started game. The path ends with a separator, so callers
		// append names directly.
		return Cocos2dxHelper.getAbsolutePathOnExternalStorage(HelloLua.instance.getApplicationInfo(), "assets/");
	}

	/** The engine's screen: the GL view with the spinner over it. */
	static ViewGroup screen(HelloLua game) {
		// The frame the activity sets holds the GL view at index 0 and the spinner at index 1.
		return (ViewGroup) ((ViewGroup) game.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void startsWithRoom() {
		HelloLua game = start(100000);
		assertFalse(game.isFinishing());
		for (String dir : new String[] { "Documents", "Library/Caches", "App" }) {
			assertTrue(dir, new File(gamePath(), dir).isDirectory());
		}
		assertTrue(screen(game).getChildAt(0) instanceof LuaGLSurfaceView);
		assertEquals(View.INVISIBLE, screen(game).getChildAt(1).getVisibility());
		assertTrue((game.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
		assertNotNull(PdSdkManager.getInstance());
	}

	@Test
	public void fullDeviceFinishes() {
		HelloLua game = start(1000);
		assertTrue(ShadowToast.showedToast("\u5b58\u50a8\u7a7a\u95f4\u4e0d\u8db3\uff0c\u8bf7\u68c0\u67e5SD\u5361"));
		assertTrue(game.isFinishing());
		assertTrue(HelloLua.nExitApp);
	}

	@Test
	public void waitSpinnerFromAnyThread() throws InterruptedException {
		HelloLua game = start(100000);
		Thread lua = new Thread(HelloLua::ShowWait);
		lua.start();
		lua.join();
		// ShowWait posts to the main looper, so the spinner stays INVISIBLE until the looper is
		// idled.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, screen(game).getChildAt(1).getVisibility());
		HelloLua.HideWait();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, screen(game).getChildAt(1).getVisibility());
	}

	@Test
	public void addPayMentOpensThePayPage() throws Exception {
		// Set before start so the SDK uses it. Port 9 need not answer, as the page goes out only
		// as an intent.
		System.setProperty("pdsdk.server", "http://127.0.0.1:9");
		HelloLua game = start(100000);
		HelloLua.addPayMent("c1", "p1", "9.99", "gem pack&1", "x");
		Intent intent = shadowOf(game).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, intent.getAction());
		Uri uri = intent.getData();
		assertTrue(uri.toString().startsWith("http://127.0.0.1:9/payment_sandbox/pay?"));
		String[][] fields = { { "cpOrderId", "c1" }, { "playerId", "p1" }, { "amount", "9.99" }, { "itemCount", "1" },
				{ "itemName", "gem pack&1" }, { "ext", "x" }, { "gameId", "9" }, { "currencyCode", "USD" },
				{ "apiId", HelloLua.appsid }, { "apiKey", HelloLua.appkey } };
		for (String[] field : fields) {
			// getQueryParameter decodes, so "gem pack&1" arriving whole shows the space and
			// ampersand were escaped.
			assertEquals(field[0], field[1], uri.getQueryParameter(field[0]));
		}
		byte[] sign = MessageDigest.getInstance("MD5").digest((HelloLua.appkey + "%" + HelloLua.appsid).getBytes("UTF-8"));
		// %032x keeps leading zeros, matching the 32-digit lowercase hex MD5 sign.
		assertEquals(String.format("%032x", new BigInteger(1, sign)), uri.getQueryParameter("sign"));
		try {
			HelloLua.addPayMent("c2", "p1", "abc", "gem", "x");
			fail();
		} catch (NumberFormatException e) {
		}
		// The first intent was already taken off the queue, so null shows the bad amount threw
		// before starting another.
		assertNull(shadowOf(game).getNextStartedActivity());
	}
}
