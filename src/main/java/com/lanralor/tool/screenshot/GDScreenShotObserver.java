/*
 * Watches media-store changes and fires the callback with an empty string when a changed image
 * looks like a screenshot. Each change passes, in order, a storage-permission check, the shared
 * GDScreenShotWatcher.isPause flag, a null-callback check and a path test. The path comes from the
 * item's DATA column, or from the URI itself when the query returns no cursor.
 */
package com.lanralor.tool.screenshot;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;

import com.lanralor.tool.OnGDToolCallback;

public class GDScreenShotObserver extends ContentObserver
{
	/**
	 * These are matched as substrings of the lowercased file path, so each separator variant has
	 * to be listed separately.
	 */
	private static final String[] KEYWORDS = {
		"screenshot", "screen_shot", "screen-shot", "screen shot",
		"screencapture", "screen_capture", "screen-capture", "screen capture",
		"screencap", "screen_cap", "screen-cap", "screen cap"
	};

	private OnGDToolCallback _callback = null;
	private Context _context = null;
	
	public GDScreenShotObserver(Handler handler, Context context, OnGDToolCallback callback)
	{
		super(handler);
		_callback = callback;
		_context = context;
	}
	
	public boolean checkReadExternalPermission()
	{
		if(_context == null)
		{
			return false;
		}
		
		// Below API 23 the storage permission is granted at install time, so no runtime check is
		// made.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			String permission = "android.permission.READ_EXTERNAL_STORAGE";
			int res = _context.getPackageManager().checkPermission(permission, _context.getPackageName());
			return (res == PackageManager.PERMISSION_GRANTED);
		}
		
		return true;
	}
	
	public boolean checkScreenShot(Uri uri)
	{
		// Lowercased for a case-insensitive match, so every keyword must stay lowercase. A row
		// with no path matches nothing.
		String filePath = String.valueOf(getRealPathFromURI(_context, uri)).toLowerCase();
		for(String item : KEYWORDS)
		{
			if(filePath.contains(item))
			{
				return true;
			}
		}

		return false;
	}
	
	public String getRealPathFromURI(Context context, Uri contentURI)
	{
		String result = "";

		try
		{
			Cursor cursor = context.getContentResolver().query(contentURI, new String[] { MediaStore.Images.ImageColumns.DATA }, null, null, null);
			if(cursor == null)
			{
				result = contentURI.getPath();
			}
			else
			{
				// Only the first row's path is used; an empty cursor leaves the result empty.
				if(cursor.moveToFirst())
				{
					int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
					// If the column is missing, the index is -1 and getString throws, so the catch
					// block keeps the empty result.
					result = cursor.getString(index);
				}
				cursor.close();
			}
		}
		catch(Exception e)
		{
			Log.e("GDScreenShotObserver", "getRealPathFromURI error,msg=" + e.getMessage());
		}

		return result;
	}

	@Override
	public void onChange(boolean selfChange, Uri uri)
	{
		super.onChange(selfChange, uri);
		if(!checkReadExternalPermission())
		{
			return;
		}
		if(GDScreenShotWatcher.isPause)
		{
			return;
		}
		if(_callback == null)
		{
			return;
		}
		// The media query runs last, only after the cheaper checks have passed.
		if(!checkScreenShot(uri))
		{
			return;
		}
		_callback.onCallback("");
	}
}
