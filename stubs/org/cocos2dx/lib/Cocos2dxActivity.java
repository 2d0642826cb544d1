package org.cocos2dx.lib;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

/**
 * Stand-in for the Cocos2d-x engine's activity, which is not rebuilt: it shows the GL view with the
 * wait spinner over it, hidden at first. The engine's own start is left out.
 */
public abstract class Cocos2dxActivity extends Activity {

	protected Handler mHandler;
	protected ProgressBar mProgressBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler(Looper.getMainLooper());
		FrameLayout layout = new FrameLayout(this);
		layout.addView(onCreateGLSurfaceView());
		mProgressBar = new ProgressBar(this);
		mProgressBar.setVisibility(View.INVISIBLE);
		layout.addView(mProgressBar, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		setContentView(layout);
	}

	public abstract Cocos2dxGLSurfaceView onCreateGLSurfaceView();
}
