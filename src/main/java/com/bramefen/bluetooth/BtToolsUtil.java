/*
 * Provides static helpers for formatting times and writing log lines. Each btLog call sends one
 * line to logcat at info level. When external storage is mounted, it also appends the line to
 * bluetooth.log in a "crash" folder there, starting the file over once it grows past about 10 MB.
 */
package com.bramefen.bluetooth;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

//蓝牙工具类
public class BtToolsUtil 
{
	/**
	 * Milliseconds since the epoch, the same value System.currentTimeMillis gives.
	 */
	public static long getCurrentTime()
	{
		Date date = new Date();
		return date.getTime();
		
	}
	/**
	 * 获取文本的时间
	 */
   public static String getTimeToString(long dateTime)
   {
      Date date = new Date(dateTime);     		  
      // A new formatter is built on each call, using the device's default time zone and locale.
      String timeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
      return timeStr;
    }
   //获取日期
   public static String getDateToString(long dateTime){
	   Date date = new Date(dateTime);     		  
	      String timeStr = new SimpleDateFormat("yyyy-MM-dd").format(date);
	      return timeStr;
   }
	/**
	 * 记录日志
	 */
	public static void btLog(String tag,String msg)
	{
		String fileName="bluetooth.log";
		// Level 2 selects Log.i; any value outside 0 to 4 would skip logcat but still write the
		// file.
		log(fileName,tag,msg,2);
   }
	
	/**
	 * 输出日志并写入日志文件
	 */
	private static void log(String fileName, String tag, String msg, int level) {
		switch (level) {
		case 0:
			Log.v(tag, msg);
			break;
		case 1:
			Log.d(tag, msg);
			break;
		case 2:
			Log.i(tag, msg);
			break;
		case 3:
			Log.w(tag, msg);
			break;
		case 4:
			Log.e(tag, msg);
			break;
		}
		// 10485760 bytes is 10 × 1024 × 1024.
		int MEMORY_LOG_FILE_MAX_SIZE = 10485760; // 10M
		File dir = null;
		// 获取log目录
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// When storage is not mounted, dir stays null and the message goes to logcat only.
			dir = new File(Environment.getExternalStorageDirectory()
					.getAbsolutePath()
					+ File.separator + "crash");
		}
		// 写
		if (dir != null) {
			try {
				FileWriter fos;
				if (!dir.exists()) {
					// mkdir creates only this last folder, and its result is not checked; a
					// failure shows up as an IOException from the FileWriter.
					dir.mkdir(); // 目录
				}
				// file
				File file = new File(dir, fileName);
				// The size is checked before writing, so a file just over the limit is truncated
				// and restarts with this one line. Otherwise the line is appended.
				if (file.length() > MEMORY_LOG_FILE_MAX_SIZE) { // log文件大于10M，重写一份
					fos = new FileWriter(file);
				} else {
					fos = new FileWriter(file, true);
				}
				// Each line is the timestamp, tag and message separated by four spaces, ending in
				// a newline.
				String str = getTimeToString(getCurrentTime()) + "    " + tag + "    " + msg
						+ "\n";
				try {
					fos.write(str);
				} finally {
					fos.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}
