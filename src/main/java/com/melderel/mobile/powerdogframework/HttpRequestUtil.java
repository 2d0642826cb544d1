/*
 * Static helpers that send HTTP requests with the Apache HttpClient and turn response bodies into
 * strings or org.json objects. post and getStringResult do the transport: each builds a fresh
 * DefaultHttpClient, encodes the parameter map as UTF-8 pairs (a form body for POST, a query
 * string for GET), and returns the body only on status 200. The JSON methods parse on top of them.
 * The map-taking ones rethrow every failure as SdkServerException, while the URL-only ones return
 * null instead of throwing.
 */
package com.melderel.mobile.powerdogframework;

import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequestUtil {
	/**
	 * Returns null when post yields null; a body that is not a JSON object is rethrown as
	 * SdkServerException, so callers handle a single checked type.
	 */
	public static JSONObject getObjectFromPost(String url,
			Map<String, String> paramsMap) throws SdkServerException {
		try {
			String result = post(url, paramsMap);
			JSONObject jo = null;
			if (result != null) {
				Log.i("返回值", result);
				jo = new JSONObject(result);
			}

			return jo;
		} catch (SdkServerException e) {
			e.printStackTrace();
			throw e;
		} catch (JSONException e) {
			e.printStackTrace();
			throw new SdkServerException(e);
		}
	}

	public static String post(String url, Map<String, String> paramsMap)
			throws SdkServerException {
		HttpPost httpPost = new HttpPost(url);
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		// A null or empty map still sends an empty form body rather than failing.
		if (paramsMap != null && paramsMap.size() > 0) {
			Set<String> keys = paramsMap.keySet();
			for (String key : keys) {
				params.add(new BasicNameValuePair(key, paramsMap.get(key)));
			}
		}
		try {
			httpPost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse httpResponse = new DefaultHttpClient()
					.execute(httpPost);
			// Only exactly 200 counts as success; any other code, including other 2xx codes,
			// throws with no cause attached.
			if (httpResponse.getStatusLine().getStatusCode() == 200) {

				// No charset is passed here, so decoding follows the response's declared charset
				// or the library default, unlike the UTF-8 fallback in getStringResult.
				return EntityUtils.toString(httpResponse.getEntity());
			} else {
				throw new SdkServerException();
			}

		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new SdkServerException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new SdkServerException(e);
		}
	}

	public static String getStringResult(String url, Map<String, String> args)
			throws SdkServerException {
		String result;
		try {
			HttpClient httpClient = new DefaultHttpClient();
			if (args != null && args.size() > 0) {
				Set<String> keys = args.keySet();
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				for (String key : keys) {
					params.add(new BasicNameValuePair(key, args.get(key)));
				}
				// Appends to an existing query when the URL already has one, e.g. base?x=1 with
				// {a=b} becomes base?x=1&a=b; otherwise it becomes base?a=b.
				url = url + (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(params, "UTF-8");
			}

			Log.i("Request", "Url : " + url);

			HttpGet httpget = new HttpGet(url);
			HttpResponse response = httpClient.execute(httpget);
			HttpEntity entity = response.getEntity();

			int code = response.getStatusLine().getStatusCode();
			Log.d("信息代码", String.valueOf(code));
			if (code == 200) {
				result = EntityUtils.toString(entity, "UTF-8");
			} else {
				throw new SdkServerException();
			}

			Log.i("Result", "result : " + result);
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			throw new SdkServerException(e);
		} catch (IOException e) {
			e.printStackTrace();
			throw new SdkServerException(e);
		}

		return result;
	}

	public static JSONObject getJsonObjectResult(String url,
			Map<String, String> args) throws SdkServerException {
		JSONObject objResult = null;
		try {
			String result = getStringResult(url, args);
			objResult = new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
			throw new SdkServerException(e);
		}

		return objResult;
	}

	/**
	 * Unlike the two-argument overload, every failure here is swallowed, server errors included,
	 * and null is returned.
	 */
	public static JSONObject getJsonObjectResult(String url) {
		JSONObject objResult = null;

		try {
			String result = getStringResult(url, null);
			objResult = result == null ? null : new JSONObject(result);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
		}
		return objResult;
	}

	/**
	 * Same contract as the one-argument getJsonObjectResult, but expects a top-level JSON array;
	 * failures are logged and yield null.
	 */
	public static JSONArray getJsonArrayResult(String url) {
		JSONArray arrayResult = null;

		try {
			String result = getStringResult(url, null);
			arrayResult = result == null ? null : new JSONArray(result);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arrayResult;
	}

}
