/*
 * Headless Fragment that requests a ";"-separated list of runtime permissions when it starts, then
 * turns the result into JSON for a static callback. After onRequestPermissionsResult, it collects
 * the denied permission names, reports them, and removes itself through
 * UnityPlayer.currentActivity's fragment manager. The callback is a static field shared by all
 * instances. It is cleared after each report, so it must be set again before every request.
 */
package com.lanralor.tool.fragment;

import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.lanralor.tool.GDToolUtils;
import com.lanralor.tool.OnGDToolCallback;
import com.unity3d.player.UnityPlayer;

import org.json.JSONException;
import org.json.JSONObject;

public class GDRequestPermissionsFragment extends Fragment {
    /**
     * Set by the caller before the fragment is added; RequestPermissionCallBackToUnity fires it
     * once and then clears it.
     */
    public static OnGDToolCallback mRequestPermissionCallBack;

    /**
     * Produces JSON such as {"status":false,"deniedPermissions":"A;C"}; with no callback set, the
     * JSON is only logged.
     */
    public static void RequestPermissionCallBackToUnity(boolean bGranted, String deniedstr){
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("status", bGranted);
            jsonObject.put("deniedPermissions", deniedstr);
            Log.d("GOOD321_GDToolUtils",jsonObject.toString());
            if(mRequestPermissionCallBack != null){
                mRequestPermissionCallBack.onCallback(jsonObject.toString());
            }
            mRequestPermissionCallBack = null;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static GDRequestPermissionsFragment newInstance(String permissionName){
        // A null permission list returns no fragment, so the caller must handle null.
        if(permissionName == null) return null;

        GDRequestPermissionsFragment f = new GDRequestPermissionsFragment();
        Bundle args = new Bundle();
        // Stored under the key "permissions", which onStart reads back.
        args.putString("permissions", permissionName);
        f.setArguments(args);

        return f;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only results for GDToolUtils.GAME_PERMISSION_REST_CODE are handled; other request codes
        // are ignored and the fragment stays attached.
        switch (requestCode) {
            case GDToolUtils.GAME_PERMISSION_REST_CODE:
                try {
                    boolean bGranted = false;
                    String deniedstr = "";
                    // An empty grantResults is a cancelled request: it is reported as not granted,
                    // with no denied permissions named.
                    if (grantResults.length > 0) {
                        // permissions and grantResults are indexed in parallel, one result per
                        // requested name.
                        for (int i = 0; i < grantResults.length; i++) {
                            int result = grantResults[i];
                            String permission = permissions[i];
                            if(result == PackageManager.PERMISSION_GRANTED){
                                //用户同意授权
                            }else{
                                //用户拒绝授权，拼接拒绝的权限 分隔符 ";"
                                deniedstr += permission + ";";
                            }
                        }
                    }
                    // Example: A granted, B denied and C denied gives "B;C;", trimmed to "B;C",
                    // with status false. If all are granted, the string stays "" and status is
                    // true.
                    if ("".equals(deniedstr))
                        bGranted = grantResults.length > 0;
                    else
                        deniedstr = deniedstr.substring(0, deniedstr.length() - 1);
                    RequestPermissionCallBackToUnity(bGranted, deniedstr);
                    // The fragment removes itself only after reporting, so a later request needs a
                    // new fragment.
                    FragmentTransaction transaction = UnityPlayer.currentActivity.getFragmentManager().beginTransaction();
                    transaction.remove(this);
                    transaction.commit();

                }catch (Exception e){
                    e.printStackTrace();
                }
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        try {
            Bundle args = getArguments();
            String permissionName = args.getString("permissions");
            // Example: "CAMERA;RECORD_AUDIO" becomes two names. Below Android M nothing is
            // requested, so no result arrives and the callback is not invoked from here.
            String[] pers = permissionName.split(";");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(pers, GDToolUtils.GAME_PERMISSION_REST_CODE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
