/*
 * Client for the SDK server's register, login, pay and order-lookup endpoints, plus a browser
 * hand-off for payment. init must run first to create the singleton that getInstance returns. Each
 * request method turns its argument into a parameter map, by reflection or from key/value pairs,
 * and adds sign, apiId and apiKey. It then POSTs the map to the debug or production prefix on a
 * new background thread. Finally it maps the JSON reply's success and message fields to callback
 * codes, so callbacks run on that worker thread, not on the caller's.
 */
package com.melderel.mobile.powerdogframework;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class PdSdkManager {
	public final static int SDK_VAILDATA_ERROR = -100;
	
	public final static int FAIL_ORDER_NOT_PAYMENT = 0;
	public final static int FAIL_ORDER_NOT_FIND = -1;
	
	/**
	 * 一般错误
	 */
	public static final int ERR_NO_INVALID_ARGS = 500;

	/**
	 * 服务器错误
	 */
	public static final int ERR_NO_SERVER_ERROR = 501;

	/**
	 * 登录失败
	 */
	public static final int ERR_NO_LOGIN_FAILS = 502;

	/**
	 * 重名的邮箱，无法注册
	 */
	public static final int ERR_NO_DUP_EMAIL = 502;

	/**
	 * 余额不足
	 */
	public static final int ERR_NO_INSUFFICIENT_BALANCE = 503;
	
	/**
	 * 未授权
	 */
	public final static int ERR_NO_NOT_AUTHORIZED = 598;

	/**
	 * 未知错误
	 */
	public static final int ERR_NO_UNKNOW_ERROR = 599;

	/**
	 * 请求url，后缀，用户注册
	 */
	private final static String REQUEST_REGISTER = "/register";

	/**
	 * 请求url，后缀，登陆
	 */
	private final static String REQUEST_LOGIN = "/login";

	/**
	 * 请求url，后缀，支付
	 */
	private final static String REQUEST_PAY = "/pay";

	/**
	 * 请求url，后缀，查询订单
	 */
	private final static String REQUEST_FIND = "/find";
	
	/**
	 * 请求url，后缀，转向paypal平台
	 */
	private final static String REQUEST_TO_PAYPAL = "/pay";

	/**
	 * apiId，SDK控制台提供
	 */
	private String apiId;

	/**
	 * apiKey，SDK控制台提供
	 */
	private String apiKey;

	/**
	 * 调试模式，需要设初始false值，true获取测试url
	 */
	private static boolean isDebug = false;

	public static boolean isDebug() {
		return isDebug;
	}

	public static void setDebug(boolean isDebug) {
		PdSdkManager.isDebug = isDebug;
	}

	/**
	 * 获取测试地址或生产地址
	 */
	private String getUrlPrefix() {
		// The host comes from the pdsdk.server system property when that is set, else from a
		// built-in default. isDebug is read on every call, so setDebug changes only requests built
		// afterwards.
		String server = System.getProperty("pdsdk.server", "https://app.sdk-server.example");
		return isDebug ? server + "/payment_sandbox"
				: server + "/payment";
	}

	private static PdSdkManager instance;

	private PdSdkManager(String apiId, String apiKey) {
		this.apiId = apiId;
		this.apiKey = apiKey;
	}

	/**
	 * 初始化，注册
	 * 
	 * @param apiId
	 * @param apiKey
	 */
	public static void init(String apiId, String apiKey) {
		// Each call replaces the singleton, so references obtained earlier keep the old
		// credentials.
		instance = new PdSdkManager(apiId, apiKey);
	}

	/**
	 * 获取SdkManager实例，注意，在使用SdkManager之前，需要使用PdSdkManager#init方法进行初始化
	 * 否则会抛出RuntimeException异常
	 */
	public static PdSdkManager getInstance() {
		if (instance == null) {
			throw new RuntimeException("SDK is not initialized");
		}
		return instance;
	}

	/**
	 * 辅助方法，将对象转为map
	 * 
	 * @param obj
	 */
	private Map<String, String> objectToMap(Object obj) {
		// Only fields declared on the runtime class are read, not inherited ones. Keys are the
		// field names, so PdPlayerLogin sends useName rather than userName.
		Class<?> cls = obj.getClass();
		Field[] fields = cls.getDeclaredFields();
		Map<String, String> map = new HashMap<String, String>();

		for (Field f : fields) {
			try {
				f.setAccessible(true);
				Object value = f.get(obj);
				String name = f.getName();
				// Null fields are stored as null values; post still sends their keys, while
				// toPaypal drops them.
				map.put(name, value == null ? null : String.valueOf(value));
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}

		}

		// These three entries are added after the fields, so they overwrite any object field with
		// the same name.
		String sign = getSign();
		map.put("sign", sign);
		map.put("apiId", apiId);
		map.put("apiKey", apiKey);
		return map;
	}
	
	/**
	 * 辅助方法，将成对的键值参数转为map
	 * 
	 * @param args
	 */
	private Map<String, String> argsToMap(String... args) {

		Map<String, String> map = new HashMap<String, String>();
		// Pairs are read two at a time and an odd trailing key is ignored, e.g. (a,1,b) gives
		// {a=1} before the credentials are added.
		for (int i = 0; i + 1 < args.length; i += 2) {
			map.put(args[i], args[i + 1]);
		}

		String sign = getSign();
		map.put("sign", sign);
		map.put("apiId", apiId);
		map.put("apiKey", apiKey);
		return map;
	}

	/**
	 * 获取sign参数，用于接口调用
	 */
	private String getSign() {
		// The sign is the lowercase hex MD5 of apiKey, a percent sign and apiId. It ignores the
		// request parameters, so it is identical for every call made with the same credentials; a
		// null key or ID is hashed as the text null.
		try {
			StringBuilder sign = new StringBuilder(String.valueOf(this.apiKey)).append("%")
					.append(this.apiId);
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] signBytes = digest.digest(sign.toString().getBytes("UTF-8"));
			StringBuilder signHex = new StringBuilder(signBytes.length * 2);
			for (byte b : signBytes) {
				// Pads small bytes so each byte gives two hex characters, e.g. 0x0a becomes 0a
				// rather than a, which keeps the result 32 characters long.
				if ((b & 0xFF) < 0x10) {
					signHex.append("0");
				}
				signHex.append(Integer.toHexString(b & 0XFF));
			}
			return signHex.toString();
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform is required to provide MD5 and UTF-8, so these branches only
			// wrap the checked exceptions as unchecked ones.
			throw new RuntimeException("Huh, MD5 should be supported?", e);
		} catch (UnsupportedEncodingException e) {
			throw new RuntimeException("Huh, UTF-8 should be supported?", e);
		}
	}

	/**
	 * 用户注册
	 * 
	 * @param player
	 * @param callback
	 */
	public void register(final PdPlayer player,
			final PdRegisterCallback callback) {
		// Network I/O runs on its own thread, so the callback is invoked from that thread and the
		// caller must post any UI updates back itself.
		Thread objThread = new Thread() {
			public void run() {
				Map<String, String> args = objectToMap(player);
				StringBuilder url = new StringBuilder(getUrlPrefix())
						.append(REQUEST_REGISTER);

				try {
					JSONObject obj = HttpRequestUtil.getObjectFromPost(
							url.toString(), args);
					// A missing success field reads as false and falls through to the message
					// mapping: 1 gives ERR_NO_DUP_EMAIL, 0 gives ERR_NO_NOT_AUTHORIZED, and
					// anything else gives ERR_NO_UNKNOW_ERROR.
					boolean success = obj.optBoolean("success");
					if (success) {
						String playerId = obj.optString("result");
						callback.onRegisterSuccess(playerId);
					} else {
						String msg = obj.optString("message");
						if ("1".equals(msg)) {
							callback.onRegisterFails(ERR_NO_DUP_EMAIL);
						} else if ("0".equals(msg)) {
							callback.onRegisterFails(ERR_NO_NOT_AUTHORIZED);
						} else {
							callback.onRegisterFails(ERR_NO_UNKNOW_ERROR);
						}
					}
				} catch (SdkServerException e) {
					e.printStackTrace();
					// Transport failures, non-200 status and unparseable bodies all arrive here as
					// ERR_NO_SERVER_ERROR.
					callback.onRegisterFails(PdSdkManager.ERR_NO_SERVER_ERROR);
				}
			}

		};
		objThread.start();
	}

	/**
	 * 用户登陆
	 * 
	 * @param objLogin
	 * @param callback
	 */
	public void login(final PdPlayerLogin objLogin,
			final PdLoginCallback callback) {
		Thread objThread = new Thread() {
			public void run() {
				Map<String, String> args = objectToMap(objLogin);
				StringBuilder url = new StringBuilder(getUrlPrefix())
						.append(REQUEST_LOGIN);

				try {
					JSONObject obj = HttpRequestUtil.getObjectFromPost(
							url.toString(), args);
					// Message 1 maps to ERR_NO_LOGIN_FAILS, 0 to ERR_NO_NOT_AUTHORIZED, and any
					// other value to ERR_NO_UNKNOW_ERROR.
					boolean success = obj.optBoolean("success");
					if (success) {
						String playerId = obj.optString("result");
						callback.onLoginSuccess(playerId);
					} else {
						String msg = obj.optString("message");
						if ("1".equals(msg)) {
							callback.onLoginFails(ERR_NO_LOGIN_FAILS);
						} else if ("0".equals(msg)) {
							callback.onLoginFails(ERR_NO_NOT_AUTHORIZED);
						} else {
							callback.onLoginFails(ERR_NO_UNKNOW_ERROR);
						}
					}
				} catch (SdkServerException e) {
					e.printStackTrace();
					callback.onLoginFails(PdSdkManager.ERR_NO_SERVER_ERROR);
				}
			}

		};
		objThread.start();
	}


	/**
	 * 支付
	 * 
	 * @param objOrder
	 * @param callback
	 */
	public void pay(final PdOrder objOrder, final PdPayCallback callback) {
		Thread objThread = new Thread() {
			public void run() {
				Map<String, String> args = objectToMap(objOrder);
				StringBuilder url = new StringBuilder(getUrlPrefix())
						.append(REQUEST_PAY);

				try {
					JSONObject obj = HttpRequestUtil.getObjectFromPost(
							url.toString(), args);
					// Message 1 maps to ERR_NO_INSUFFICIENT_BALANCE (503), 0 to
					// ERR_NO_NOT_AUTHORIZED (598), and anything else to 599.
					boolean success = obj.optBoolean("success");
					if (success) {
						callback.onPaySuccess();
					} else {
						String msg = obj.optString("message");
						if ("1".equals(msg)) {
							callback.onPayFails(ERR_NO_INSUFFICIENT_BALANCE);
						} else if ("0".equals(msg)) {
							callback.onPayFails(ERR_NO_NOT_AUTHORIZED);
						} else {
							callback.onPayFails(ERR_NO_UNKNOW_ERROR);
						}
					}
				} catch (SdkServerException e) {
					e.printStackTrace();
					callback.onPayFails(PdSdkManager.ERR_NO_SERVER_ERROR);
				}
			}

		};
		objThread.start();
	}
	
	public void validateOrderPayment(final PdOrder objOrder, final ValidateOrderPaymentCallback callback) {
		// Only these two fields are copied before the thread starts, so later edits to objOrder do
		// not change the lookup.
		final String cpOrderId = objOrder.cpOrderId;
		final String gameId = objOrder.gameId;
		Thread objThread = new Thread() {
			public void run() {
				Map<String, String> args = argsToMap("cpOrderId", cpOrderId, "gameId", gameId);
				StringBuilder url = new StringBuilder(getUrlPrefix()).append(REQUEST_FIND);

				try {
					JSONObject obj = HttpRequestUtil.getObjectFromPost(url.toString(), args);
					boolean success = obj.optBoolean("success");
					if (success) {
						callback.onPaySuccess();
					} else {
						// Codes passed on: 1 gives 0, 2 gives FAIL_ORDER_NOT_FIND (-1), 3 gives
						// SDK_VAILDATA_ERROR (-100), and other values give 599.
						String msg = obj.optString("message");
						// 将服务器返回的message映射为错误码
						if ("1".equals(msg)) {
							callback.onPayFails(ValidateOrderPaymentCallback.ERR_NO_BALANCE);
						} else if ("2".equals(msg)) {
							callback.onPayFails(FAIL_ORDER_NOT_FIND);
						}else if ("3".equals(msg)) {
							callback.onPayFails(SDK_VAILDATA_ERROR);
						} else {
							callback.onPayFails(ERR_NO_UNKNOW_ERROR);
						}
					}
				} catch (SdkServerException e) {
					e.printStackTrace();
					// Server and transport failures go to onError rather than onPayFails, so a
					// caller can tell an unreachable server from an unpaid order.
					callback.onError(PdSdkManager.ERR_NO_SERVER_ERROR);
				}
			}

		};
		objThread.start();
	}
	
	/**
	 * 启动浏览器访问sdk服务器，进行支付
	 * @param activity 当前Activity
	 * @param objOrder 订单参数，其内容应由CP服务器获取
	 */
	public void toPaypal(Activity activity, PdOrder objOrder) {
		// Builds a GET query from the same signed map and opens it with ACTION_VIEW, so the
		// device's browser or another matching app handles the payment.
		String url = getUrlPrefix() + REQUEST_TO_PAYPAL;
		
		url += "?";
		Map<String, String> map = objectToMap(objOrder);
		for (String key : map.keySet()) {
			String value = map.get(key);
			// Null and empty values are skipped. Values are percent-encoded but keys are not, and
			// a trailing & remains, e.g. itemName a b becomes itemName=a%20b&; pair order follows
			// HashMap iteration.
			if (value != null && !"".equals(value)) {
				url += String.format("%1$s=%2$s&", key, Uri.encode(value));
			}
		}
		Uri uri = Uri.parse(url);
		activity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
	}
}
