package com.lorvovio.dfzq;

import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the game in its Android host, Robolectric, on a device with 4 GB free, and prints what
 * came up. Not one of the tests: the README's start command names it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartGame {

	@Test
	public void start() {
		HelloLua game = HelloLuaTest.start(1000000);
		System.out.println("HelloLua started" + (game.isFinishing() ? ", finishing" : ""));
		ViewGroup screen = HelloLuaTest.screen(game);
		for (int i = 0; i < screen.getChildCount(); i++) {
			View view = screen.getChildAt(i);
			System.out.println("on screen: " + view.getClass().getSimpleName() + (view.getVisibility() == View.VISIBLE ? "" : " (hidden)"));
		}
		System.out.println("game folder: " + HelloLuaTest.gamePath() + " " + Arrays.toString(new File(HelloLuaTest.gamePath()).list()));
		System.out.println("SDK server: " + System.getProperty("pdsdk.server", "https://app.sdk-server.example"));
	}
}
