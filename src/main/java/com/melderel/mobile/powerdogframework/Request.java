/*
 * AsyncTask subclass whose background step does nothing and always returns null.
 */
package com.melderel.mobile.powerdogframework;

import android.os.AsyncTask;

public class Request extends AsyncTask<String, Integer, String>{

	@Override
	protected String doInBackground(String... params) {
		
		return null;
	}

}
