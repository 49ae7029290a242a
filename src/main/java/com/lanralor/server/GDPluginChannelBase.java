/*
 * Acts as the base channel plugin that the host drives through its lifecycle hooks.
 * application_onCreate loads two asset property files into GDServerInfo; activity_onCreate stores
 * the activity and, when GDServerInfo.needInitSvr is set, starts server initialisation with
 * bounded automatic retries. Login, bind and pay requests go out through GDServerConnect, and
 * their results return to the game via GDMsgService as JSON with a "type" from GDPluginService and
 * a "status", plus any registered callbacks. The activity, last user id, callbacks, retry counter
 * and latest instance are static, so pay reads the user id a prior login stored, and subclasses
 * override the empty hooks.
 */
package com.lanralor.server;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;

import com.lanralor.base.lib.GDMsgService;
import com.lanralor.base.lib.IGDPluginLifeCircle;
import com.lanralor.base.utils.GDPluginService;
import com.lanralor.core.GDDES;
import com.lanralor.core.GDToolService;
import com.lanralor.core.MacUtils;
import com.lanralor.core.http.GDHttpCallBack;
import com.lanralor.core.http.GDHttpClient;
import com.lanralor.server.log.GDLog;
import com.lanralor.unity.GDBindCallback;
import com.lanralor.unity.GDLoginCallback;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Properties;

import org.json.JSONException;
import org.json.JSONObject;

public class GDPluginChannelBase implements IGDPluginLifeCircle {

	/**
	 * Host activity used as the context for server calls, dialogs and device lookups; it is set by
	 * setActivity or activity_onCreate and is null until one of them runs.
	 */
	private static Activity _activity;
	protected static GDHttpCallBack loginSuccessCallback = null;
	private static GDHttpCallBack payCallback = null;
	
	private static GDHttpCallBack initCallback = null;
	
	/**
	 * Automatic init retries left. Each failure decrements it and retries at once, and success
	 * resets it to 3. From 3, failures go 3→2, 2→1, 1→0 with a retry each, and the fourth
	 * consecutive failure shows the dialog.
	 */
	private static int initTimes = 3;//初始化失败最大重试次数
	/**
	 * Confirm-button handler of the init failure dialog: re-runs initServer on the latest instance
	 * with the stored activity and no saved state. initTimes is still 0 here, so a further failure
	 * shows the dialog again with no automatic retries.
	 */
	private static DialogInterface.OnClickListener reInitListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			if (GDPluginChannelBase.instance!=null && GDPluginChannelBase._activity != null) {
				try {
					GDPluginChannelBase.instance.initServer(GDPluginChannelBase._activity, null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	};

	/**
	 * User id taken from the last successful login response; pay sends it for net editions, and it
	 * stays null until a login succeeds.
	 */
	protected static String _userID;
	/**
	 * Each constructor call overwrites this, so with several instances the last one created is the
	 * one the retry paths use.
	 */
	public static GDPluginChannelBase instance = null;
	
	public GDPluginChannelBase() {
		instance = this;
	}
	
	/**
	 * Fills GDServerInfo from channel.properties. A missing file is logged and leaves the fields
	 * as they were; any other exception, such as a non-numeric adchannel, is printed and the keys
	 * after it are skipped.
	 */
	private static void LoadChannelConfig(Context ctx) {
		try {
			Properties p = new Properties();
			// try-with-resources closes the asset stream even when load throws.
			try (InputStream in = ctx.getAssets().open("channel.properties")) {
				p.load(in);
			}
			GDServerInfo.sdkVersion = (String) p.get("sdkVersion");
			GDServerInfo.platformId = (String) p.get("platID");
			GDServerInfo.channel = (String) p.get("Channel");
			GDServerInfo.childChannel = (String) p.get("childChannel");
			GDServerInfo.payType = (String) p.get("payType");
			GDServerInfo.chargeType = (String) p.get("chargeType");
			GDServerInfo.adchannel = Integer.parseInt((String) p
					.get("adchannel"));
			GDServerInfo.adsubchannel = (String) p.get("adsubchannel");
			// Only the exact value "1" turns debug mode on.
			GDServerInfo.isDebugMode = p.get("isDebug").equals("1");
			
		} catch (IOException e) {
			Log.e("Good321", "no channel.properties file");							
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Placed after the try so the three debug switches follow isDebugMode even when the file
		// is missing, using whatever value it held before.
		GDMsgService.isDebug = GDServerInfo.isDebugMode;
		GDHttpClient.isDebug = GDServerInfo.isDebugMode;
		GDLog.ChangeLevel(GDServerInfo.isDebugMode);
	}
	
	/**
	 * Reads GoodParam.properties the same way: gameEdition is parsed as an int, serverIP defaults
	 * to an empty string, and the key values are decrypted with GDDES using
	 * GDServerInfo.SECRET_GOODSDK. Failures are logged or printed, and the fields after the
	 * failing key keep their prior values.
	 */
	private static void LoadGoodParamConfig(Context ctx)
	{
		try {			
			Properties p = new Properties();
			try (InputStream in = ctx.getAssets().open("GoodParam.properties")) {
				p.load(in);
			}
			GDServerInfo.gameId = (String)p.get("GameId");
			GDServerInfo.gameEdition = Integer.parseInt((String)p.get("gameEdition"));
			GDServerInfo.serverIP = p.getProperty("serverIP", "");
			GDServerInfo.publicKey = GDDES.decrypt((String)p.get("publicKey"),GDServerInfo.SECRET_GOODSDK);
			GDServerInfo.gamelogid= (String)p.get("gamelogid");
			
			String logPublicKey = (String)p.get("logPublicKey");
			// logPublicKey is optional; when it is absent or empty, GDServerInfo.logPublicKey
			// keeps its previous value instead of being decrypted.
			if(logPublicKey != null && !logPublicKey.equals(""))
			{
				GDServerInfo.logPublicKey = GDDES.decrypt(logPublicKey, GDServerInfo.SECRET_GOODSDK);
			}
			
		} catch (IOException e) {
			Log.e("Good321", "no GoodParam.properties file");
		} catch (Exception e) {
			e.printStackTrace();
		}		
	}
	
	/**
	 * Channel settings load first, so GDLog's level is already set when the completion message
	 * below is logged.
	 */
	public static void initSdkClient(Context ctx)
	{
		LoadChannelConfig(ctx);
		LoadGoodParamConfig(ctx);
		GDLog.log("读取配置文件完成");
		return;		
	}
	
	public static void setActivity(Activity actiity ) {
		_activity = actiity;
	}
	
	public static void setInitCallback(GDHttpCallBack initCallback) {
		GDPluginChannelBase.initCallback = initCallback;
	}
	
	public static void setLoginSuccessCallback(GDHttpCallBack callback) {
		loginSuccessCallback = callback;
	}
	
	public static void setPayCallback(GDHttpCallBack callback) {
		payCallback = callback;
	}
	
	/**
	 * Non-cancelable dialog on _activity, so the user must press the single confirm button, which
	 * runs lr.
	 */
	private static void showTips(String msg, DialogInterface.OnClickListener lr) {
		AlertDialog.Builder builder = new AlertDialog.Builder(_activity);
		builder.setMessage(msg);
		builder.setPositiveButton("确认", lr);
		builder.setCancelable(false);
		builder.show();		
	}	

	/**
	 * Builds an order from the game's JSON string. actorid, actorlevel, areaid, edition and money
	 * are required. If any is missing, the method logs and returns without a server call or any
	 * callback; for example, input lacking only "money" stops after parame is already filled.
	 */
	public void pay(final String msgParam) {
		try {			
			JSONObject msg = new JSONObject(msgParam);	        
			JSONObject parame = new JSONObject();

	        if (!msg.has("actorid")) {
	        	GDLog.log("sdk调试日志，actorid找不到，不可以进行充值");
	        	return;
	        }
	        parame.put("actorid", msg.getString("actorid"));
	        if (!msg.has("actorlevel")) {
	        	GDLog.log("sdk调试日志，actorlevel找不到，不可以进行充值");
	        	return;
	        }
	        parame.put("actorlevel", msg.getString("actorlevel"));
	        
	        if (!msg.has("areaid")) {
	        	GDLog.log("sdk调试日志，areaid找不到，不可以进行充值");
	        	return;
	        }
	        parame.put("areaid", msg.getString("areaid"));
	        
	        // Every order is sent with opersys "1".
	        parame.put("opersys", "1");
	        parame.put("adchannel",GDServerInfo.adchannel);
	        parame.put("adsubchannel", GDServerInfo.adsubchannel);
	        parame.put("logGameId", GDServerInfo.gamelogid);
	        parame.put("language",GDToolService.getMobileLanguage());
	        parame.put("bundleId",GDToolService.getPkName(_activity));
	        String androidId = GDToolService.getInstance().ANDROID_ID;
	        // The device id falls back to an empty string when ANDROID_ID is unavailable.
	        if (androidId!=null) {
	        	parame.put("deviceid", androidId);
			}else {
	        	parame.put("deviceid", "");
			}
	        
	        if (!msg.has("edition")) {
	        	GDLog.log("sdk调试日志，edition找不到，不可以进行充值");
	        	return;
	        }
	        parame.put("edition", msg.getString("edition"));
	        // The net edition uses the id stored by the last login, which is null if none
	        // succeeded. The stand edition uses the device id or a generated UUID. If neither
	        // edition check holds, userID stays null.
	        String userID = null;
	        if(GDServerInfo.isNetEdition())
	        {
	        	userID = GDPluginChannelBase._userID;
	        	GDLog.log("存储的userid"+userID);
	        }
	        else if(GDServerInfo.isStandEdition())
	        {
	        	userID = androidId;
	        	if(userID == null)
	        	{
	        		userID = GDLog.getUUID();
	        	}
	        }
	        
	        String actName = "";
	        String gameName = "";
	        if(msg.has("roleName"))
	        {	        	
	        	actName = msg.getString("roleName");
	        }
	        
	        if(msg.has("gameName"))
	        {
	        	gameName = msg.getString("gameName");
	        }
	        
	        
	        if(!msg.has("money")){
	        	GDLog.log("sdk调试日志，money找不到，不可以进行充值" + msg.toString());
	        	return;
	        }
	        String moneyNum = msg.getString("money");
	        
	        
	        // Both spellings are accepted, and "gameServerParame" wins when both are present.
	        String gameServerParame = "";
	        if (msg.has("gameServerParame")) {
	        	gameServerParame = msg.getString("gameServerParame");
	        }else if(msg.has("gameServerParam")){
	        	gameServerParame = msg.getString("gameServerParam");
	        }
	        
	        // Product data and any extra "params" travel as a separate JSON string, not inside
	        // parame.
	        String parame_payParame = getPayParame(msg);
	        GDLog.log("sdk调试日志 parame = "+parame_payParame);
	        
	        

			GDServerConnect.doPay(_activity, parame, actName, gameName, userID, moneyNum,parame_payParame, gameServerParame,
					new GDHttpCallBack() {

						@Override
						public void onSuccess(JSONObject _jsobj) {
							Log.e("Good321", "GDSDK Pay success");
							onPayOrderSuccess(msg, _jsobj);

							if (payCallback!=null) {
								try {
									_jsobj.put("payCallbackMsg",msg);
									payCallback.onSuccess(_jsobj);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
							

						}

						@Override
						public void onFailure(String error) {
							if (payCallback!=null) {
								payCallback.onFailure(error);
							}
							Log.e("Good321", "SDK服务器下单失败");
							
						}
					});
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}
	/**
	 * Starts with version, productId and productType; optString makes the last two empty strings
	 * when absent. It then copies every key from "params", which must itself be a JSON object
	 * string, and those keys overwrite the base ones. For example, params {"productId":"x","n":1}
	 * yields productId "x" plus n 1. On a parse error, the fields added so far are still returned.
	 */
	private static String getPayParame(JSONObject jsonObj)
	{
		JSONObject json = new JSONObject();
		
		String ProductId = jsonObj.optString("productid");
		String productType = jsonObj.optString("productType");
		
		try {
			json.put("version", GDServerInfo.sdkVersion);
			json.put("productId", ProductId);
			json.put("productType", productType);
			
			if(jsonObj.has("params")){
				JSONObject addJson = new JSONObject(jsonObj.getString("params"));
				
				Iterator iterator = addJson.keys();
				
				while(iterator.hasNext()){
					String key = (String)iterator.next();
					json.put(key, addJson.get(key));
					
				}
				
			}
			
		} catch (JSONException e) {			
			e.printStackTrace();
		}
		
		return json.toString();
	}

	/**
	 * Hook for subclasses, called after a successful order and before payCallback; empty here.
	 */
	public void onPayOrderSuccess(JSONObject msg, JSONObject _jsobj) {}
	
	/**
	 * Sends the login data to thirdLogin and maps the reply for the game under the login method
	 * id. Result 0 means success: token, userId and username come from the nested "message"
	 * string, which is parsed as JSON, and _userID is stored. Any other result becomes the status
	 * string plus errorMsg.
	 */
	public void postClientLoginParame(JSONObject jsobj) throws JSONException
	{
		GDHttpCallBack collback = new GDHttpCallBack(){public void onSuccess(JSONObject _jsobj){
			
			GDLog.log("login sdk succ:"+_jsobj.toString());
			
			try{
				
				JSONObject rsult = new JSONObject();
				String pluginMethodID = GDPluginService.getPluginMethodID("GDPluginChannel", "login"); 
				rsult.put("type", pluginMethodID);	
				// A nonzero code is passed through as text; for example, result 3 produces status
				// "3".
				int zoreStatus = _jsobj.getInt("result");
				if(zoreStatus == 0)
				{
					
					String token = _jsobj.getString("token");
					rsult.put("token",token);
					
					String message =  _jsobj.getString("message");
					JSONObject messageJson = new JSONObject(message);
					String userId = messageJson.getString("userId");
					String channelUserName = messageJson.getString("username");
					
					rsult.put("macAddress",MacUtils.getMac());
					rsult.put("userId",userId);
					rsult.put("username", channelUserName);
					rsult.put("status", "0");
					
					// 将用户id设置到属性中
					GDPluginChannelBase._userID = userId;
				}
				else
				{
					String Status = ""+zoreStatus;
					String message = "" + _jsobj.getString("message");
					
					rsult.put("status", Status);
					rsult.put("errorMsg", message);
					
				}
				
				// Unlike the callback variant, loginSuccessCallback receives the raw response here
				// even when the result code reports an error.
				if(loginSuccessCallback != null)
				{
					loginSuccessCallback.onSuccess(_jsobj);
				}	

              	sendLoginResultToGame(rsult);
				
			}
			catch(JSONException e){
				e.printStackTrace();
			}		
			
		}
		// A transport failure reports status "1" to the game, then shows the error text as a tip
		// on _activity.
		public void onFailure(String error){
			Log.e("Good321", "login sdk fail");
			JSONObject rsult = new JSONObject();
			String pluginMethodID = GDPluginService.getPluginMethodID("GDPluginChannel", "login");
			try {
				rsult.put("type", pluginMethodID);
				rsult.put("status", "1");
			} catch (JSONException e) {
				e.printStackTrace();					
			}
			sendLoginResultToGame(rsult);
			GDToolService.showTip(_activity, error);
		}
			};
		GDServerConnect.thirdLogin(_activity, jsobj, collback);			
		
	}
	
	/**
	 * This variant does not check "result"; it requires token and message on every success. A
	 * missing key throws JSONException, which is printed, and then no callback fires and nothing
	 * reaches the game. The order is loginSuccessCallback with the raw reply, then gdLoginCallback
	 * with the mapped string, then the game.
	 */
	public void postClientLoginParameWithCallback(JSONObject jsobj,final GDLoginCallback gdLoginCallback) throws JSONException
	{	
		GDHttpCallBack collback = new GDHttpCallBack(){
			public void onSuccess(JSONObject _jsobj){
				
				GDLog.log("login sdk succ:"+_jsobj.toString());
				
				try{
					String token = _jsobj.getString("token");
					
					JSONObject rsult = new JSONObject();
					String pluginMethodID = GDPluginService.getPluginMethodID("GDPluginChannel", "login"); 
					rsult.put("type", pluginMethodID);				
			        rsult.put("token",token);
					
					String message =  _jsobj.getString("message");
					JSONObject messageJson = new JSONObject(message);
					String userId = messageJson.getString("userId");
					String channelUserName = messageJson.getString("username");
					
					rsult.put("macAddress",MacUtils.getMac());
					
					rsult.put("userId",userId);
					rsult.put("username", channelUserName);
					// Optional binding fields are read as ints and forwarded as strings, matching
					// the string status values.
					if(messageJson.has("isBindAccount"))
					{
						rsult.put("isBindAccount",""+messageJson.getInt("isBindAccount"));
					}
					if(messageJson.has("bindAccountType"))
					{
						rsult.put("bindAccountType",""+messageJson.getInt("bindAccountType"));
					}
					
					rsult.put("status", "0");
					
					// 将用户id设置到属性中
					GDPluginChannelBase._userID = userId;
					
					if(loginSuccessCallback != null)
					{
						loginSuccessCallback.onSuccess(_jsobj);
					}
					
					if (null != gdLoginCallback) {
						gdLoginCallback.onCallback(rsult.toString());
					}
					
	              	sendLoginResultToGame(rsult);
					
				}
				catch(JSONException e){
					e.printStackTrace();
				}			
				
			}
		    // On failure, gdLoginCallback and the game get status "1"; loginSuccessCallback is not
		    // called.
		    public void onFailure(String error){
		    	Log.e("Good321", "login sdk fail");
		    	JSONObject rsult = new JSONObject();
		    	String pluginMethodID = GDPluginService.getPluginMethodID("GDPluginChannel", "login"); 
				try {
					rsult.put("type", pluginMethodID);
					rsult.put("status", "1");
				} catch (JSONException e) {
					e.printStackTrace();					
				}					
				
				if (null != gdLoginCallback) {
					gdLoginCallback.onCallback(rsult.toString());
				}
				
				sendLoginResultToGame(rsult);
		    	GDToolService.showTip(_activity, error);
		    }
		    };
		GDServerConnect.thirdLogin(_activity, jsobj, collback);			
		
	}
	
	/**
	 * Bind results use the bindPhone method id and are delivered to gdBindCallback and then to the
	 * game through the same sender as login results.
	 */
	public void postClientBindParameWithCallback(JSONObject jsobj,final GDBindCallback gdBindCallback) throws JSONException
	{
		GDHttpCallBack callback = new GDHttpCallBack() {
			
			@Override
			public void onSuccess(JSONObject _jsobj) {
				GDLog.log("bind succ:"+_jsobj.toString());

				JSONObject rsult;
				try {
					rsult = new JSONObject();
					int zoreStatus = _jsobj.getInt("result");
					String pluginMethodID = GDPluginService.getPluginMethodID("GDPluginChannel", "bindPhone");
					rsult.put("type", pluginMethodID);
					// On success the server's integer result is forwarded as-is, while the failure
					// path puts the string "1".
					rsult.put("status", zoreStatus);
					if(_jsobj.has("message"))
					{
						rsult.put("message", _jsobj.getString("message"));
					}
					
					if (null != gdBindCallback) {
						gdBindCallback.onCallback(rsult.toString());
					}
					
					sendLoginResultToGame(rsult);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
			@Override
			public void onFailure(String error) {
				Log.e("Good321", "bind fail");
				JSONObject rsult = new JSONObject();
				String pluginMethodID = GDPluginService.getPluginMethodID("GDPluginChannel", "bindPhone");
				try {
					rsult.put("type", pluginMethodID);
					rsult.put("status", "1");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (null != gdBindCallback) {
					gdBindCallback.onCallback(rsult.toString());
				}
				
				sendLoginResultToGame(rsult);
				
				GDToolService.showTip(_activity, error);
				
			}
		};
		
		GDServerConnect.bindThirdAccount(_activity, jsobj, callback);
	}
	
	/**
	 * A null result is ignored; a JSONException while sending is printed and not rethrown.
	 */
	public void sendLoginResultToGame(JSONObject sdkResult) {
		if (null == sdkResult) {
			return;
		}
		
		try {
			GDMsgService.sendMsgToGame(sdkResult);		

		} catch (JSONException e) {
			e.printStackTrace();
		}	
		
	}
	
	/**
	 * Adds platform, game, channel and sub-channel ids to the request object itself, so the reply
	 * also keeps its "action" and any other request keys.
	 */
	public void handleGetUserInfo(JSONObject message) {
        try {
			message.put("platformId", GDServerInfo.platformId);
			message.put("gameId", GDServerInfo.gameId);
			message.put("channel", GDServerInfo.channel);
			message.put("childChannel", GDServerInfo.childChannel);
			GDMsgService.sendMsgToGame(message);
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }
	public void handleSetUserInfo(JSONObject message) {};
	/**
	 * key is a JSON string whose "action" picks the handler: "set" goes to the subclass hook,
	 * which is empty here, and "get" replies with the ids. Other actions do nothing, and parse
	 * errors are printed.
	 */
	public void handleUserInfo(String key){
        try {
            JSONObject msg = new JSONObject(key);
            String action = msg.getString("action");
            if(action.equals("set")){
                handleSetUserInfo(msg);
            }else if(action.equals("get")){
                handleGetUserInfo(msg);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
	private void doSendCustomLog(JSONObject data){
		GDLog.getInstance().doSendCustomLog(data);

	}
	
	/**
	 * Starts server init; its callbacks report to the game, run the retry and dialog logic, and
	 * notify initCallback.
	 */
	public void initServer(final Activity mainActivity,final Bundle mainInstanceState) throws JSONException{
	   
	   GDServerConnect.Init(mainActivity, new GDHttpCallBack(){
		   
		// The order is: status "0" to the game, then the subclass hook, then the retry counter
		// reset, then initCallback.
		public void onSuccess(JSONObject _jsobj){
			 GDLog.log("SDK服务器初始化成功");
			 JSONObject rsult = new JSONObject(); 
		     String pluginMethodID = GDPluginService.getPluginMethodID("GDPluginChannel", "initial"); 
		     try {
				rsult.put("type", pluginMethodID);		
				rsult.put("status", "0");
				GDMsgService.sendMsgToGame(rsult);
		     } catch (JSONException e) {
		    	e.printStackTrace();				
		    }	
		     
		     onInitServerSuccess(_jsobj);
		     initTimes = 3;
		     if (initCallback != null) {
		    	 initCallback.onSuccess(_jsobj);
		     }
		     
		                       
		}
		
		public void onFailure(String error){ 			
          JSONObject rsult = new JSONObject();
    	  String pluginMethodID = GDPluginService.getPluginMethodID("GDPluginChannel", "initial"); 
		  try {
			rsult.put("type", pluginMethodID);
			rsult.put("status", "1");
		   } catch (JSONException e) {
			   e.printStackTrace();					
		}			 
		// While retries remain, the counter is decremented and init is re-run. Once they are
		// exhausted, initCallback's onFailure runs and the non-cancellable retry dialog appears.
		if (initTimes > 0) {
			initTimes --;
			// A retry needs both a live instance and a stored activity; without them the counter
			// still drops but no retry happens.
			if (GDPluginChannelBase.instance!=null && GDPluginChannelBase._activity != null) {
				try {
					GDPluginChannelBase.instance.initServer(GDPluginChannelBase._activity, null);
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}else {
			if (initCallback != null) {
		    	 initCallback.onFailure(error);
		    }
			showTips("网络异常，请重试!",reInitListener);
	   		Log.e("Good321", "SDK服务器初始化失败,msg:"+error);
		}
		
		}
		
		});
	   // Stand editions send an id to the SDK server until the local flag sendIDFAResult is true.
	   // This runs as soon as Init is called, without waiting for its callback.
	   if(GDServerInfo.isStandEdition() && !GDLog.getInstance().GetLocalRecordBoolean("sendIDFAResult"))
       {
    	   String uuid = GDLog.getInstance().GetLocalRecordString("uuid");
    	   // The uuid is generated once and saved, so later launches reuse the same value.
    	   if(uuid == null || uuid.length() == 0)
    	   {
    		   uuid = GDLog.getUUID();
    		   GDLog.getInstance().SetLocalRecordString("uuid", uuid);
    	   }
    	   GDLog.getInstance().sendIDFAToSDKServer(uuid);
       }		
	   
	}
	
	public void onInitServerSuccess(JSONObject data){
		
	}
	
	public void initial(String data){
		
	}
	
	/**
	 * The data argument is ignored; the reply has type 1007. GDServerInfo.channel and childChannel
	 * must be numeric strings, and ANDROID_ID is sent under both deviceid and imei.
	 */
	public void getDeviceInfo(String data){
		try{
			JSONObject device = new JSONObject();
			device.put("type", 1007);
			device.put("channel", Integer.parseInt(GDServerInfo.channel));
			device.put("subchannel", Integer.parseInt(GDServerInfo.childChannel));
			device.put("deviceid", GDToolService.getInstance().ANDROID_ID);
			device.put("ip", GDToolService.getIp(_activity));
			device.put("imei",GDToolService.getInstance().ANDROID_ID);
			device.put("language", GDToolService.getMobileLanguage());
			device.put("adchannel", GDServerInfo.adchannel);
			device.put("adsubchannel", GDServerInfo.adsubchannel);
			device.put("gamelogid", GDServerInfo.gamelogid);
			device.put("bundleId", GDToolService.getPkName(_activity));
			GDMsgService.sendMsgToGame(device);
		}
		catch(JSONException exception)
		{
			exception.printStackTrace();
		}
	}
	
	/**
	 * final, so every logout notice carries status "0" and the logout method id.
	 */
	public final void sdkLogout(){
		JSONObject logout = new JSONObject();
		try{
			String pluginMethodID = GDPluginService.getPluginMethodID("GDPluginChannel", "logout");
			logout.put("type", pluginMethodID);
			logout.put("status", "0");
			GDMsgService.sendMsgToGame(logout);
		}
		catch(JSONException exception)
		{
			exception.printStackTrace();
		}
	}
	
	/**
	 * The caller's status is passed through unchanged under the exit method id.
	 */
	public final void sdkExit(String status){
		JSONObject exit = new JSONObject();
		try{
		   String pluginMethodID = GDPluginService.getPluginMethodID( "GDPluginChannel", "exit");
		   exit.put("type", pluginMethodID);
	       exit.put("status", status);
		   GDMsgService.sendMsgToGame(exit);
		 }catch(JSONException exception)
	 	 {
		    exception.printStackTrace();
		 } 
	}
	  
	/**
	 * Reports the given status under the loginSDKResult method id.
	 */
	public final void sdkLoginSDKResult(String status){
		JSONObject rsult = new JSONObject(); 
		String pluginMethodID = GDPluginService.getPluginMethodID("GDPluginChannel", "loginSDKResult"); 
		try {
			rsult.put("type", pluginMethodID);		
			rsult.put("status", status);
			GDMsgService.sendMsgToGame(rsult);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void 	activity_onActivityResult(int requestCode, int resultCode, Intent data){}
	
	/**
	 * The Object[] forms unpack positional arguments and dispatch to the typed overload, so
	 * subclasses override only the typed one. The order here is requestCode, resultCode, Intent;
	 * wrong element types throw ClassCastException.
	 */
	public void     activity_onActivityResult(Object[] param){
		int requestCode = (Integer)param[0];
		int resultCode = (Integer)param[1];
		Intent data = (Intent)param[2];
		activity_onActivityResult(requestCode, resultCode, data);
	}
	
	public void     activity_onBackPressed(){}	
	public void     activity_onCreate(Activity mainActivity, Bundle mainInstanceState){};	
	@Override
	public void 	activity_onDestroy() {
		GDLog.getInstance().OnDestory();
	}
	public void     activity_onKeyDown(int keyCode, KeyEvent event){}
	
	public final void activity_onKeyDown(Object[] param){
		int keyCode = (Integer) param[0];
		KeyEvent event = (KeyEvent) param[1];
		activity_onKeyDown(keyCode, event);
	}
	
	public void     activity_onLowMemory(){}
	
	@Override
	public void     activity_onNewIntent(Intent intent){}
	@Override
	public void 	activity_onPause(){}

	@Override
	public void 	activity_onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults){}
	public final void activity_onRequestPermissionsResult(Object[] param){
		int requestCode = (Integer)param[0];
		String permissions[] = (String[]) param[1];
		int grantResults[] = (int[]) param[2];
		activity_onRequestPermissionsResult(requestCode, permissions, grantResults);
	}
	@Override
	public void 	activity_onRestart() {
	}
	@Override
	public void 	activity_onRestoreInstanceState(Bundle savedInstanceState){}
	@Override
	public void 	activity_onResume(){}
	@Override
	public void 	activity_onSaveInstanceState(Bundle outState){}
	public void 	activity_onStart(){}
	@Override
	public void 	activity_onStop() {
		
	}
	
	public void     activity_onConfigurationChanged(Configuration newConfig){}
	public void     activity_onTrimMemory(int level){}
	public void     activity_onWindowFocusChanged(boolean hasFocus){}	
	public void     application_onCreate(Application mApplication){};		
	/**
	 * GDToolService is initialised first, then the subclass hook runs, then _activity is stored.
	 * Inside the hook, _activity therefore still holds any earlier value, and server init starts
	 * last.
	 */
	public final void activity_onCreate(Object[] param){
		
		Activity mainActivity = (Activity) param[0];
		Bundle mainInstanceState = (Bundle) param[1];
		GDToolService.getInstance().Init(mainActivity);
		
		activity_onCreate(mainActivity,mainInstanceState);
		_activity = mainActivity;
		try {
			if (GDServerInfo.needInitSvr) {
				initServer(mainActivity,mainInstanceState);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}	
	/**
	 * The subclass hook runs before the config files load, so GDServerInfo fields are not yet
	 * filled in during it.
	 */
	public final void application_onCreate(Object[] param){
		Application mApplication = (Application) param[0];
		application_onCreate(mApplication);
		initSdkClient(mApplication);
	}	
	
	/**
	 * Same name as the literal passed to GDPluginService.getPluginMethodID throughout this class.
	 */
	public static final String PLUGIN_CHANNEL_CLASS_NAME = "GDPluginChannel";
}
