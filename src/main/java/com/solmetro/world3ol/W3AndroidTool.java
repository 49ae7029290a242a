/*
 * Reports free disk space and reads or copies files packaged in the app's assets, for calls coming
 * from the Unity game. Storage figures are available blocks times block size, in bytes, taken from
 * external storage when it is mounted and from the data directory otherwise. Asset access goes
 * through the current Unity activity's AssetManager, and each asset method logs its exception and
 * returns null or false instead of throwing.
 */
package com.solmetro.world3ol;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

public class W3AndroidTool {

	//获得U3D运行目录剩余空间大小
	public static long GetUnityFreeStorage() {
		if(HaveSdCard())
		{
			return GetSdFreestorage();
		}

		return GetTotalFreeStorage();
	}
	
	//判断有没有SD卡
	public static boolean HaveSdCard() {
		// Only the read-write MEDIA_MOUNTED state counts; a card mounted read-only gives false, so
		// free space is then read from the data directory.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	public static long GetSdFreestorage() {
		if(HaveSdCard())
		{
			File sdcardDir = Environment.getExternalStorageDirectory();
			StatFs sf = new StatFs(sdcardDir.getPath());
			long blockSize = sf.getBlockSize();
			// blockSize is a long, so the product is computed in 64 bits: 1,000,000 available
			// blocks of 4096 bytes give 4,096,000,000, which would overflow an int.
			long availCount = sf.getAvailableBlocks() * blockSize;
			return availCount;
		}
		// Zero here means no card is mounted, not an error.
		return 0L;
	}
	
	public static long GetTotalFreeStorage() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		long availableMemory = availableBlocks * blockSize;
		return availableMemory;
	}
	
	/**
	 * 从Assets中读取文件返回byte数组
	 * @param Assetfilepath 文件路径
	 * */
	public static byte[] LoadFromAssets(String Assetfilepath)
	{
		try
		{
			InputStream is = UnityPlayer.currentActivity.getAssets().open(Assetfilepath);
			int length = is.available();
			byte [] buffer = new byte[length];
			is.read(buffer);
			is.close();
			return(buffer);
		}
		catch(Exception error)
		{
			Log.e("LoadFromAssets error:",error.getMessage());
		}
		return null;
	}

	/**
	 * 从assets 的目录中列出文件的列表(文件夹和文件)
	 * @param path 指定目录路径
	 * **/		 
	public static String[] GetFileList(String path)
	{
		try
		{
			String [] fileNames = UnityPlayer.currentActivity.getAssets().list(path);
			return fileNames;
		}
		catch(Exception error)
		{
			Log.e("FileExists error:",error.getMessage());
		}
		return null;
	}
		
	/**
	 * 判断文件是否存在
	 * @param path 文件路径
	 * @param name 文件名
	 * **/				
	public static boolean FileExists(String path,String name)
	{
		try
		{
			String [] fileNames = UnityPlayer.currentActivity.getAssets().list(path);
			//查找匹配文件
			for(String fileName:fileNames)
			{
				// Only the searched name is trimmed, and matching is exact and case-sensitive, so
				// " a.txt " finds a.txt while A.TXT does not.
				if(fileName.equals(name.trim()))
				{
					return true;
				}
			}
		}
		catch(Exception error)
		{
			Log.e("FileExists error:",error.getMessage());
		}
		return false;
	}

	
	/**
	 * 拷贝资源文件内文件到SDCard
	 * dstpath 拷贝到SDCard路径
	 * @return false when the copy failed
	 * */
	public static boolean CopyAssetFilesToSDCard(String dstpath,String filename)
	{
		// The destination is opened before the asset, so if the asset cannot be opened the
		// destination file has already been created or emptied; try-with-resources closes both
		// streams either way.
		try (OutputStream myOutput = new FileOutputStream(dstpath);
			 InputStream myInput = UnityPlayer.currentActivity.getAssets().open(filename)) {
			byte[] buffer = new byte[1024];
			int length = myInput.read(buffer);
			// read returns -1 at end of stream, which ends the loop after the last chunk is
			// written.
			while(length > 0)
			{
				myOutput.write(buffer, 0, length);
				length = myInput.read(buffer);
			}
				
			myOutput.flush();
			return true;
		} catch (Exception error) {
			Log.e("CopyAssetFilesToSD error:",error.getMessage());
			return false;
		}
	}
}
