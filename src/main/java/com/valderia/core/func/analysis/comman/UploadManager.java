/*
 * Uploads batches of analytics events and fetches the server's clock. sendEvent(List) turns each
 * event's data into one JSON array and, if called on the main thread, hands the work to a
 * background thread. The String overload then, under a class-wide lock, may gzip the payload,
 * signs the query parameters with the mask key, builds headers and posts through
 * SDKRetrofitHelper, reporting the result to UploadCallback. initServerTime requests the server
 * timestamp asynchronously with retries and stores it next to the local time it arrived. The
 * static isZip and isFirst flags are shared across uploads: once compression fails, later uploads
 * send plain JSON.
 */
package com.valderia.core.func.analysis.comman;

import android.content.Context;
import android.text.TextUtils;

import com.valderia.core.func.analysis.JMData;
import com.valderia.core.func.analysis.config.GlobalSettingImpl;
import com.valderia.core.network.CoreUrlManager;
import com.valderia.core.network.HeaderManager;
import com.valderia.core.network.SDKRetrofitHelper;
import com.valderia.core.network.SDKServerResponse;
import com.valderia.core.network.okhttp3.MediaType;
import com.valderia.core.network.okhttp3.RequestBody;
import com.valderia.core.network.retrofit2.Call;
import com.valderia.core.network.retrofit2.Callback;
import com.valderia.core.network.retrofit2.Response;
import com.valderia.core.network.routers.AnalysisFetchServerTimeRequest;
import com.valderia.core.network.routers.AnalysisUploadRequest;
import com.valderia.core.utils.LogUtil;
import com.valderia.core.utils.app.AppUtils;
import com.valderia.core.utils.app.DebugInfoUtil;
import com.valderia.core.utils.app.ThreadUtil;
import com.valderia.core.utils.encrypt.WebUtil;
import com.valderia.core.utils.io.GzipUtil;
import com.valderia.core.utils.text.StringUtil;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发送数据
 * 
 */
public class UploadManager {
	
	// 判断是否是首次调用
	private static boolean isFirst = true;
	// 是否使用压缩方式
	private static boolean isZip = true;
	// 是否加密， 目前设置不加密
	private static final boolean isEncrypt = false;
	
	/**
	 * Cached once per process; a setting changed after the first read is not picked up.
	 */
	static String maskKey;
	
	static class Instance {
		static UploadManager instance = new UploadManager();
	}
	
	public static UploadManager getInstance() {
		return Instance.instance;
	}
	
	private UploadManager() {
	}
	
	/**
	 * Lazily resolves the signing key: the first non-blank value from GlobalSettingImpl wins,
	 * otherwise a fixed literal is used.
	 */
	private String getMaskKey() {
		if (maskKey == null) {
			if (!StringUtil.isBlank(GlobalSettingImpl.getInstance().getPostMaskKey())) {
				maskKey = GlobalSettingImpl.getInstance().getPostMaskKey();
			} else {
				maskKey = "YOUR_POST_MASK_KEY";
			}
		}
		
		return maskKey;
	}


	boolean isSendding = false;
	
	long serverTime = 0;
	long clientTime = 0;

	public long getClientTime() {
		return clientTime;
	}

	public long getServerTime() {
		return serverTime;
	}

	/**
	 * Signs cgi and timestamp with the mask key and enqueues the request with a retry count of 3
	 * and a 200 ms delay between retries. Failures are ignored, so serverTime and clientTime stay
	 * 0 until a call succeeds.
	 */
	public void initServerTime(Context context){
		Map<String, String> params = new LinkedHashMap<>();
		params.put("cgi", AnalyzeUtil.getCGI(context));
		params.put("timestamp", String.valueOf(AnalyzeUtil.getTimeStamp()));
		WebUtil.encrypt(params, "key", getMaskKey());//encrypt params

		SDKRetrofitHelper.getInstance().retryEnqueue(CoreUrlManager.getAnalysisRetrofit().create(AnalysisFetchServerTimeRequest.class).fetchServerTime(HeaderManager.getInstance().getHeadersMap(), params), new SDKRetrofitHelper.RetryCallback<SDKServerResponse>() {
			@Override
			public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
				try {
					if (response.isSuccessful()){
						JSONObject jsonObject = new JSONObject(response.body().getOriginData());
						// Falls back to the current serverTime, so a reply without "timestamp"
						// keeps the previous value.
						long timestamp = jsonObject.optLong("timestamp", serverTime);//get serverTime

						serverTime = timestamp;
						LogUtil.i(JMData.TAG, "init service time success:" + serverTime);

						// clientTime is only set alongside a nonzero serverTime, so the pair
						// records the server time and the local time at which it was received.
						if (serverTime != 0) {//initial clientTime
							clientTime = AnalyzeUtil.getTimeStamp();
						}
					}
				} catch (JSONException e) {
					LogUtil.e(JMData.TAG, "init service time error:" + e);
				}
			}

			@Override
			public void onRetryFailure(Call<SDKServerResponse> call, Throwable throwable, int retryCount) {
			}

			@Override
			public void onFailure(Call<SDKServerResponse> call, Throwable throwable) {
			}

			@Override
			public long onRetryDelay(int retryCount) {
				return 200;
			}
		}, 3);
	}

	/**
	 * 发送事件
	 *
	 */
	public void sendEvent(final Context context, List<Event> events,
			final UploadCallback callback) {
		final JSONArray jar = new JSONArray();
		for (Event event : events) {
			jar.put(event.getData());
		}

		// Moves off the main thread so that compression, signing and the send never run on the UI
		// thread.
		if (ThreadUtil.isOnMainThread()) {
			ThreadUtil.runInBackground(new Runnable() {
				
				@Override
				public void run() {
					sendEvent(context, jar.toString(), callback);
				}
			});
		} else {
			sendEvent(context, jar.toString(), callback);
		}
	}

	public void sendEvent(final Context context, String data,
                          final UploadCallback callback) {
		// The lock covers the whole preparation and the enqueue call, so concurrent uploads run
		// one at a time.
		synchronized (UploadManager.class) {
			if (isSendding) {
				return;
			}

			if (StringUtil.isBlank(data)) {
				return;
			}

			try {

				LogUtil.d(JMData.TAG, "zip sendEvent: puid=" + GlobalSettingImpl.getInstance().getPuid());

				if (AppUtils.isDebugApp(AppUtils.getApp())){//尝试判断调试模式是否开启
					LogUtil.d(JMData.TAG, "Events to be send:" + data);
				}

				// 压缩, 避免调试模式被压缩
				byte[] gzipData = null;
				int lenGzipData = 0;
				// Compression is skipped while debugging is enabled; lenGzipData then stays 0 and
				// the body is sent as plain JSON.
				if (!DebugInfoUtil.isBebugEnable(context)) {
					if (isZip) {
						try {
							gzipData = GzipUtil.compressForGzip(data);
							isZip = true;
						} catch (Exception e) {
							// Turning isZip off here makes every later upload skip compression.
							isZip = false;
							AnalyzeManager.getInstance().onCustomEvent(
									"SDK_eventZipError", null);

						}
					}

					if (gzipData != null) {
						lenGzipData = gzipData.length;
					}
					// On the first upload that produced no compressed bytes, compression is
					// switched off and reported once through isFirst. A compression exception on
					// the first call therefore reports SDK_eventZipError twice.
					if (lenGzipData == 0 && isFirst) {
						isFirst = false;
						isZip = false;
						AnalyzeManager.getInstance().onCustomEvent(
								"SDK_eventZipError", null);
					}
				}


				Map<String, String> params = new LinkedHashMap<>();
				params.put("cgi", AnalyzeUtil.getCGI(context));
				params.put("timestamp", String.valueOf(AnalyzeUtil.getTimeStamp()));
				// body 只参与签名，不作为参数发送
				params.put("body", data);
				WebUtil.encrypt(params, "key", getMaskKey());

				params.remove("body");

				LogUtil.d(JMData.TAG, "post params:" + params);

				String url = CoreUrlManager.getAnalyzeFlow();

				Map<String, String> headersMap = HeaderManager.getInstance().getHeadersMap();
				Map<String, String> headersMap2 = new HashMap<>();
				for (Map.Entry<String, String> entry : headersMap.entrySet()) {
					// Blank header values are dropped, and the fixed headers below replace any
					// entry with the same key.
					if (!StringUtil.isBlank(entry.getValue())){//防止nullPointer
						headersMap2.put(entry.getKey(), entry.getValue());
					}
				}
				headersMap2.put("User-agent", "Mozilla/5.0 (Linux; Android 4.4; Nexus 4 Build/KRT16S) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/52.0.2743.98 Mobile Safari/537.36");
				headersMap2.put("Upgrade-Insecure-Requests", "1");
				headersMap2.put("Accept", "application/json");
				headersMap2.put("Accept-Encoding", "deflate, sdch");
				headersMap2.put("Accept-Language", "zh-CN,zh;q=0.8");
				// Content-length is the compressed size when gzip produced bytes, otherwise the
				// byte length of the JSON string; for "[{}]" that is 4.
				if (lenGzipData > 0) {
					headersMap2.put("Content-Type", "application/octet-stream");
					headersMap2.put("Content-length", String.valueOf(lenGzipData));
				} else {
					headersMap2.put("Content-Type", "application/json");
					headersMap2.put("Content-length", String.valueOf((data.getBytes()).length));
				}
				RequestBody requestBody = null;
				if (!TextUtils.isEmpty(data)) {
					if (lenGzipData > 0) {
						requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), gzipData);
					} else {
						requestBody = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), data);
					}
				}
				SDKRetrofitHelper.getInstance().syncEnqueue(CoreUrlManager.getAnalysisRetrofit().create(AnalysisUploadRequest.class).uploadEvents(url, headersMap2, params, requestBody), new Callback<SDKServerResponse>() {
					@Override
					public void onResponse(Call<SDKServerResponse> call, Response<SDKServerResponse> response) {
						if (response.isSuccessful()){
							LogUtil.i(JMData.TAG, "sendEvent succeed ");
							callback.onSucceed();
						}else {
							LogUtil.i(JMData.TAG, "sendEvent fail ");
							// When the response has no body, the exception message is an empty
							// string.
							callback.onFail(new Exception(response.body() == null ? "" : response.body().getOriginData()));
						}
					}

					@Override
					public void onFailure(Call<SDKServerResponse> call, Throwable throwable) {
						LogUtil.d(JMData.TAG, "sendEvent onFailure:"
								+ throwable);
						callback.onFail(new Exception(throwable));
					}
				});
			} catch (Exception e) {
				e.printStackTrace();
				LogUtil.d(JMData.TAG, "sendEvent fail " + e.getMessage());
				callback.onFail(e);
			}
		}

	}

	public interface UploadCallback {

		public void onSucceed();

		public void onFail(Exception e);

	}

}
