/*
 * Forwards every Android callback the game activity gets to the matching GDGameService hook, so
 * SDK plugins see the same lifecycle as the game. Each override lets the Unity activity act first
 * and the SDK second. The exception is onKeyDown, where the SDK sees the key first and the Unity
 * activity's answer is returned. The activity also publishes itself through a static field for SDK
 * code that needs an Activity.
 */
package com.lanralor.plugin;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.KeyEvent;

import com.lanralor.base.lib.GDGameService;
import com.unity3d.player.UnityPlayerActivity;

import org.json.JSONException;

/**
 * The game's activity: every callback goes to the SDK through GDGameService.
 */
public class GDActivity extends UnityPlayerActivity {
    /**
     * Set in onCreate and never cleared here, so it holds the most recently created GDActivity.
     */
    public static Activity currentActivity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before activity_onCreate, so code run from that call can already reach
        // currentActivity.
        currentActivity = this;
        try {
            GDGameService.activity_onCreate(this, savedInstanceState);
        } catch (JSONException e) {
            // A JSONException from the SDK's setup is printed and swallowed, so the activity still
            // finishes creating.
            e.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        GDGameService.activity_onStart();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        GDGameService.activity_onRestart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        GDGameService.activity_onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        GDGameService.activity_onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
        GDGameService.activity_onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        GDGameService.activity_onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        GDGameService.activity_onNewIntent(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        GDGameService.activity_onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        GDGameService.activity_onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // IGDComponentLifeCircle has no hooks for saving or restoring state, while
        // IGDPluginLifeCircle does.
        GDGameService.activity_onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        GDGameService.activity_onRestoreInstanceState(savedInstanceState);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        GDGameService.activity_onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        GDGameService.activity_onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        GDGameService.activity_onBackPressed();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        GDGameService.activity_onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        GDGameService.activity_onTrimMemory(level);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        GDGameService.activity_onKeyDown(keyCode, event);
        // The SDK's handling does not change the return value; only the Unity activity decides
        // whether the key is consumed.
        return super.onKeyDown(keyCode, event);
    }
}
