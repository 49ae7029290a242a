/*
 * Gives the SDK one logging point: static methods filter messages by level before writing to the
 * Android log, and a lazily created singleton queues signed analytics records in a local SQLite
 * table and uploads them. doSendCustomLog and doSendGoodUILog build a JSON request with a fresh
 * guid and an MD5 sign and store it through LogLocalDatabaseHelper. startSendLog starts a daemon
 * timer that posts one stored row per tick and deletes it only after the server confirms.
 * sendIDFAToSDKServer separately posts device and channel data and records success in preferences.
 */
package com.lanralor.server.log;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.lanralor.core.GDDES;
import com.lanralor.core.GDMD5;
import com.lanralor.core.GDToolService;
import com.lanralor.core.PreferencesHelper;
import com.lanralor.core.http.GDHttpCallBack;
import com.lanralor.core.http.GDHttpClient;
import com.lanralor.plugin.GDActivity;
import com.lanralor.server.GDServerInfo;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class GDLog
{
	public static final int LEVEL_ALL = 1;
	public static final int LEVEL_WARNING = 2;
	public static final int LEVEL_ERROR = 3;
	public static int currLevel = LEVEL_ALL;

	public static final String BASE_TAG = "GOODSDK";

	private Activity _activity;

	private PreferencesHelper _localRecordMap;
	/** 本地存储log的数据库 */
	private LogLocalDatabaseHelper _localLogDatabase;
	/** 计时器：用于定时发log */
	private Timer _sendLogTimer;
	/** 定时发log的任务 */
	private TimerTask _sendLogTask;

	/**
	 * True until the first poll finds the queue empty. That poll runs one full table delete; later
	 * empty polls just return.
	 */
	private boolean isExit = true;

	private static GDLog _Instance;

	/**
	 * Lazily builds the single instance from GDActivity.currentActivity. The constructor casts
	 * that context to Activity, so a context of another type throws ClassCastException.
	 */
	public static GDLog getInstance()
	{
		if (_Instance == null)
		{
			_Instance = new GDLog(GDActivity.currentActivity);
		}
		return _Instance;
	}

	private GDLog(Context context)
	{
		_activity = (Activity) context;

		_localRecordMap = new PreferencesHelper(context, "GDLocalRecoed");
		_localLogDatabase = new LogLocalDatabaseHelper(context);
	}

	public void SetLocalRecordString(String key, String values)
	{
		_localRecordMap.setString(key, values);
	}

	public String GetLocalRecordString(String key)
	{
		return _localRecordMap.getString(key, "");
	}

	public Boolean GetLocalRecordBoolean(String key)
	{
		return _localRecordMap.getBoolean(key, false);
	}

	/**
	 * Nulling the timer lets a later startSendLog create and schedule a new one, because a
	 * cancelled Timer cannot be reused.
	 */
	public void OnDestory()
	{
		if (_sendLogTimer != null)
		{
			_sendLogTimer.cancel();
			_sendLogTimer = null;
		}
	}

	private String getLogUrl()
	{
		StringBuilder str = new StringBuilder();
		// An empty serverIP leaves a path with no scheme, which new URL rejects with
		// MalformedURLException. That is an IOException, so beginRequest returns null.
		str.append(GDServerInfo.serverIP + "/usercenter/logger.do?");
		return str.toString();
	}

	public static void error(String msg)
	{
		printLog(msg, LEVEL_ERROR);
	}

	public static void warn(String msg)
	{
		printLog(msg, LEVEL_WARNING);
	}

	public static void log(String msg)
	{
		printLog(msg, LEVEL_ALL);
	}

	private static void printLog(String msg, int level)
	{

		// Example: with currLevel at LEVEL_ERROR (3), warn (2) returns here because 3 > 2, while
		// error (3) goes on to Log.e.
		if (currLevel > level)
		{
			return;
		}
		if (level == LEVEL_ALL)
		{
			Log.d(BASE_TAG, msg);
		}
		else if (level == LEVEL_WARNING)
		{
			Log.w(BASE_TAG, msg);
		}
		else if (level == LEVEL_ERROR)
		{
			Log.e(BASE_TAG, msg);
		}

	}

	public static void ChangeLevel(boolean isDebugMode)
	{
		if (!isDebugMode)
		{
			currLevel = LEVEL_ERROR;
		}
		else
		{
			currLevel = LEVEL_ALL;
		}
	}

	public static String encryptLog(String data)
	{
		return GDDES.encrypt(data, GDServerInfo.SECRET_GOODSDK);
	}

	/**
	 * Posts jObj as the form field data (see getGDParame) and returns the whole response body,
	 * with its lines joined without separators. It returns null on any IOException, including the
	 * 10-second connect and read timeouts.
	 */
	private String beginRequest(String urlStr, JSONObject jObj)
	{
		HttpURLConnection conn = null;
		DataOutputStream out;
		InputStream in;
		String msg = null;
		try
		{
			String request = getGDParame(jObj);
			log("网络请求网址:" + urlStr);
			URL url = new URL(urlStr);

			conn = (HttpURLConnection) url.openConnection();
			// 输入
			conn.setDoInput(true);
			// 输出
			conn.setDoOutput(true);
			// 超时
			conn.setConnectTimeout(10000);
			// 读取被返回的信息数据超时
			conn.setReadTimeout(10000);
			// 请求方式是POST
			conn.setRequestMethod("POST");
			// 不使用缓存
			conn.setUseCaches(false);
			// 不自动重定向
			conn.setInstanceFollowRedirects(false);
			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.connect();

			if (request != null)
			{
				// 数据传出用输出流
				out = new DataOutputStream(conn.getOutputStream());
				// 向对方发送数据
				out.writeBytes(request);
				out.flush();
				out.close();
			}
			// 数据传入用输入流
			in = conn.getInputStream();
			// 缓冲
			BufferedReader bufReader = new BufferedReader(
					new InputStreamReader(in));
			// 缓冲内的数据
			String readTemp;
			String str = "";
			while ((readTemp = bufReader.readLine()) != null)
			{
				str += readTemp;
			}

			in.close();
			bufReader.close();
			conn.disconnect();
			str = new String(str.getBytes(), "utf-8");
			log("服务器数据来临:" + str);
			msg = str;
		}
		catch (IOException e)
		{
			// 捕获可能产生的错误
			log("msg = " + e.getMessage());
		}
		finally
		{
			if (conn != null)
			{
				conn.disconnect();
			}
		}
		return msg;
	}

	/**
	 * Example: a 36-character random UUID with its four hyphens removed gives 32 hex characters,
	 * which serve as both the row key and the request guid.
	 */
	public static String getUUID()
	{
		// 创建 GUID 对象
		UUID uuid = UUID.randomUUID();
		// 得到对象产生的ID
		String uuida = uuid.toString();
		StringBuilder sbBuilder = new StringBuilder();
		for (int i = 0; i < uuida.length(); i++)
		{
			char a = uuida.charAt(i);
			if (a == '-')
			{
				continue;
			}
			sbBuilder.append(a);
		}
		return sbBuilder.toString();
	}

	/** 计算日志请求的签名 */
	private String getSign(String gameLog, String guid, String idfa, int act, String platId, String sdkGameId)
	{
		// The sign is the MD5 of this exact text, so changing field order or separators changes
		// every sign. For a custom log the text reads
		// publicKey=<logPublicKey>&act=1005&gameLog=<log>&guid=<guid>&idfa=&platId=&sdkGameId=<gameId>.
		String str = "publicKey="
				+ GDServerInfo.logPublicKey
				+ "&act="
				+ act + "&gameLog="
				+ gameLog + "&guid=" + guid + "&idfa="
				+ idfa + "&platId="
				+ platId + "&sdkGameId="
				+ sdkGameId;
		return GDMD5.toMD5(str);
	}

	// data = '{'gameLog':gameLog,'sign':sign,'publicKey':publicKey,'guid':guid,'platId':platId,'idfa':idfa,'sdkGameId':sdkGameId,'act':act}'


	

	public void doSendCustomLog(JSONObject data)
	{
		try
		{
			// Expects a String under CustomGameLog. A missing key throws JSONException, caught
			// below, so nothing is queued.
			String gameLog = (String) data.get("CustomGameLog");
			String sdkgameid = GDServerInfo.gameId;
			String guid = GDLog.getUUID();

			JSONObject requestData = new JSONObject();
			requestData.put("gameLog", gameLog);
			requestData.put("act", 1005);
			requestData.put("guid", guid);
			requestData.put("idfa", "");
			requestData.put("platId", "");
			requestData.put("sdkGameId", sdkgameid);
			String sign = getSign(gameLog, guid, "", 1005, "", sdkgameid);
			requestData.put("sign", sign);

			// Storing before sending keeps the record across failed uploads. startSendLog
			// schedules a timer only if none exists, so repeated calls add nothing.
			_localLogDatabase.insert(guid, requestData.toString());
			startSendLog();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
	}

	public void doSendGoodUILog(JSONObject data)
	{
		try
		{
			// Unlike doSendCustomLog, this signs with publicKey rather than logPublicKey, fixes
			// platId at 140 and act at 1006, and also sends publicKey in the body.
			String publicKey = GDServerInfo.publicKey;
			String gameLog = data.toString();
			String guid = GDLog.getUUID();
			// 后台分配的接口参数
			String sdkgameid = GDServerInfo.gameId;
			JSONObject requestData = new JSONObject();
			requestData.put("act", 1006);
			requestData.put("gameLog", gameLog);
			requestData.put("guid", guid);
			String idfa = GDToolService.getInstance().ANDROID_ID;
			if (idfa == null)
			{
				idfa = "";
			}
			requestData.put("idfa", idfa);
			requestData.put("platId", "140");
			requestData.put("sdkGameId", sdkgameid);
			String str = "publicKey="+ publicKey + "&act=1006&gameLog=" + gameLog
					+ "&guid=" + guid + "&idfa=" + idfa + "&platId="
					+"140" + "&sdkGameId="
					+ sdkgameid;

			String sign = GDMD5.toMD5(str);
			requestData.put("publicKey", publicKey);
			requestData.put("sign", sign);

			// Only queues the row. It goes out once startSendLog has started the timer, for
			// example after a doSendCustomLog call.
			_localLogDatabase.insert(guid, requestData.toString());

		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 把数据封装成GoodLib的请求参数格式
	 * 
	 * @param data
	 *            保存到JSONObject对象中的数据
	 */
	String getGDParame(JSONObject data)
	{
		// A null data yields null, which beginRequest treats as no body. Otherwise the JSON text
		// is URL-encoded as UTF-8 and sent as the single form field data.
		if (data == null)
		{
			return null;
		}
		String result = "";
		try
		{
			result = URLEncoder.encode(data.toString(), "UTF-8");
			log("上传 sdk 服务器参数:" + data.toString());
		}
		catch (UnsupportedEncodingException e)
		{
			e.printStackTrace();
		}
		return "data=" + result;

	}

	public void startSendLog()
	{
		if (_sendLogTimer == null)
		{
			// The true argument makes this a daemon timer. The first upload runs 1 s after
			// scheduling and then every 10 s, one row per tick, so 5 queued rows need at least 5
			// ticks, about 41 s.
			_sendLogTimer = new Timer(true);
			_sendLogTask = new TimerTask()
			{
				@Override
				public void run()
				{
					sendLogToSDKServer();
				}
			};
			_sendLogTimer.schedule(_sendLogTask, 1000, 10000);
		}
	}

	private void sendLogToSDKServer()
	{

		try
		{
			// Takes the first row's data text, then looks up its guid by that exact text. Each
			// stored JSON includes its own random guid, so the match finds the same row.
			String data = _localLogDatabase.query();
			log("数据库数据:" + data);
			if (data == null)
			{
				if (isExit)
				{
					_localLogDatabase.delete();
					isExit = false;
				}
				return;
			}

			String guid = _localLogDatabase.query(data);
			JSONObject jData = new JSONObject(data);
			// A row keeps the act it was signed with (1006 for UI logs); 1005 is the default.
			jData.put("act", jData.optInt("act", 1005));
			String json = beginRequest(getLogUrl(), jData);

			// A null or empty response, such as after a network error, leaves the row in place so
			// the next tick retries it.
			if (TextUtils.isEmpty(json))
			{
				return;
			}

			JSONObject jObj = new JSONObject(json);
			int code = jObj.getInt("code");
			// The row is deleted only when code is 0 and the reply carries a non-empty guid. Any
			// other reply keeps the row for retry, and so does a missing code, which throws
			// JSONException.
			if (code == 0)
			{
				if (jObj.has("guid")
						&& !TextUtils.isEmpty((String) jObj.get("guid")))
				{
					_localLogDatabase.delete(guid);
				}
			}

		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

	}

	public void sendIDFAToSDKServer(final String userId)
	{
		String url = GDServerInfo.serverIP + "/usercenter/cpAddIdfa.do";
		try
		{
			JSONObject data = new JSONObject();
			JSONObject info = new JSONObject();
			String androidId = GDToolService.getInstance().ANDROID_ID;
			info.put("bundleId", GDToolService.getPkName(_activity));
			info.put("gameId", GDServerInfo.gameId);
			String encoded = "";
			if (androidId == null)
			{
				info.put("idfa", "");
			}
			else
			{
				info.put("idfa", androidId);
			}

			info.put("logGameId", GDServerInfo.gamelogid);
			info.put("platId", GDServerInfo.platformId);
			info.put("userId", userId);
			info.put("adChannelId", GDServerInfo.adchannel);
			info.put("adSubChannelId", GDServerInfo.adsubchannel);
			// The sign is the MD5 of publicKey followed by the info JSON text. The same text goes
			// out as idfaInfor, so the signed and sent strings match character for character.
			String str = GDServerInfo.publicKey + info.toString();
			String sign = GDMD5.toMD5(str);
			log("str = " + info.toString() + " , sign = " + sign);
			data.put("idfaInfor", info.toString());
			data.put("handset", 2);
			data.put("sign", sign);
			try
			{
				encoded = URLEncoder.encode(data.toString(), "UTF-8");
			}
			catch (UnsupportedEncodingException e)
			{
				e.printStackTrace();
			}
			final String param = "data=" + encoded;
			new GDHttpClient().Ok(param, url, _activity, new GDHttpCallBack()
			{

				@Override
				public void onSuccess(JSONObject jobj)
				{
					try
					{
						int result = jobj.getInt("result");
						if (result == 0)
						{
							// Success is kept under sendIDFAResult, which GetLocalRecordBoolean
							// reads as false until then. Failures are not recorded.
							_localRecordMap.setBoolean("sendIDFAResult", true);
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
					log("cpAddIdfa result = " + jobj.toString());
				}

				@Override
				public void onFailure(String error)
				{
				}
			});
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}

	}
}
