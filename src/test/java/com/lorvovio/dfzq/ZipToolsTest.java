/*
 * Checks unpacking by ZipTools and CopyOfZipTools against the assets game.zip and slip.zip. Their
 * progress reaches Lua through the bridge, which here logs each call, so lua() lists the calls in
 * order. ResourceInit unpacks on its own thread, so await polls for the end before the asserts
 * run.
 */
package com.lorvovio.dfzq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ZipToolsTest {

	@Before
	public void startGame() {
		// Each test needs HelloLua.instance and the game folder that a start creates.
		HelloLuaTest.start(100000);
	}

	/** What the Lua functions received, in order. */
	private static List<String> lua() {
		List<String> received = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Cocos2dxLuaJavaBridge")) {
			received.add(item.msg);
		}
		return received;
	}

	/** Unpacking runs on a thread of its own: waits for the Lua function's release, or for two toasts. */
	private static void await() throws InterruptedException {
		// Up to 500 rounds of 20 ms, about 10 s, stopping on a release or a second toast. Each
		// round idles the main looper so posted toasts run. A timeout just returns and lets the
		// asserts fail.
		for (int i = 0; i < 500 && !lua().toString().contains("released") && ShadowToast.shownToastCount() < 2; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private static String read(String path) throws IOException {
		return new String(Files.readAllBytes(new File(HelloLuaTest.gamePath(), path).toPath()));
	}

	@Test
	public void resourceInitUnpacksTheAsset() throws Exception {
		ZipTools.ResourceInit("game.zip", "res", 7);
		await();
		assertEquals("alpha", read("res/data/a.txt"));
		assertEquals("beta", read("res/data/sub/b.txt"));
		assertEquals(Arrays.asList("7 1", "7 3", "7 50", "7 99", "7 100", "7 released"), lua());
		assertTrue(ZipTools.copyAssertToSdCard("game.zip", "res/data/a.txt"));
		// The path now holds 231 bytes instead of the 5 of "alpha", so the copy overwrote the
		// unpacked file.
		assertEquals(231, new File(HelloLuaTest.gamePath(), "res/data/a.txt").length());
	}

	@Test
	public void entryLeavingTheFolderIsSkipped() throws Exception {
		ZipTools.ResourceInit("slip.zip", "res", 5);
		await();
		assertEquals("in", read("res/safe/ok.txt"));
		// Absence at the folder's root, above res, shows the entry leaving res was not written.
		assertFalse(new File(HelloLuaTest.gamePath(), "escape.txt").exists());
		assertEquals(Arrays.asList("5 1", "5 3", "5 33", "5 100", "5 released"), lua());
	}

	@Test
	public void copyThenUnpack() throws Exception {
		CopyOfZipTools.ResourceInit("game.zip", "pack/game.zip", 8);
		await();
		assertTrue(new File(HelloLuaTest.gamePath(), "pack/game.zip").isFile());
		assertEquals("beta", read("pack/data/sub/b.txt"));
		// No 1 or 3 steps are reported when CopyOfZipTools copies first.
		assertEquals(Arrays.asList("8 50", "8 99", "8 100", "8 released"), lua());
	}

	@Test
	public void missingAssetShowsBothToasts() throws Exception {
		CopyOfZipTools.ResourceInit("none.zip", "none.zip", 9);
		await();
		assertTrue(ShadowToast.showedToast("\u590d\u5236\u8d44\u6e90\u51fa\u9519"));
		assertTrue(ShadowToast.showedToast("\u590d\u5236\u6587\u4ef6\u51fa\u9519"));
		// Not even a release reaches Lua, so await stops on the two toasts instead.
		assertEquals(0, lua().size());
		assertFalse(ZipTools.copyAssertToSdCard("none.zip", "none.zip"));
	}

	@Test
	public void folderInTheWayFailsAndReleases() throws IOException {
		// A directory at an entry's file path makes writing that entry fail. UnZip runs on the
		// calling thread, so no await is needed.
		new File(HelloLuaTest.gamePath(), "res/data/a.txt").mkdirs();
		assertFalse(ZipTools.UnZip("game.zip", HelloLuaTest.gamePath() + "res", 4));
		File zip = new File(HelloLuaTest.gamePath(), "pack/game.zip");
		zip.getParentFile().mkdirs();
		// CopyOfZipTools.UnZip takes a file path and unpacks beside it, so the asset is first
		// copied out to pack/.
		Files.copy(HelloLua.instance.getAssets().open("game.zip"), zip.toPath());
		new File(HelloLuaTest.gamePath(), "pack/data/a.txt").mkdirs();
		assertFalse(CopyOfZipTools.UnZip(zip.getPath(), 6));
		// Both failures still release their Lua function; only ZipTools reported progress before
		// failing.
		assertEquals(Arrays.asList("4 1", "4 3", "4 released", "6 released"), lua());
	}
}
