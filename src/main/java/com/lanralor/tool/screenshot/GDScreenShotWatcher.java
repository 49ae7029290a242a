/*
 * A lazily created singleton that registers one GDScreenShotObserver on the external images URI
 * and attaches a GDScreenShotFragment to Unity's current activity. Observer callbacks run on a
 * HandlerThread that the constructor starts. register and unregister switch the observer and the
 * fragment together, and a non-null observer marks the registered state.
 */
package com.lanralor.tool.screenshot;

import android.app.FragmentTransaction;
import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;
import android.os.HandlerThread;
import android.provider.MediaStore;
import android.util.Log;

import com.lanralor.tool.OnGDToolCallback;
import com.unity3d.player.UnityPlayer;

public class GDScreenShotWatcher
{
	private static GDScreenShotWatcher _instance = null;
	/**
	 * The observer reads this on each change, and true drops screenshot events without
	 * unregistering.
	 */
	public static boolean isPause = false;

	private Handler _handler;
	private ContentObserver _contentObserver = null;
	private ContentResolver _contentResolver = null;
	private GDScreenShotFragment _fragment;

	public GDScreenShotWatcher()
	{
		HandlerThread thread = new HandlerThread("GDScreenshotWatch");
		thread.start();
		_handler = new Handler(thread.getLooper());
		_fragment = new GDScreenShotFragment();
	}

	public static GDScreenShotWatcher getInstance()
	{
		if(_instance == null)
		{
			_instance = new GDScreenShotWatcher();
		}

		return _instance;
	}

	public void register(Context context, OnGDToolCallback callback)
	{
		// A second register call keeps the first context and callback and ignores the new ones.
		if(_contentObserver != null)
		{
			Log.w("GDScreenShotWatcher", "GDScreenShotObserver is already exist!");
			return;
		}

		_contentResolver = context.getContentResolver();
		_contentObserver = new GDScreenShotObserver(_handler, context, callback);

		// 注册监听：android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI
		_contentResolver.registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, _contentObserver);

		FragmentTransaction transaction = UnityPlayer.currentActivity.getFragmentManager().beginTransaction();
		// Container id 0 adds the fragment without a view, and it goes to
		// UnityPlayer.currentActivity rather than to the given context.
		transaction.add(0, _fragment);
		transaction.commit();
	}

	public void unregister()
	{
		if(_contentObserver == null)
		{
			Log.w("GDScreenShotWatcher", "GDScreenShotObserver don't created!");
			return;
		}

		_contentResolver.unregisterContentObserver(_contentObserver);
		// Clearing these lets a later register create a fresh observer, while the same fragment
		// instance is reused.
		_contentObserver = null;
		_contentResolver = null;

		FragmentTransaction transaction = UnityPlayer.currentActivity.getFragmentManager().beginTransaction();
		transaction.remove(_fragment);
		transaction.commit();
	}
}
