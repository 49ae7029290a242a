/*
 * Two-way bridge between Java and Unity. Calls from the game name a class and a method as strings.
 * CallReflection creates one instance of that class with its no-argument constructor, caches it by
 * name, and invokes a public method whose parameter type is chosen from the argument's runtime
 * type, turning every failure into a log line and a null result. Messages the other way go through
 * UnityPlayer.UnitySendMessage, by default to GameObject "Main" and method "GoodSDKtoGameMessage",
 * with the payload as a string.
 */
package com.lanralor.base.lib;

import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GDMsgService {

    /**
     * Read only by sendMsgToGame(JSONObject), where true logs every payload at debug level before
     * it is sent.
     */
    public static boolean isDebug = false;
    public static final String LOG_TAG = "Good321";

    /**
     * Holds one instance per class name, made on first use and reused by every later call, so
     * fields set by one call stay visible to the next; entries are never removed.
     */
    private static HashMap<String, Object> _classInstanceMap = new HashMap<String, Object>();

    public static void selector(String className, String methodName, Object param) {
        CallReflection(className, methodName, param);
    }

    public static void selector(String className, String methodName, Object param, Object obj) {
        CallReflection(className, methodName, param, obj);
    }

    /**
     * Returns null both when the method returned something that is not a Boolean and when the
     * lookup or call failed, so null cannot tell the two apart.
     */
    public static Boolean selectorBackBool(String className, String methodName, String methodParam) {
        Object object = CallReflection(className, methodName, methodParam);
        if (object instanceof Boolean) {
            return (Boolean) object;
        }
        return null;
    }

    public static String selectorBackString(String className, String methodName, String methodParam) {
        Object object = CallReflection(className, methodName, methodParam);
        if (object instanceof String) {
            return (String) object;
        }
        return null;
    }
    private static final String UNITY_RECIVE_OBJ = "Main";
    private static final String UNITY_RECIVE_METHOD = "GoodSDKtoGameMessage";

    private static Object CallReflection(String className, String methodName, Object methodParam) {
        return CallReflection(className, methodName, methodParam,null);
    }

    private static Object CallReflection(String className, String methodName, Object methodParam, Object callBack) {
        Object ret = null;
        if (className == "" || methodName == "")
            return ret;
        try {
            Object object = null;
            // The instance is stored before the method is looked up, so a later missing method
            // still leaves it cached. If construction throws, nothing is stored and the next call
            // tries again.
            if (!_classInstanceMap.containsKey(className)) {
                object = Class.forName(className).newInstance();
                _classInstanceMap.put(className, object);
            } else {
                object = _classInstanceMap.get(className);
            }
            if (methodParam == null) {
                Method md = object.getClass().getMethod(methodName);
                if (md == null) {
                    Log.e(LOG_TAG, "反射 getMethod faild className=" + className + " methodName=" + methodName + " noparam");
                    return null;
                }
                ret = md.invoke(object);
            } else {
                Method md = null;
                // The parameter type searched for depends on the argument: Integer and Boolean
                // look up primitive int and boolean, Float and Double look up the boxed types, and
                // any other object looks up its exact runtime class. For example, passing 5 finds
                // foo(int) but not foo(Integer) or foo(long); the last two end in
                // NoSuchMethodException and a null result.
                if (methodParam instanceof Integer) {
                    md = object.getClass().getMethod(methodName, int.class);
                } else if (methodParam instanceof Float) {
                    md = object.getClass().getMethod(methodName, Float.class);
                } else if (methodParam instanceof Double) {
                    md = object.getClass().getMethod(methodName, Double.class);
                } else if (methodParam instanceof String) {
                    // With a callback, a String argument needs a public method taking (String,
                    // Object); without one it needs (String).
                    if (callBack != null) {
                        md = object.getClass().getMethod(methodName, String.class, Object.class);
                    } else {
                        md = object.getClass().getMethod(methodName, String.class);
                    }
                } else if (methodParam instanceof Boolean) {
                    md = object.getClass().getMethod(methodName, boolean.class);
                } else {
                    md = object.getClass().getMethod(methodName, methodParam.getClass());
                }

                if (md == null) {
                    Log.e(LOG_TAG, "反射 getMethod faild className=" + className + " methodName=" + methodName + " paramType=" + methodParam.getClass());
                    return null;
                }
                if (callBack != null) {
                    ret = md.invoke(object, methodParam, callBack);
                } else {
                    ret = md.invoke(object, methodParam);
                }
            }
        } catch (ClassNotFoundException ex) {
            Log.e(LOG_TAG, "反射调用出错：找不到类" + className);
            ex.printStackTrace();
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (IllegalAccessException ex) {
            ex.printStackTrace();
        } catch (InvocationTargetException ex) {
            Log.e(LOG_TAG, "反射调用出错：原因：" + ex.getTargetException());
            ex.printStackTrace();
        } catch (NoSuchMethodException ex) {
            // A missing method under these two lifecycle names is passed over silently; every
            // other missing method is logged.
            if (!methodName.equals("activity_onWindowFocusChanged") && !methodName.equals("activity_onSaveInstanceState")) {
                Log.e(LOG_TAG, "反射调用出错：找不到函数" + methodName + "在类" + className);
                ex.printStackTrace();
            }

        } catch (InstantiationException ex) {
            ex.printStackTrace();
        } catch (NoClassDefFoundError ex) {
            ex.printStackTrace();
        }
        // Every caught failure leaves ret at null, and a method declared void also yields null.
        return ret;
    }

    public static void SendMsgToUnity(String objName, String methodName, String param) {
        UnityPlayer.UnitySendMessage(objName, methodName, param);
    }

    public static void sendMsgToGame(String msg) {
        // A null message is logged and dropped instead of being sent.
        if (msg == null) {
            Log.e(LOG_TAG,"sdk 调试日志，发送消息标签消息为空，不可以发送");
            return;
        }
        SendMsgToUnity(UNITY_RECIVE_OBJ, UNITY_RECIVE_METHOD, msg);
    }


    public static void sendMsgToGame(String objName, String methodName, JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            Log.e(LOG_TAG,"sdk 调试日志，发送消息标签消息为空，不可以发送");
            return;
        }
        if(objName == null){
            Log.e(LOG_TAG,"sdk 调试日志，发送消息标签消息为空，目标为空，不可以发送");
            return;
        }
        if(methodName == null){
            Log.e(LOG_TAG,"sdk 调试日志，发送消息标签消息为空，method为空，不可以发送");
            return;
        }
        // The target object and method come from the caller here, and the JSON is sent in its
        // compact string form.
        SendMsgToUnity(objName, methodName, jsonObject.toString());
    }

    public static void sendMsgToGame(JSONObject jsonObject) throws JSONException {
        if (jsonObject == null) {
            Log.e(LOG_TAG,"sdk 调试日志，发送消息标签消息为空，不可以发送");
            return;
        }
        if(isDebug){
            Log.d(LOG_TAG,"SDK发送给游戏：" + jsonObject.toString());
        }
        SendMsgToUnity(UNITY_RECIVE_OBJ, UNITY_RECIVE_METHOD, jsonObject.toString());
    }
}
