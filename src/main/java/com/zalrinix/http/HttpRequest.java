/*
 * Wraps a remote web service's account, device-binding and activity-data endpoints as static
 * calls; each posts form fields asynchronously through xUtils and returns at once, before any
 * reply arrives. Outcomes reach callers only through broadcast intents with the actions
 * "internet_success" or "internet_failed", or, for the two fetch methods, as rows written to the
 * local database. Replies come wrapped in an XML string element, so subresult strips that wrapper
 * before the body is compared or parsed as JSON. The two time helpers convert between the compact
 * yyyyMMddHHmm form written to the database and the dashed form exchanged with the service.
 */
package com.zalrinix.http;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.zalrinix.bean.SleepBean;
import com.zalrinix.bean.Sportbean;
import com.zalrinix.bean.Userbean;
import com.zalrinix.db.DatabaseHelper;
import com.zalrinix.util.Constants;
import com.zalrinix.util.DateTime;
import com.zalrinix.util.LogUtil;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest.HttpMethod;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpRequest {

	/**
	 * Shared client for every request except the two uploads, which build their own; being static,
	 * all callers share this one instance and its configuration.
	 */
	private static HttpUtils http = new HttpUtils();
	private static String mstring = "";
	/* 登录 */
	public static void Login(final String name, final String psw,
			final Context context) {

		String url = "http://service-one.example:8090/WebService/RM_Interface.asmx/UserLogin";
		try {
			RequestParams requestParams = new RequestParams();
			requestParams.addBodyParameter("username", name);
			requestParams.addBodyParameter("psw", psw);
			// send queues the request and returns immediately; the callback runs later, so Login
			// finishes before the outcome is known.
			http.send(HttpMethod.POST, url,
					requestParams, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception,
								String msg) {
							// A transport failure is broadcast with the same action as a rejected
							// login, so listeners receive one signal for both cases.
							context.sendBroadcast(new Intent(
									"internet_failed"));
							mstring = "";
						}

						@Override
						public void onSuccess(ResponseInfo<String> resultx) {
							// Only a body of exactly "1" counts as success; any other body,
							// including the empty string subresult yields for an unwrapped reply,
							// is broadcast as a failure.
							if (subresult(resultx.result).equals("1")) {

								context.sendBroadcast(new Intent(
										"internet_success"));

							} else {
								context.sendBroadcast(new Intent(
										"internet_failed"));
							}
						}
					});
		} catch (Exception e) {
			// Only exceptions thrown while building or queuing the request land here; failures
			// that happen later go to onFailure instead.
			e.printStackTrace();
		}

	}

	/* 注册 */
	public static String Register(String name, String psw, String type,
			final Context context) {
		String url = "http://service-one.example:8090/WebService/RM_Interface.asmx/AddUser";
		try {
			RequestParams requestParams = new RequestParams();
			requestParams.addBodyParameter("username", name);
			requestParams.addBodyParameter("psw", psw);
			requestParams.addBodyParameter("type", type);
			http.send(HttpMethod.POST, url,
					requestParams, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception,
								String msg) {
							context.sendBroadcast(new Intent(
									"internet_failed"));
						}

						// The reply is not inspected, so a successful post sends no broadcast;
						// only transport failures are signalled.
						@Override
						public void onSuccess(ResponseInfo<String> resultx) {

						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Returned before the request completes, so it carries nothing from the server.
		return "";

	}

	/* 获取用户信息 */
	public static Userbean getUserInfo(String name, final Context context) {
		Userbean userinformation = new Userbean();
		String url = "http://service-one.example:8090/WebService/RM_Interface.asmx/GetUserByUsername";
		try {
			RequestParams requestParams = new RequestParams();
			requestParams.addBodyParameter("username", name);
			http.send(HttpMethod.POST, url,
					requestParams, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception,
								String msg) {
							context.sendBroadcast(new Intent(
									"internet_failed"));

						}

						@Override
						public void onSuccess(ResponseInfo<String> resultx) {

						}
					});
		} catch (Exception e) {
			Log.e("test", e.toString());
		}

		// The bean is returned as freshly constructed; the callback never fills it, and this line
		// runs before any reply arrives.
		return userinformation;

	}

	/* 绑定mac地址 */
	public static String BundDevice(String name, String mac,
			final Context context) {
		String url = "http://service-one.example:8090/WebService/RM_Interface.asmx/BandMac";
		try {
			RequestParams requestParams = new RequestParams();
			requestParams.addBodyParameter("username", name);
			requestParams.addBodyParameter("mac", mac);
			http.send(HttpMethod.POST, url,
					requestParams, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception,
								String msg) {
							context.sendBroadcast(new Intent(
									"internet_failed"));

						}

						@Override
						public void onSuccess(ResponseInfo<String> resultx) {

						}
					});
		} catch (Exception e) {
			Log.e("test", e.toString());
		}

		return "";

	}

	/* 解绑mac地址 */

	public static String RemoveMac(String name,final Context context) {
		String url = "http://service-one.example:8090/WebService/RM_Interface.asmx/RemoveMac";
		Userbean userinformation = new Userbean();
		try {
			RequestParams requestParams = new RequestParams();
			requestParams.addBodyParameter("username", name);
			http.send(HttpMethod.POST, url,
					requestParams, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception,
								String msg) {
							context.sendBroadcast(new Intent(
									"internet_failed"));

						}

						@Override
						public void onSuccess(ResponseInfo<String> resultx) {

						}
					});
		} catch (Exception e) {
			Log.e("test", e.toString());
		}

		return "";
	}

	/* 获取睡眠数据 */
	public static SleepBean getSleepDate(String name, String start, String end,
			final Context context) {
		String url = "http://service-one.example:8090/WebService/RM_Interface.asmx/GetSleepDataByUsername";
		SleepBean sleepbean = new SleepBean();
		try {
			RequestParams requestParams = new RequestParams();
			requestParams.addBodyParameter("username", name);
			requestParams.addBodyParameter("starttime", start);
			requestParams.addBodyParameter("endtime", end);
			http.send(HttpMethod.POST, url,
					requestParams, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception,
								String msg) {
							context.sendBroadcast(new Intent(
									"internet_failed"));

						}

						@Override
						public void onSuccess(ResponseInfo<String> resultx) {
							String re = resultx.result;

							JSONArray jsonarray;
							try {
								// A body of "0" is skipped as holding no data; an empty subresult
								// is not "0", so it reaches the JSONObject constructor, which
								// throws and is caught below.
								if (!subresult(re).equals("0")) {
									JSONObject result = new JSONObject(
											subresult(re));
									jsonarray = result.getJSONArray("data");
									// One helper is opened per reply, shared by every row in the
									// loop, and closed once after it.
									DatabaseHelper db = new DatabaseHelper(
											context, null, null, Constants.DB_VERSION);
									for (int i = 0; i < jsonarray.length(); i++) {
										JSONObject obj = jsonarray
												.getJSONObject(i);
										HashMap<String, String> map = new HashMap<String, String>();

										String time = obj.getString("starttime");

										// The server's start time is normalised to a zero-padded
										// dashed form before DateTime.pars2Calender parses it,
										// then reformatted to yyyyMMddHHmm for storage.
										time = ChangeTimeToString(time);
										Calendar calendar = DateTime
												.pars2Calender(time);

										map.put("startTime",
												DateTime.format(calendar,
														"yyyyMMddHHmm"));
										// The end time is derived from the start by passing
										// 300,000 to DateTime.after, so every stored record gets
										// the same fixed length rather than a server-supplied end.
										map.put("endTime",
												DateTime.format(
														DateTime.after(
																calendar,
																5 * 60 * 1000),
														"yyyyMMddHHmm"));
										map.put("sleepType",
												obj.getString("sleeptype"));
										map.put("userid",
												obj.getString("username"));
										map.put("isupload", "1");
										db.insert("sleep_table", map);
									}
									db.close();

								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		} catch (Exception e) {
			Log.e("test", e.toString());
		}

		return sleepbean;

	}

	/* 获取运动数据 */
	public static Sportbean getSportDate(String name, String start, String end,
			final Context context) {
		String url = "http://service-one.example:8090/WebService/RM_Interface.asmx/GetSportDataByUsername";
		Sportbean SportBean = new Sportbean();
		try {
			RequestParams requestParams = new RequestParams();
			requestParams.addBodyParameter("username", name);
			requestParams.addBodyParameter("starttime", start);
			requestParams.addBodyParameter("endtime", end);
			http.send(HttpMethod.POST, url,
					requestParams, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception,
								String msg) {
							context.sendBroadcast(new Intent(
									"internet_failed"));

						}

						@Override
						public void onSuccess(ResponseInfo<String> resultx) {
							String re = resultx.result;

							JSONArray jsonarray;
							try {
								// Same parsing path as the sleep fetch; each record stores step
								// and calorie instead of a sleep type, into sport_table.
								if (!subresult(re).equals("0")) {
									JSONObject result = new JSONObject(
											subresult(re));
									jsonarray = result.getJSONArray("data");
									DatabaseHelper db = new DatabaseHelper(
											context, null, null, Constants.DB_VERSION);
									for (int i = 0; i < jsonarray.length(); i++) {
										JSONObject obj = jsonarray
												.getJSONObject(i);
										HashMap<String, String> map = new HashMap<String, String>();
										String time = obj.getString("starttime");
										time = ChangeTimeToString(time);
										Calendar calendar = DateTime
												.pars2Calender(time);

										map.put("startTime",
												DateTime.format(calendar,
														"yyyyMMddHHmm"));
										map.put("endTime",
												DateTime.format(
														DateTime.after(
																calendar,
																5 * 60 * 1000),
														"yyyyMMddHHmm"));
										map.put("stepCount",
												obj.getString("step"));
										map.put("calorie",
												obj.getString("calorie"));
										map.put("userid",
												obj.getString("username"));
										map.put("isupload", "1");
										db.insert("sport_table", map);

									}
									db.close();
								}

							} catch (JSONException e) {
								e.printStackTrace();
							}
						}

					});
		} catch (Exception e) {
			Log.e("test", e.toString());
		}

		return SportBean;

	}

	/* 上传运动数据 */

	public static String UploadSportDate(String username,
			List<Sportbean> bean, final Context context) {
		try {
			String url = "http://service-one.example:8090/WebService/RM_Interface.asmx/UpSprotDataByUsername";
			JSONArray json = new JSONArray();
			// One JSON object per bean, all sent in a single array; an empty list still posts
			// "[]", and a null list throws inside the try and is only logged.
			for (Sportbean sportbean : bean) {

				JSONObject jObject = new JSONObject();
				jObject.put("username", username);
				// getStartTime must hold at least 12 characters in yyyyMMddHHmm form, or substring
				// throws and the whole upload is abandoned before any request is made.
				jObject.put("starttime",
						ChangeToTimeString(sportbean.getStartTime()));
				jObject.put("step", sportbean.getStep());
				jObject.put("calorie", sportbean.getCalorie());

				json.put(jObject);
			}

			RequestParams requestParams = new RequestParams();
			requestParams.addBodyParameter("json", json.toString());
			Log.e("test", "上传" + json.toString());

			// A local client shadows the shared field so the 100000 timeouts apply only to this
			// upload.
			HttpUtils http = new HttpUtils();
			http.configTimeout(100000);
			http.configSoTimeout(100000);
			http.send(HttpMethod.POST, url,
					requestParams, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception,
								String msg) {
							context.sendBroadcast(new Intent(
									"internet_failed"));
							LogUtil.e("http", "sportexception"
									+ exception.toString() + "----string=="
									+ msg);

						}

						@Override
						public void onSuccess(ResponseInfo<String> resultx) {
							String re = resultx.result;
							// Success is only logged; the reply body is not checked and no
							// broadcast is sent.
							LogUtil.e("http", "uploadsportsuccess"
									+ subresult(re));
						}

					});
		} catch (Exception e) {
			Log.e("test", e.toString());
		}

		return "";

	}

	/* 上传睡眠数据 */
	public static String UploadSleepDate(String username,
			List<SleepBean> bean, final Context context) {
		try {
			String url = "http://service-one.example:8090/WebService/RM_Interface.asmx/UpSleepDataByUsername";
			JSONArray json = new JSONArray();
			for (SleepBean sleepBean : bean) {

				JSONObject jObject = new JSONObject();
				jObject.put("username", username);
				jObject.put("starttime",
						ChangeToTimeString(sleepBean.getStartTime()));
				jObject.put("sleeptype", sleepBean.getType());
				json.put(jObject);
			}

			RequestParams requestParams = new RequestParams();
			requestParams.addBodyParameter("json", json.toString());
			Log.e("test", "上传" + json.toString());

			// Also a fresh client, but left at default timeouts.
			HttpUtils http = new HttpUtils();
			http.send(HttpMethod.POST, url,
					requestParams, new RequestCallBack<String>() {
						@Override
						public void onFailure(HttpException exception,
								String msg) {
							LogUtil.e("http", "exception"
									+ exception.toString() + "----string=="
									+ msg);
							context.sendBroadcast(new Intent(
									"internet_failed"));

						}

						@Override
						public void onSuccess(ResponseInfo<String> resultx) {
							String re = resultx.result;
							LogUtil.e("http", "uploadsleepsuccess"
									+ subresult(re));
						}
					});
		} catch (Exception e) {
			Log.e("test", e.toString());
		}

		return "";

	}

	/* 更改用户信息 */
	public static String UpdateUser(Userbean userinf, final Context context) {
		// This endpoint is on a different host from every other call in the class.
		String url = "http://service-two.example:8090/WebService/RM_Interface.asmx/UpdateUserByUsername";
		try {
			Log.e("aaaaa", userinf.toString());
			RequestParams requestParams = new RequestParams();
			requestParams.addBodyParameter("username", userinf.getName());
			requestParams.addBodyParameter("name", userinf.getNickname());
			// Concatenating with "" converts each non-string getter result to its text form for
			// the form body.
			requestParams.addBodyParameter("sex", userinf.getSex() + "");
			requestParams.addBodyParameter("birthday",
					userinf.getBirthday() + "");
			requestParams.addBodyParameter("height", userinf.getHeight() + "");
			requestParams.addBodyParameter("weight", userinf.getWeight() + "");
			requestParams.addBodyParameter("buchang", userinf.getFoot() + "");

			http.send(HttpMethod.POST, url,
					requestParams, new RequestCallBack<String>() {

						@Override
						public void onFailure(HttpException exception,
								String msg) {
							context.sendBroadcast(new Intent(
									"internet_failed"));
							Log.e("test", "失败了" + exception.toString());
						}

						@Override
						public void onSuccess(ResponseInfo<String> resultx) {
							String re = resultx.result;
							Log.e("test", "返回值===" + subresult(re));
						}
					});
		} catch (Exception e) {
			Log.e("test", e.toString());
		}

		return "";

	}

	/**
	 * Returns the text that starts 21 characters after the marker's first index (the 19-character
	 * marker plus two) and stops before the last nine characters; a null reply or one without the
	 * marker yields "". For example, with the marker at index 40 in a 100-character reply, the
	 * body is the characters from 61 up to 91.
	 */
	public static String subresult(String result) {
		String mString = "";
		if (result != null) {
			if (result.contains("http://tempuri.org/")) {
				// skips the namespace plus the closing quote and '>', drops the trailing "</string>"
				mString = result.substring(
						result.indexOf("http://tempuri.org/") + 21,
						result.length()-9);
			}
		}
		return mString;
	}

	/**
	 * Expects at least 12 characters laid out as yyyyMMddHHmm and returns yyyy-MM-dd HH:mm:00,
	 * always with zero seconds; anything after the twelfth character is ignored and shorter input
	 * throws StringIndexOutOfBoundsException.
	 */
	public static String ChangeToTimeString(String time) {
		return time.substring(0, 4) + "-" + time.substring(4, 6) + "-"
				+ time.substring(6, 8) + " " + time.substring(8, 10) + ":"
				+ time.substring(10, 12) + ":00";
	}

	/**
	 * Normalises a slash-separated date-time whose month, day and hour may be one digit into a
	 * zero-padded dashed form; input too short for the index checks makes charAt throw.
	 */
	public static String ChangeTimeToString(String time) {
		String r = time.replace("/", "-");
		// A one-digit month leaves '-' at index 6, and months 2 to 9 fail the '1' test, so either
		// way a 0 goes in at index 5; for example yyyy-7-d H:mm becomes yyyy-07-d H:mm.
		if (r.charAt(5) != '1' || r.charAt(6) == '-') {
			r = r.substring(0, 5) + "0" + r.substring(5, r.length());
		}
		// With the month now two digits, a space at index 9 means a one-digit day, so a 0 goes in
		// at index 8: yyyy-07-d H:mm becomes yyyy-07-0d H:mm.
		if (r.charAt(9) == ' ') {
			r = r.substring(0, 8) + "0" + r.substring(8, r.length());
		}
		// A colon at index 12 means a one-digit hour, padded at index 11: yyyy-07-0d H:mm becomes
		// yyyy-07-0d 0H:mm. The checks must run in this order because each insertion shifts every
		// later index by one.
		if (r.charAt(12) == ':') {
			r = r.substring(0, 11) + "0" + r.substring(11, r.length());
		}
		return r;

	}

}
