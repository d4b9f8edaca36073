/*
 * Sends form-encoded POST requests on AsyncTask background threads, parses the JSON reply on the
 * main thread and reports the result to one of three listener types. Each request method checks
 * NetworkInfo, returns quietly if a request is already running, stores the caller's params and
 * listener in shared fields and then starts a dedicated task. The task's doInBackground calls
 * sendRequest, which posts the params with a built User-Agent and leaves the body in the shared
 * response field. Its onPostExecute reads "code" and "message" and chooses onComplete or onError
 * from a per-task set of success codes. Because params, response and the listeners are instance
 * fields, one instance carries only one request at a time.
 */
package com.belnovex.android;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.belnovex.android.dataset.PushContent;
import com.belnovex.android.dataset.PushList;
import com.belnovex.android.dataset.TagList;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("DefaultLocale") public class NetworkUtility {
	/**
	 * Read by buildUserAgent for the device index and handed to NetworkInfo in the constructor.
	 */
	private Context context;

	/**
	 * Set in onPreExecute and cleared in onPostExecute or onCancelled on the main thread. While it is true, every
	 * request method returns without starting a task or calling any listener.
	 */
	private boolean requesting;
	/**
	 * Written only by the image task, from networkInfo.isConnected() on its background thread.
	 */
	private boolean connected = false;
	/**
	 * Raw body of the latest reply. onPreExecute resets it to "", so a request that fails before
	 * reading a body leaves it empty and the parsing in onPostExecute is skipped.
	 */
	private String response = "";

	/**
	 * Set only by getPushImageUrl. Like the other listeners it is kept after the request ends
	 * until it is replaced, so notifyError reaches it on later failures too.
	 */
	private NetworkBitmapListener bitmapListener;
	/**
	 * Set through registerListener when the listener passed in is a NetworkDeviceListener and not
	 * an ObjectListener.
	 */
	private NetworkDeviceListener deviceListener;
	/**
	 * Set through registerListener. The image task and sendRequest's unknown-host branch also
	 * report to it.
	 */
	private ObjectListener objectListener;
	/**
	 * Created in the constructor. Every request method except getPushImageUrl and beConnected
	 * checks it first and reports a missing connection without starting a task.
	 */
	private NetworkInfo networkInfo = null;
	/**
	 * Form fields of the current request, replaced by each request method. sendRequest encodes
	 * every entry into the body and buildUserAgent reads its "appid" entry.
	 */
	private Map<String, Object> params;

	/**
	 * Base for the request tasks. It holds the requesting flag for as long as the task runs, and
	 * subclasses supply the real doInBackground. Every subclass calls super first in onPreExecute
	 * and onPostExecute, so the flag and the response reset still happen.
	 */
	private class DefaultAsyncTask extends AsyncTask<Object, Void, Void> {
		@Override
		protected Void doInBackground(Object... params) {
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Cleared before the subclass's callbacks run, so a listener can start the next
			// request from inside onComplete or onError.
			requesting = false;
		}

		@Override
		protected void onCancelled() {
			// AsyncTask runs onCancelled instead of onPostExecute after cancel(true), so the flag
			// is cleared here for requests that sendRequest aborted.
			super.onCancelled();
			requesting = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Runs on the main thread before doInBackground, so a second request method called in
			// between already sees the flag.
			requesting = true;
			response = "";
		}
	}

	/**
	 * Posts a token change and reports to deviceListener. Codes 200 and 201 count as success, and
	 * the token argument is always null.
	 */
	private class chgDeviceTokenClass extends DefaultAsyncTask {
		@Override
		protected Void doInBackground(Object... params) {
			String url = (String) params[0];
			sendRequest(this, url);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			// An empty body means the request produced no reply (unknown host, for example).
			// Nothing is reported here in that case.
			if (response != null && !response.equals("")) {
				JSONObject rObj;
				String rCode, rMessage;

				try {
					rObj = new JSONObject(response);
					rCode = rObj.optString("code");
					rMessage = rObj.optString("message");

					if (deviceListener != null) {
						if (rCode.equals("200") || rCode.equals("201")) {
							deviceListener.onComplete(rCode, rMessage, null);
						} else {
							deviceListener.onError(rCode, rMessage);
						}
					}
				} catch (JSONException e) {
					// A body that is not JSON is only printed. Neither callback fires.
					e.printStackTrace();
				}

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Registers the device and hands the server's token_idx to deviceListener on success.
	 */
	private class setDeviceClass extends DefaultAsyncTask {
		@Override
		protected Void doInBackground(Object... params) {
			String url = (String) params[0];
			sendRequest(this, url);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (response != null && !response.equals("")) {
				JSONObject rObj;
				String rCode, rMessage, token_idx;
				try {
					rObj = new JSONObject(response);
					rCode = rObj.optString("code");
					rMessage = rObj.optString("message");
					// optString yields "" when the key is absent, so a reply without token_idx
					// still completes, with an empty index.
					token_idx = rObj.optString("token_idx");
					
					// 504 counts as success alongside 200 and 201. For example
					// {"code":"504","message":"m","token_idx":"17"} calls onComplete("504", "m",
					// "17"), while code "500" calls onError("500", "m").
					if (rCode.equals("200") || rCode.equals("201") || rCode.equals("504")) {
						GCMConstants.showLog("setDevice return value ::: " + rObj.toString());
						if (deviceListener != null) {
							deviceListener.onComplete(rCode, rMessage, token_idx);
						}
					} else {
						if (deviceListener != null) {
							deviceListener.onError(rCode, rMessage);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Only code 200 is success. The object passed to onComplete is null.
	 */
	private class removeAllTagClass extends DefaultAsyncTask {
		@Override
		protected Void doInBackground(Object... params) {
			String url = (String) params[0];
			sendRequest(this, url);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (response != null && !response.equals("")) {
				JSONObject rObj;
				String rCode, rMessage;
				try {
					rObj = new JSONObject(response);
					rCode = rObj.optString("code");
					rMessage = rObj.optString("message");

					if (objectListener != null) {
						if (rCode.equals("200")) {
							objectListener.onComplete(rCode, rMessage, null);
						} else {
							objectListener.onError(rCode, rMessage);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Shared by beConnected, which sets no listener or params, and by beConnectedWithListener.
	 * Only code 200 is success.
	 */
	private class beConnectedClass extends DefaultAsyncTask {
		@Override
		protected Void doInBackground(Object... params) {
			String url = (String) params[0];
			sendRequest(this, url);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (response != null && !response.equals("")) {
				JSONObject rObj;
				String rCode, rMessage;
				try {
					rObj = new JSONObject(response);
					rCode = rObj.optString("code");
					rMessage = rObj.optString("message");

					if (objectListener != null) {
						if (rCode.equals("200")) {
							objectListener.onComplete(rCode, rMessage, null);
						} else {
							objectListener.onError(rCode, rMessage);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Rebuilds the "push" object of the reply for the listener. Image URLs are made absolute, the
	 * content and lngt fields go through SPUtility.decodeContent, and every other field is copied
	 * as a string.
	 */
	private class getPushContentClass extends DefaultAsyncTask {
		@Override
		protected Void doInBackground(Object... params) {
			String url = (String) params[0];
			sendRequest(this, url);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (response != null && !response.equals("")) {
				JSONObject rObj;
				String rCode, rMessage;
				try {
					rObj = new JSONObject(response);
					rCode = rObj.optString("code");
					rMessage = rObj.optString("message");

					if (objectListener != null) {
						if (rCode.equals("200")) {
							// optString returns the JSON text whether "push" holds a nested object
							// or a string, so both forms parse. A missing key gives "", and
							// parsing "" throws into the catch, so no callback fires.
							JSONObject push = new JSONObject(rObj.optString("push"));
							
							JSONObject jsonResult = new JSONObject();
							
							Iterator<?> keys = push.keys();
							while (keys.hasNext()) {
								String key = keys.next().toString();
								
								if(key.equals(PushContent.IMGURL)) {
									// optString returns "" rather than null for a missing or null
									// value, so this branch always writes the key.
									String imgurl = push.optString(key);

									if(imgurl != null){
										GCMConstants.showLog("mode :: " + push.optString(PushContent.MODE));
										// relative image paths are prefixed with the image server address
										if(!imgurl.contains("http://") && !imgurl.contains("https://"))
										{
											if(!imgurl.equals(""))
												imgurl = GCMConstants.imageUrlPrefix + imgurl.trim();
										}
										else 
											imgurl = imgurl.trim();
										
										jsonResult.put(key, imgurl);
									}
									
								} else if(key.equals(PushContent.CONTENT)) {
									// Both text fields are passed through SPUtility.decodeContent
									// before they reach the listener.
									jsonResult.put(key, SPUtility.decodeContent(push.optString(key)));
								} else if(key.equals(PushContent.LNGT)) {
									jsonResult.put(key, SPUtility.decodeContent(push.optString(key)));
								} else {
									jsonResult.put(key, push.optString(key));
								}
							}
							
							// A typed PushContent is filled with the same image-prefix rule, but
							// only jsonResult is passed to onComplete.
							PushContent pushcontent = new PushContent();
							pushcontent.msgTag = push.optString(PushContent.MSGTAG);
							pushcontent.date = push.optString(PushContent.DATE);
							pushcontent.title = push.optString(PushContent.TITLE);
							pushcontent.content = push.optString(PushContent.CONTENT);
							String imgUrl = push.optString(PushContent.IMGURL);
							pushcontent.link = push.optString(PushContent.LINK);
							pushcontent.mode = push.optString(PushContent.MODE);
							pushcontent.lngt_message = push.optString(PushContent.LNGT);

							if(imgUrl != null){
								// A blank or whitespace-only image URL leaves pushcontent.imgUrl
								// unset.
								if(!imgUrl.trim().equals("")){
									GCMConstants.showLog(pushcontent.mode);
									if(!imgUrl.contains("http://") && !imgUrl.contains("https://"))
									{
										imgUrl = GCMConstants.imageUrlPrefix + imgUrl.trim();
										pushcontent.imgUrl = imgUrl;
									}
									else 
									{
										pushcontent.imgUrl = imgUrl.trim();
									}
								}
							}
							
							GCMConstants.showLog("getPushContent return value ::: " + jsonResult.toString());

							objectListener.onComplete(rCode, rMessage, jsonResult);
						} else {
							objectListener.onError(rCode, rMessage);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Paged list reply. The listener gets total and totalpage, plus the decoded push list when
	 * total is above zero.
	 */
	@Deprecated
	private class getPushListPageClass extends DefaultAsyncTask {
		@Override
		protected Void doInBackground(Object... params) {
			String url = (String) params[0];
			sendRequest(this, url);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (response != null && !response.equals("")) {
				JSONObject rObj;
				String rCode, rMessage;
				int total, totalPage;
				try {
					rObj = new JSONObject(response);
					rCode = rObj.optString("code");
					rMessage = rObj.optString("message");
					total = rObj.optInt("total");
					totalPage = rObj.optInt("totalpage");

					if (objectListener != null) {
						if (rCode.equals("200")) {
							JSONObject jsonResult = new JSONObject();
							jsonResult.put("total", total);
							jsonResult.put("totalpage", totalPage);

							// When total is 0 the pushlist key is left out entirely, so the
							// listener sees only the two counts.
							if (total > 0) {
								JSONArray pushArray = new JSONArray(rObj.optString(PushList.PUSHLIST));
								JSONArray resultArray = new JSONArray();
								// Each item is copied key by key with every value turned into a
								// string, and only the "content" value is decoded.
								for (int i = 0; i < pushArray.length(); i++) {
									Iterator<?> keys = pushArray.getJSONObject(i).keys();
									JSONObject item = new JSONObject();
									while (keys.hasNext()) {
										String key = keys.next().toString();
										item.put(key, key.equals("content")
												? SPUtility.decodeContent(pushArray.getJSONObject(i).optString(key))
												: pushArray.getJSONObject(i).optString(key));
									}
									resultArray.put(item);
								}
								jsonResult.put(PushList.PUSHLIST, resultArray);

								// Builds typed PushList entries from the same array. The list
								// stays local to this method.
								ArrayList<PushList> pushList = new ArrayList<>();
								for (int i = 0; i < pushArray.length(); i++) {
									PushList push = new PushList();
									push.msgTag = pushArray.getJSONObject(i).optString(PushList.MSGTAG);
									push.date = pushArray.getJSONObject(i).optString(PushList.DATE);
									push.title = pushArray.getJSONObject(i).optString(PushList.TITLE);
									push.content = SPUtility.decodeContent(pushArray.getJSONObject(i).optString(PushList.CONTENT));
									push.opened = pushArray.getJSONObject(i).optString(PushList.OPENED);
									push.mode = pushArray.getJSONObject(i).optString(PushList.MODE);
									push.labelCode = pushArray.getJSONObject(i).optString(PushList.LABELCODE);
									pushList.add(push);
								}
							}

							objectListener.onComplete(rCode, rMessage, jsonResult);
						} else {
							objectListener.onError(rCode, rMessage);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Same as the paged variant but without totalpage. jsonResult is built before the code check,
	 * yet it is only delivered on 200.
	 */
	@Deprecated
	private class getPushListClass extends DefaultAsyncTask {
		@Override
		protected Void doInBackground(Object... params) {
			String url = (String) params[0];
			sendRequest(this, url);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (response != null && !response.equals("")) {
				JSONObject rObj;
				String rCode, rMessage;
				int total;
				try {
					rObj = new JSONObject(response);
					rCode = rObj.optString("code");
					rMessage = rObj.optString("message");
					total = rObj.optInt("total");

					if (objectListener != null) {
						JSONObject jsonResult = new JSONObject();
						jsonResult.put("total", total);

						if (rCode.equals("200")) {
							// With total 0 the result holds only {"total":0}, even if the server
							// sent a list.
							if (total > 0) {
								JSONArray pushArray = new JSONArray(rObj.optString(PushList.PUSHLIST));
								JSONArray resultArray = new JSONArray();
								for (int i = 0; i < pushArray.length(); i++) {
									Iterator<?> keys = pushArray.getJSONObject(i).keys();
									JSONObject item = new JSONObject();
									while (keys.hasNext()) {
										String key = keys.next().toString();
										item.put(key, key.equals("content")
												? SPUtility.decodeContent(pushArray.getJSONObject(i).optString(key))
												: pushArray.getJSONObject(i).optString(key));
									}
									resultArray.put(item);
								}
								jsonResult.put(PushList.PUSHLIST, resultArray);

								ArrayList<PushList> pushList = new ArrayList<>();
								for (int i = 0; i < pushArray.length(); i++) {
									PushList push = new PushList();
									push.msgTag = pushArray.getJSONObject(i).optString(PushList.MSGTAG);
									push.date = pushArray.getJSONObject(i).optString(PushList.DATE);
									push.title = pushArray.getJSONObject(i).optString(PushList.TITLE);
									push.content = SPUtility.decodeContent(pushArray.getJSONObject(i).optString(PushList.CONTENT));
									push.opened = pushArray.getJSONObject(i).optString(PushList.OPENED);
									push.mode = pushArray.getJSONObject(i).optString(PushList.MODE);
									push.labelCode = pushArray.getJSONObject(i).optString(PushList.LABELCODE);
									pushList.add(push);
								}
							}

							objectListener.onComplete(rCode, rMessage, jsonResult);
						} else {
							objectListener.onError(rCode, rMessage);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Delivers the reply's "info" object on code 200.
	 */
	private class getAppReportClass extends DefaultAsyncTask {
		@Override
		protected Void doInBackground(Object... params) {
			String url = (String) params[0];
			sendRequest(this, url);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (response != null && !response.equals("")) {
				JSONObject rObj;
				String rCode, rMessage;
				try {
					rObj = new JSONObject(response);
					rCode = rObj.optString("code");
					rMessage = rObj.optString("message");
					
					String info = rObj.optString("info");
					// "info" is parsed before the code is checked. A reply without a parseable
					// info field therefore lands in the catch and fires neither callback, even for
					// an error code.
					JSONObject infoJSON = new JSONObject(info);

					if (objectListener != null) {
						if (rCode.equals("200")) {
							objectListener.onComplete(rCode, rMessage, infoJSON);
						} else {
							objectListener.onError(rCode, rMessage);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Delivers the reply's "info" object with its identity field passed through
	 * SPUtility.decodeValue.
	 */
	private class getDeviceInfoClass extends DefaultAsyncTask {
		@Override
		protected Void doInBackground(Object... params) {
			String url = (String) params[0];
			sendRequest(this, url);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (response != null && !response.equals("")) {
				JSONObject rObj;
				String rCode, rMessage;
				try {
					rObj = new JSONObject(response);
					rCode = rObj.optString("code");
					rMessage = rObj.optString("message");

					if (objectListener != null) {
						if (rCode.equals("200")) {
							JSONObject info = new JSONObject(rObj.optString("info"));
							// getString throws when identity is missing, so that reply ends in the
							// catch without a callback.
							String identity = info.getString("identity");
							info.put("identity", SPUtility.decodeValue(identity));
							
							objectListener.onComplete(rCode, rMessage, info);
						} else {
							objectListener.onError(rCode, rMessage);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Only code 200 is success, and the object is null.
	 */
	private class checkPushClass extends DefaultAsyncTask {
		@Override
		protected Void doInBackground(Object... params) {
			String url = (String) params[0];
			sendRequest(this, url);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (response != null && !response.equals("")) {
				JSONObject rObj;
				String rCode, rMessage;
				try {
					rObj = new JSONObject(response);
					rCode = rObj.optString("code");
					rMessage = rObj.optString("message");

					if (objectListener != null) {
						if (rCode.equals("200")) {
							objectListener.onComplete(rCode, rMessage, null);
						} else {
							objectListener.onError(rCode, rMessage);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Only code 200 is success, and the object is null.
	 */
	private class setTagClass extends DefaultAsyncTask {
		@Override
		protected Void doInBackground(Object... params) {
			String url = (String) params[0];
			sendRequest(this, url);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (response != null && !response.equals("")) {
				JSONObject rObj;
				String rCode, rMessage;
				try {
					rObj = new JSONObject(response);
					rCode = rObj.optString("code");
					rMessage = rObj.optString("message");

					if (objectListener != null) {
						if (rCode.equals("200")) {
							objectListener.onComplete(rCode, rMessage, null);
						} else {
							objectListener.onError(rCode, rMessage);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Only code 200 is success, and the object is null.
	 */
	private class setBePushAppClass extends DefaultAsyncTask {
		@Override
		protected Void doInBackground(Object... params) {
			String url = (String) params[0];
			sendRequest(this, url);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (response != null && !response.equals("")) {
				JSONObject rObj;
				String rCode, rMessage;
				try {
					rObj = new JSONObject(response);
					rCode = rObj.optString("code");
					rMessage = rObj.optString("message");

					if (objectListener != null) {
						if (rCode.equals("200")) {
							objectListener.onComplete(rCode, rMessage, null);
						} else {
							objectListener.onError(rCode, rMessage);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
	

	/**
	 * Only code 200 is success, and the object is null.
	 */
	private class setBeAdPushClass extends DefaultAsyncTask {
		@Override
		protected Void doInBackground(Object... params) {
			String url = (String) params[0];
			sendRequest(this, url);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (response != null && !response.equals("")) {
				JSONObject rObj;
				String rCode, rMessage;
				try {
					rObj = new JSONObject(response);
					rCode = rObj.optString("code");
					rMessage = rObj.optString("message");

					if (objectListener != null) {
						if (rCode.equals("200")) {
							objectListener.onComplete(rCode, rMessage, null);
						} else {
							objectListener.onError(rCode, rMessage);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * 504 counts as success along with 200, and the object passed is null.
	 */
	private class setUniqueIdentityClass extends DefaultAsyncTask {
		@Override
		protected Void doInBackground(Object... params) {
			String url = (String) params[0];
			sendRequest(this, url);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (response != null && !response.equals("")) {
				JSONObject rObj;
				String rCode, rMessage;
				try {
					rObj = new JSONObject(response);
					rCode = rObj.optString("code");
					rMessage = rObj.optString("message");

					if (objectListener != null) {
						if (rCode.equals("200") || rCode.equals("504")) {
							objectListener.onComplete(rCode, rMessage, null);
						} else {
							objectListener.onError(rCode, rMessage);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * 504 counts as success along with 200, and the object passed is null.
	 */
	private class setIdentityClass extends DefaultAsyncTask {
		@Override
		protected Void doInBackground(Object... params) {
			String url = (String) params[0];
			sendRequest(this, url);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (response != null && !response.equals("")) {
				JSONObject rObj;
				String rCode, rMessage;
				try {
					rObj = new JSONObject(response);
					rCode = rObj.optString("code");
					rMessage = rObj.optString("message");

					if (objectListener != null) {
						if (rCode.equals("200") || rCode.equals("504")) {
							objectListener.onComplete(rCode, rMessage, null);
						} else {
							objectListener.onError(rCode, rMessage);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Only code 200 is success, and the object is null.
	 */
	private class setInstallAppClass extends DefaultAsyncTask {
		@Override
		protected Void doInBackground(Object... params) {
			String url = (String) params[0];
			sendRequest(this, url);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (response != null && !response.equals("")) {
				JSONObject rObj;
				String rCode, rMessage;
				try {
					rObj = new JSONObject(response);
					rCode = rObj.optString("code");
					rMessage = rObj.optString("message");

					if (objectListener != null) {
						if (rCode.equals("200")) {
							objectListener.onComplete(rCode, rMessage, null);
						} else {
							objectListener.onError(rCode, rMessage);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * 404 counts as success along with 200, so removing an identity the server does not hold still
	 * completes.
	 */
	private class removeIdentityClass extends DefaultAsyncTask {
		@Override
		protected Void doInBackground(Object... params) {
			String url = (String) params[0];
			sendRequest(this, url);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (response != null && !response.equals("")) {
				JSONObject rObj;
				String rCode, rMessage;
				try {
					rObj = new JSONObject(response);
					rCode = rObj.optString("code");
					rMessage = rObj.optString("message");

					if (objectListener != null) {
						if (rCode.equals("200") || rCode.equals("404")) {
							objectListener.onComplete(rCode, rMessage, null);
						} else {
							objectListener.onError(rCode, rMessage);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Delivers {"total": n, "taglist": [...]} with each item's tag value passed through
	 * SPUtility.decodeValue in place.
	 */
	private class getTagListClass extends DefaultAsyncTask {
		@Override
		protected Void doInBackground(Object... params) {
			String url = (String) params[0];
			sendRequest(this, url);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (response != null && !response.equals("")) {
				JSONObject rObj;
				String rCode, rMessage;
				int total;
				try {
					rObj = new JSONObject(response);
					rCode = rObj.optString("code");
					rMessage = rObj.optString("message");
					total = rObj.optInt("total");


					JSONObject jsonResult = new JSONObject();
					// Built before the code check but only delivered on 200.
					jsonResult.put("total", total);

					
					if (objectListener != null) {
						if (rCode.equals("200")) {
							JSONArray tagList = null;
							if (total > 0) {
								tagList = new JSONArray(rObj.optString(TagList.TAGLIST));
								for(int i = 0; i < tagList.length(); i++){
									JSONObject json = tagList.getJSONObject(i);
									
									Iterator<?> keys = json.keys();
									while (keys.hasNext()) {
										String key = keys.next().toString();
										// getString throws for a null value, which stops the whole
										// reply in the catch.
										String value = json.getString(key);
										
										if(key.equals(TagList.TAG)){
											json.put(key, SPUtility.decodeValue(value));
											
											// Writes the same object back to index i. The array
											// already holds that reference, so the decoded tag is
											// in place either way.
											tagList.put(i, json);
										}
									}
								}
							}

							// tagList is null when total is 0. Putting null removes the key, so
							// the listener then gets only {"total":0}.
							jsonResult.put(TagList.TAGLIST, tagList);
							objectListener.onComplete(rCode, rMessage, jsonResult);
						} else {
							objectListener.onError(rCode, rMessage);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
	
	private class removeTagClass extends DefaultAsyncTask {
		@Override
		protected Void doInBackground(Object... params) {
			String url = (String) params[0];
			sendRequest(this, url);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (response != null && !response.equals("")) {
				JSONObject rObj;
				String rCode, rMessage;
				try {
					rObj = new JSONObject(response);
					rCode = rObj.optString("code");
					rMessage = rObj.optString("message");

					if (objectListener != null) {
						if (rCode.equals("200")) {
							objectListener.onComplete(rCode, rMessage, null);
						} else {
							objectListener.onError(rCode, rMessage);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
	
	/**
	 * Downloads an image and decodes it into a Bitmap for bitmapListener. It manages requesting
	 * itself and does not use sendRequest or params.
	 */
	private class getPushImageURLClass extends AsyncTask<Object, Void, Bitmap> {
		@Override
		protected Bitmap doInBackground(Object... params) {
			Bitmap map = null;
			// Connectivity is checked here because getPushImageUrl starts this task without
			// checking it.
			connected = networkInfo.isConnected();
			if (connected) {
				URL url = null;
				HttpURLConnection conn = null;
				try {
					url = new URL((String) params[0]);
					if (url.getProtocol().toLowerCase(Locale.KOREAN).equals("https")) 
						conn = (HttpsURLConnection) url.openConnection();
					else 
						conn = (HttpURLConnection) url.openConnection();
					
					// Only a 10-second connect timeout is set. No read timeout is given, so a
					// stalled download waits on the connection's default.
					conn.setConnectTimeout(10000);
					conn.setDefaultUseCaches(false);
					conn.setDoInput(true);
					conn.setRequestProperty("content-type", "application/x-www-form-urlencoded");
					
					GCMConstants.showLog("==== getPushImageURL ===== ::: " + params[0]);

					InputStream is = conn.getInputStream();
					BufferedInputStream bis = new BufferedInputStream(is);
					// decodeStream returns null for data it cannot decode, and onPostExecute turns
					// that into the "404" error.
					map = BitmapFactory.decodeStream(bis);
					bis.close();
					is.close();
				} catch(OutOfMemoryError e){
					// notifyError reports "400" to every registered listener and cancels this
					// task, so onCancelled runs and onPostExecute does not.
					notifyError(this, e.toString());
				} catch (Exception e) {
					notifyError(this, e.toString());
				} finally {
					if (conn != null)
						conn.disconnect();
				}
			} else {
				// Without a connection the message goes to objectListener, if any is set. The task
				// is not cancelled, so onPostExecute then also reports "404" to bitmapListener.
				if (objectListener != null)
					objectListener.onError("", "인터넷이 연결되지 않았습니다.");
			}

			return map;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// Cleared before the callbacks, as in DefaultAsyncTask.
			requesting = false;
			if (bitmapListener != null) {
				if (result != null) {
					bitmapListener.onComplete("200", "", result);
				} else {
					bitmapListener.onError("404", "Bitamp is null");
				}
			}
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			requesting = false;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			requesting = true;
			response = "";
		}
	}

	
	/**
	 * Delivers the reply's "info" object on code 200. A missing or malformed info field ends in
	 * the catch.
	 */
	@Deprecated
	private class getAppInfoClass extends DefaultAsyncTask {
		@Override
		protected Void doInBackground(Object... params) {
			String url = (String) params[0];
			sendRequest(this, url);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			if (response != null && !response.equals("")) {
				JSONObject rObj;
				String rCode, rMessage;
				try {
					rObj = new JSONObject(response);
					rCode = rObj.optString("code");
					rMessage = rObj.optString("message");

					if (objectListener != null) {
						if (rCode.equals("200")) {
							JSONObject info = new JSONObject(rObj.optString("info"));
							objectListener.onComplete(rCode, rMessage, info);
						} else {
							objectListener.onError(rCode, rMessage);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
	}
	

	/**
	 * Builds a semicolon-separated User-Agent. For example appid "A1" and device index "99" give
	 * "fpid=A199;model=<Build.MODEL>;sdk=<sdk>;osv=<release>;os=Android;". Without a device index
	 * fpid is the appid alone.
	 */
	private String buildUserAgent() {
		try {
			StringBuffer sb = new StringBuffer();
			String deviceIDX = GCMConstants.getDeviceIDX(context);
			if (!TextUtils.isEmpty(deviceIDX))
				sb.append(String.format("%s=%s;", "fpid", params.get("appid") + deviceIDX));
			else
				sb.append(String.format("%s=%s;", "fpid", params.get("appid")));
			sb.append(String.format("%s=%s;", "model", Build.MODEL));
			sb.append(String.format("%s=%s;", "sdk", GCMConstants.getSdkVersion()));
			sb.append(String.format("%s=%s;", "osv", String.valueOf(Build.VERSION.RELEASE)));
			sb.append(String.format("%s=%s;", "os", "Android"));
			return sb.toString();
		} catch (Exception e) {
			GCMConstants.showLog(e.toString());
		}
		// Reached only when building fails, for example when params is null. The platform's
		// http.agent property is then sent instead.
		return System.getProperty("http.agent");
	}

	/**
	 * Runs on the calling task's background thread. It posts params as a form body and stores the
	 * reply in response. On failure it cancels the task and reports through notifyError, except
	 * for an unknown host.
	 */
	@SuppressWarnings("resource")
	private void sendRequest(AsyncTask<Object, Void, Void> asyncTask, String url) {
		HttpURLConnection con = null;
		try {
			URL requestUrl = new URL(url);
			
			if (requestUrl.getProtocol().toLowerCase(Locale.KOREAN).equals("https")) 
				con = (HttpsURLConnection) requestUrl.openConnection();
			else 
				con = (HttpURLConnection) requestUrl.openConnection();
				
			con.setConnectTimeout(10000);
			con.setDoInput(true);
			con.setDoOutput(true);
			// Redirect replies are not followed.
			con.setInstanceFollowRedirects(false);
			con.setRequestMethod("POST");
			con.setRequestProperty("content-type", "application/x-www-form-urlencoded");
			con.setRequestProperty("User-Agent", buildUserAgent());

			// The body lists fields in the map's iteration order. Each value goes through
			// String.valueOf, so null becomes "null". For example {"appid":"A1","n":5} encodes as
			// appid=A1&n=5.
			Iterator<String> keys = params.keySet().iterator();

			Uri.Builder builder = new Uri.Builder();
			while (keys.hasNext()) {
				String key = keys.next();
				builder.appendQueryParameter(key, String.valueOf(params.get(key)));
			}
			// With an empty map there is no query and this yields null. Writing it throws, and the
			// generic catch below handles it, so callers pass at least one field.
			String query = builder.build().getEncodedQuery();
			GCMConstants.showLog("Api params ::: " + url + "?" + query);

			OutputStreamWriter osw = new OutputStreamWriter(con.getOutputStream(), "UTF-8");
			PrintWriter out = new PrintWriter(osw);

			out.write(query);
			out.flush();
			out.close();

			// getInputStream throws an IOException for HTTP error statuses, which lands in the
			// catch below. Lines are joined without separators.
			InputStreamReader isr = new InputStreamReader(con.getInputStream(), "UTF-8");
			BufferedReader in = new BufferedReader(isr);

			String line = "";
			StringBuilder sb = new StringBuilder();
			while ((line = in.readLine()) != null) {
				sb.append(line);
			}
			
			// Written on the background thread and read in onPostExecute. AsyncTask makes
			// background writes visible to onPostExecute.
			response = sb.toString();

			in.close();
			GCMConstants.showLog("result ::: " + response);
		} catch (MalformedURLException e) {
			e.printStackTrace();
			notifyError(asyncTask, e.toString());
		} catch (IOException e) {
			e.printStackTrace();
			// An unknown host is reported to objectListener alone. The task is not cancelled, so
			// onPostExecute runs with an empty response, clears requesting and reports nothing
			// more.
			if (e instanceof UnknownHostException) {
				if (objectListener != null)
					objectListener.onError("", "호스트가 유효하지않습니다. 관리지한테 문의바랍니다.");
				return;
			}
			// A cancelled task skips onPostExecute and runs onCancelled, which clears requesting.
			// notifyError cancels again, which has no further effect.
			asyncTask.cancel(true);
			notifyError(asyncTask, e.toString());
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			asyncTask.cancel(true);
			notifyError(asyncTask, e.toString());
		} catch (Exception e) {
			e.printStackTrace();
			asyncTask.cancel(true);
			notifyError(asyncTask, e.toString());
		} finally {
			if (con != null)
				con.disconnect();
		}
	}
	
	/**
	 * Posts an empty body to the given URL with no params, no User-Agent and no listener call on
	 * success. The body is stored in response but not parsed.
	 */
	private class ReceiveUrlClass extends DefaultAsyncTask {

		@Override
		protected Void doInBackground(Object... params) {
			HttpURLConnection con = null;
			try {
				String strUrl = (String) params[0];
				URL requestUrl = new URL(strUrl);
				
				if (requestUrl.getProtocol().toLowerCase(Locale.KOREAN).equals("https")) 
					con = (HttpsURLConnection) requestUrl.openConnection();
				else 
					con = (HttpURLConnection) requestUrl.openConnection();
					
				con.setConnectTimeout(10000);
				con.setDoInput(true);
				con.setDoOutput(true);
				con.setInstanceFollowRedirects(false);
				con.setRequestMethod("POST");
				con.setRequestProperty("content-type", "application/x-www-form-urlencoded");
				
				String query = "";
				GCMConstants.showLog("Receive Url ::: " + strUrl);

				OutputStreamWriter osw = new OutputStreamWriter(con.getOutputStream(), "UTF-8");
				PrintWriter out = new PrintWriter(osw);

				out.write(query);
				out.flush();
				out.close();

				InputStreamReader isr = new InputStreamReader(con.getInputStream(), "UTF-8");
				BufferedReader in = new BufferedReader(isr);

				String line = null;
				StringBuilder sb = new StringBuilder();
				while ((line = in.readLine()) != null) {
					sb.append(line);
				}
				
				response = sb.toString();

				in.close();
				GCMConstants.showLog("result ::: " + response);
				// The success path returns here, before the cancel below.
				return null;
			} catch (MalformedURLException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				if (e instanceof UnknownHostException) {
					if (objectListener != null)
						objectListener.onError("", "호스트가 유효하지않습니다. 관리지한테 문의바랍니다.");
					return null;
				}
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (con != null)
					con.disconnect();
			}
			
			
			// Reached after every caught failure except an unknown host. Cancelling routes the
			// task to onCancelled, which clears requesting.
			cancel(true);
			
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
	}

	/**
	 * An object that implements both interfaces is stored only as objectListener. A null or
	 * unrelated object changes nothing and leaves the previous listener in place.
	 */
	private void registerListener(Object listener) {
		if (listener instanceof ObjectListener)
			this.objectListener = (ObjectListener) listener;
		else if (listener instanceof NetworkDeviceListener)
			this.deviceListener = (NetworkDeviceListener) listener;
	}

	/**
	 * Creates the NetworkInfo that the request methods check before starting a task.
	 */
	protected NetworkUtility(Context context) {
		this.context = context;
		this.networkInfo = new NetworkInfo(this.context);
	}

	/**
	 * Sends the same "400" error, a fixed prefix plus the error text, to every non-null listener,
	 * including ones kept from earlier requests, then cancels the task.
	 */
	private void notifyError(AsyncTask<?, ?, ?> asyncTask, String errLog) {
		String desc = "아래와 같은 문제가 발생했습니다. 관리자에게 연락바랍니다.\n" + errLog;
		if (bitmapListener != null)
			bitmapListener.onError("400", desc);
		if (deviceListener != null)
			deviceListener.onError("400", desc);
		if (objectListener != null)
			objectListener.onError("400", desc);

		asyncTask.cancel(true);
	}

	/**
	 * Only an ObjectListener is told. A NetworkDeviceListener passed by chgDeviceToken or
	 * setDevice gets no callback when offline.
	 */
	private void notifyNetworkUnavailable(Object listener) {
		if (listener instanceof ObjectListener) {
			((ObjectListener) listener).onError("", "인터넷이 연결되지 않았습니다.");
		}
	}

	/**
	 * Every request method follows this pattern: check the connection, drop the call silently if a
	 * request is running, store params and listener, start the task. The order matters because the
	 * task reads both fields on its background thread.
	 */
	protected void getTagList(String url, Map<String, Object> params, Object listener) {
		if (networkInfo.isConnected()) {
			if (!requesting) {
				this.params = params;

				this.registerListener(listener);

				new getTagListClass().execute(url);
			}
		} else {
			this.notifyNetworkUnavailable(listener);
		}
	}
	
	/**
	 * Same flow as getTagList, with removeTagClass.
	 */
	protected void removeTag(String url, Map<String, Object> params, Object listener) {
		if (networkInfo.isConnected()) {
			if (!requesting) {
				this.params = params;

				this.registerListener(listener);

				new removeTagClass().execute(url);
			}
		} else {
			this.notifyNetworkUnavailable(listener);
		}
	}
	
	/**
	 * Accepts a URL only if it is non-blank and contains "http" somewhere, case-insensitive. Any
	 * other URL gets error "100". While a request is running the call returns without any
	 * callback.
	 */
	protected void getPushImageUrl(String url, NetworkBitmapListener bitmapListener){
		if (url != null && !url.trim().equals("") && url.toLowerCase(Locale.KOREAN).indexOf("http") != -1) {
			if (!requesting) {

				this.bitmapListener = bitmapListener;
				
				new getPushImageURLClass().execute(url);
			}
			return;
		}

		if (bitmapListener != null) {
			bitmapListener.onError("100", "정상적인 이미지 URL이 아닙니다.");
		}
	}

	/**
	 * Sets neither params nor a listener. sendRequest then posts the params stored by the previous
	 * request, and results go to whatever objectListener was last registered.
	 */
	protected void beConnected(String url) {
		if (networkInfo.isConnected()) {
			if (!requesting) {
				new beConnectedClass().execute(url);
			}
		}
	}

	/**
	 * Same flow with chgDeviceTokenClass. Offline, the device listener gets no callback, as
	 * notifyNetworkUnavailable shows.
	 */
	protected void chgDeviceToken(String url, Map<String, Object> params, NetworkDeviceListener listener) {
		if (networkInfo.isConnected()) {
			if (!requesting) {
				this.params = params;

				this.registerListener(listener);

				new chgDeviceTokenClass().execute(url);
			}
		} else {
			notifyNetworkUnavailable(listener);
		}
	}
	
	/**
	 * Same flow with setDeviceClass. Offline, the device listener gets no callback.
	 */
	protected void setDevice(String url, Map<String, Object> params, NetworkDeviceListener listener) {
		if (networkInfo.isConnected()) {
			if (!requesting) {
				this.params = params;

				this.registerListener(listener);

				new setDeviceClass().execute(url);
			}
		} else {
			notifyNetworkUnavailable(listener);
		}
	}

	/**
	 * Same flow with getPushListClass.
	 */
	@Deprecated
	protected void getPushList(String url, Map<String, Object> params, Object listener) {
		if (networkInfo.isConnected()) {
			if (!requesting) {
				this.params = params;

				this.registerListener(listener);

				new getPushListClass().execute(url);
			}
		} else {
			this.notifyNetworkUnavailable(listener);
		}
	}
	

	/**
	 * Same flow with getPushListPageClass.
	 */
	@Deprecated
	protected void getPushListPage(String url, Map<String, Object> params, Object listener) {
		if (networkInfo.isConnected()) {
			if (!requesting) {
				this.params = params;

				this.registerListener(listener);

				new getPushListPageClass().execute(url);
			}
		} else {
			this.notifyNetworkUnavailable(listener);
		}
	}

	/**
	 * Same flow with getPushContentClass.
	 */
	protected void getPushContent(String url, Map<String, Object> params, Object listener) {
		if (networkInfo.isConnected()) {
			if (!requesting) {
				this.params = params;

				this.registerListener(listener);

				new getPushContentClass().execute(url);
			}
		} else {
			this.notifyNetworkUnavailable(listener);
		}
	}

	/**
	 * Same flow with setBeAdPushClass.
	 */
	protected void setBeAdPush(String url, Map<String, Object> params, Object listener) {
		if (networkInfo.isConnected()) {
			if (!requesting) {
				this.params = params;

				this.registerListener(listener);

				new setBeAdPushClass().execute(url);
			}
		} else {
			this.notifyNetworkUnavailable(listener);
		}
	}
	
	/**
	 * Same flow with removeAllTagClass.
	 */
	protected void removeAllTag(String url, Map<String, Object> params, Object listener) {
		if (networkInfo.isConnected()) {
			if (!requesting) {
				this.params = params;

				this.registerListener(listener);

				new removeAllTagClass().execute(url);
			}
		} else {
			this.notifyNetworkUnavailable(listener);
		}
	}
	
	/**
	 * Same flow with setTagClass.
	 */
	protected void setTag(String url, Map<String, Object> params, Object listener) {
		if (networkInfo.isConnected()) {
			if (!requesting) {
				this.params = params;

				this.registerListener(listener);

				new setTagClass().execute(url);
			}
		} else {
			this.notifyNetworkUnavailable(listener);
		}
	}
	
	/**
	 * Same flow with getDeviceInfoClass.
	 */
	protected void getDeviceInfo(String url, Map<String, Object> params, Object listener) {
		if (networkInfo.isConnected()) {
			if (!requesting) {
				this.params = params;

				this.registerListener(listener);

				new getDeviceInfoClass().execute(url);
			}
		} else {
			this.notifyNetworkUnavailable(listener);
		}
	}

	/**
	 * Same task as beConnected, but this version stores params and a listener first, and reports
	 * when offline.
	 */
	protected void beConnectedWithListener(String url, Map<String, Object> params, Object listener) {
		if (networkInfo.isConnected()) {
			if (!requesting) {
				this.params = params;
				
				this.registerListener(listener);

				new beConnectedClass().execute(url);
			}
		} else {
			this.notifyNetworkUnavailable(listener);
		}
	}
	
	/**
	 * Same flow with setIdentityClass.
	 */
	protected void setIdentity(String url, Map<String, Object> params, Object listener) {
		if (networkInfo.isConnected()) {
			if (!requesting) {
				this.params = params;

				this.registerListener(listener);

				new setIdentityClass().execute(url);
			}
		} else {
			this.notifyNetworkUnavailable(listener);
		}
	}
	
	/**
	 * Same flow with setInstallAppClass.
	 */
	protected void setInstallApp(String url, Map<String, Object> params, Object listener) {
		if (networkInfo.isConnected()) {
			if (!requesting) {
				this.params = params;

				this.registerListener(listener);

				new setInstallAppClass().execute(url);
			}
		} else {
			this.notifyNetworkUnavailable(listener);
		}
	}
	

	/**
	 * Same flow with setUniqueIdentityClass.
	 */
	protected void setUniqueIdentity(String url, Map<String, Object> params, Object listener) {
		if (networkInfo.isConnected()) {
			if (!requesting) {
				this.params = params;

				this.registerListener(listener);

				new setUniqueIdentityClass().execute(url);
			}
		} else {
			this.notifyNetworkUnavailable(listener);
		}
	}

	/**
	 * Same flow with checkPushClass.
	 */
	protected void checkPush(String url, Map<String, Object> params, Object listener) {
		if (networkInfo.isConnected()) {
			if (!requesting) {
				this.params = params;

				this.registerListener(listener);

				new checkPushClass().execute(url);
			}
		} else {
			this.notifyNetworkUnavailable(listener);
		}
	}

	/**
	 * Same flow with setBePushAppClass.
	 */
	protected void setBePushApp(String url, Map<String, Object> params, Object listener) {
		if (networkInfo.isConnected()) {
			if (!requesting) {
				this.params = params;

				this.registerListener(listener);

				new setBePushAppClass().execute(url);
			}
		} else {
			this.notifyNetworkUnavailable(listener);
		}
	}
	
	/**
	 * Same flow with removeIdentityClass.
	 */
	protected void removeIdentity(String url, Map<String, Object> params, Object listener) {
		if (networkInfo.isConnected()) {
			if (!requesting) {
				this.params = params;

				this.registerListener(listener);

				new removeIdentityClass().execute(url);
			}
		} else {
			this.notifyNetworkUnavailable(listener);
		}
	}


	/**
	 * Same flow with getAppReportClass.
	 */
	protected void getAppReport(String url, Map<String, Object> params, Object listener) {
		if (networkInfo.isConnected()) {
			if (!requesting) {
				this.params = params;

				this.registerListener(listener);

				new getAppReportClass().execute(url);
			}
		} else {
			this.notifyNetworkUnavailable(listener);
		}
	}
	
	
	/**
	 * token_idx is null for a token change and the server's value, possibly "", for device
	 * registration. onError carries the server code, or "400" from notifyError.
	 */
	protected interface NetworkDeviceListener {
		void onComplete(String code, String message, String token_idx);

		void onError(String code, String message);
	}

	/**
	 * The object is null for the plain status replies. onError gets "" as code for connection and
	 * host problems, and "400" from notifyError.
	 */
	public interface ObjectListener {
		void onComplete(String code, String message, JSONObject object);

		void onError(String code, String message);
	}

	/**
	 * onComplete always has code "200" and a non-null bitmap. Errors arrive as "100" for a
	 * rejected URL, "404" for a null bitmap, or "400" from notifyError.
	 */
	public interface NetworkBitmapListener {
		void onComplete(String code, String message, Bitmap bm);

		void onError(String code, String message);
	}
}
