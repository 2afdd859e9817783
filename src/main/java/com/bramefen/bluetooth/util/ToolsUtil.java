package com.bramefen.bluetooth.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Environment;
import android.os.PowerManager;
import android.util.Log;

import com.lanvotor.selledor.util.ToolUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Tools utils for common use
 */
public class ToolsUtil {
	public static long getCurrentTime() {
		return new Date().getTime();
	}

	public static String getTimeToString(long dateTime) {
		Date date = new Date(dateTime);
		String timeStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
		return timeStr;
	}
	
	public static String getDateToString(long dateTime){
		Date date = new Date(dateTime);
		String timeStr = new SimpleDateFormat("yyyy-MM-dd").format(date);
		return timeStr;
	}
	
	public static String getMonthDayHourMinuteTimeToString(long dateTime){
		Date date = new Date(dateTime);
		String timeStr = new SimpleDateFormat("MM月dd日HH时mm分").format(date);
		return timeStr;
	}

	public static String getMonthDayHourTimeToString(long dateTime){
		Date date = new Date(dateTime);
		String timeStr = new SimpleDateFormat("MM月dd日HH时").format(date);
		return timeStr;
	}

	public static String getMonthDayTimeToString(long dateTime){
		Date date = new Date(dateTime);
		String timeStr = new SimpleDateFormat("MM月dd日").format(date);
		return timeStr;
	}
	
	public static String getTimetoStringByPicName(int dateTime, String barCode) {
		// The argument is epoch seconds, not milliseconds, so it is widened to long and multiplied
		// by 1000. The suffix after "_" is the bar code when EntityStaticSource.VERIFY_BARCODE is
		// set, and "0" otherwise.
		Date date = new Date(new Long(dateTime) * 1000);
		String timeStr = new SimpleDateFormat("yyyyMMddHHmmss").format(date);
		if(EntityStaticSource.VERIFY_BARCODE){
			timeStr = timeStr + "_" + barCode;
		}else{
			timeStr = timeStr + "_0";
		}
		
		return timeStr;
	}
	
	public static String getTimetoStringByPicName(int dateTime) {
		Date date = new Date(new Long(dateTime) * 1000);
		String timeStr = new SimpleDateFormat("yyyyMMddHHmmss").format(date);
		timeStr = timeStr + "_0";
		return timeStr;
	}
	public static String getYearTime(long dateTime){
		Date date = new Date(dateTime);
		String timeStr = new SimpleDateFormat("yyyy").format(date);
		return timeStr;
	}
	public static String getMonthTime(long dateTime){
		Date date = new Date(dateTime);
		String timeStr = new SimpleDateFormat("MM").format(date);
		return timeStr;
	}
	
	public static String getDayTime(long dateTime){
		Date date = new Date(dateTime);
		String timeStr = new SimpleDateFormat("dd").format(date);
		return timeStr;
	}
	public static String getHourTime(long dateTime){
		Date date = new Date(dateTime);
		String timeStr = new SimpleDateFormat("HH").format(date);
		return timeStr;
	}
	
	public static String getMinuteTime(long dateTime){
		Date date = new Date(dateTime);
		String timeStr = new SimpleDateFormat("mm").format(date);
		return timeStr;
	}
	
	/**
	 * A null string leaves date null, so date.getTime() throws, and the catch returns 0, the same
	 * as text that fails to parse.
	 */
	public static long getTimeTolong(String dateTime) {
		long time;
		try{
			Date date = null;
			if(dateTime !=null){
				date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(dateTime);
			}
			time = date.getTime();
		}catch(Exception e){
			e.printStackTrace();
			time = 0;
		}
		return time;
	}
	
	public static long getDateTolong(String dateTime) {
		Date date = null;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd").parse(dateTime);
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
		// Text that does not match "yyyy-MM-dd" returns 0 from the catch. A null argument is not
		// caught here, unlike getTimeTolong.
		return date.getTime();
	}
	
	/**
	 * Parses only the time part of a picture name, not the whole "time_suffix" name, and returns 0
	 * on null or unparsable input.
	 */
	public static long getTimeToLongByPicName(String imageTime) {
		long time;
		try{
			Date date = null;
			if(imageTime !=null){
				date = new SimpleDateFormat("yyyyMMddHHmmss").parse(imageTime);
			}
			time = date.getTime();
		}catch(Exception e){
			e.printStackTrace();
			time = 0;
		}
		return time;
	}
	
	/**
	 * Calendar.DATE adds calendar days in the default zone, so across a daylight-saving change the
	 * millisecond difference is not a multiple of 24 hours. With forward false and dayNum 3, the
	 * date moves back three days.
	 */
	public static Long dateTimeAlterDayNum(Long time, int dayNum, boolean forward) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(new Date(time));
		if (forward) {
			cal.add(Calendar.DATE, dayNum);
		} else {
			cal.add(Calendar.DATE, -dayNum);
		}
		return cal.getTime().getTime();
	}
	
	public static String gbEncoding(final String param) {
        String gbEnCoding = "";
        for (int i = 0; i < param.length(); i++) {
            char c = param.charAt(i);
            gbEnCoding = gbEnCoding + "\\u" + String.format("%04x", (int) c);
        }
        return gbEnCoding;
    }

    /**
     * 将\\uXXXX转义序列还原为字符
     */
    public static String encodingtoStr(final String str) {
        // 正则表达式
        Pattern pattern = Pattern.compile("(\\\\u(\\p{XDigit}{4}))");
        // 正则表达式匹配
        Matcher matcher = pattern.matcher(str);
        String result = str;
        while (matcher.find()) {
            // Group 2 holds the four hex digits and group 1 the whole escape. Each replace changes
            // every copy of that escape in result, so a repeated escape is already gone when the
            // matcher finds it again.
            char ch = (char) Integer.parseInt(matcher.group(2), 16);
            // 替换
            result = result.replace(matcher.group(1), ch + "");
        }
        return result;
    }
    
    /**
	 * 读取文本文档
	 *
	 */
	public static byte[] readTxtFile(String filePath) {
		// Delegates to ToolUtil.readTxtFile.
		return ToolUtil.readTxtFile(filePath);
	}
	
	public static String getTestingTime(int time) {
		// Splits a count of seconds into minutes and seconds and pads each to two digits; 125
		// gives "02 : 05". At 6000 seconds or more the minutes take three or more digits.
		int minute = time/60;
		int second = time%60;
		String minuteStr = Integer.toString(minute);//分钟
		String secondStr = Integer.toString(second);//秒
		if(minuteStr.length()<2){
			minuteStr="0"+minuteStr;
		}
		if(secondStr.length()<2){
			secondStr="0"+secondStr;
		}
		String str=minuteStr + " : " +secondStr;
		return str;		
	}
	
	
	public static boolean createFile(File file) throws IOException {
		// Parent folders are made only when the file is missing. createNewFile then returns false
		// if the file already exists.
		if (!file.exists()) {
			makeDir(file.getParentFile());
		}
		return file.createNewFile();
	}

	public static void makeDir(File dir) {
		if (!dir.getParentFile().exists()) {
			makeDir(dir.getParentFile());
		}
		// Recurses up to the first folder that exists, then creates each folder on the way back
		// down, top first. The result of mkdir is ignored.
		dir.mkdir();
	}
	public static String createFile(String fileName) {
		File mFile;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			mFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + fileName);
		}
		else{
			mFile = new File("/storage/emulated/0/"+fileName);
		}
		if(!mFile.exists()){
			// Uses mkdir, not mkdirs, so a name with more than one level needs its parent folders
			// to exist already.
			mFile.mkdir();
		}
		return mFile.getPath();
	}

	private static void log(String fileName, String tag, String msg, int level) {

		// 0 verbose, 1 debug, 2 info, 3 warn, 4 error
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

		int MEMORY_LOG_FILE_MAX_SIZE = 10 * 1024 * 1024;
		File mFile;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			mFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + "crash");
		}
		else{
			// With storage not mounted, the folder is named after fileName, and the log file of
			// the same name is created inside it.
			mFile = new File("/storage/emulated/0/"+fileName);
		}
		try {
			if(!mFile.exists()){
				mFile.mkdir();
			}
			File log = new File(mFile, fileName);
			FileWriter fos; // 覆盖模式 true追加模式
			// Above 10 MiB the writer opens without append, which empties the file. So the file
			// restarts instead of growing without limit.
			if (log.length() > MEMORY_LOG_FILE_MAX_SIZE) {
				fos = new FileWriter(log);
			} else {
				fos = new FileWriter(log, true);
			}
			String str;
			// Each line is the timestamp, four spaces, the tag, four spaces, the message and a
			// newline.
			str = ToolsUtil.getTimeToString(ToolsUtil.getCurrentTime())+ "    " + tag +"    "+ msg + "\n";
			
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

	public static void log(String tag, String msg, int level) {
		String fileName = "selledor.log";
		ToolsUtil.log(fileName, tag, msg, level);
	}

	public static void log(String tag, String msg) {
		// Level 2 logs at info level into selledor.log.
		ToolsUtil.log(tag, msg, 2);
	}
	
	public static void btLog(String tag, String msg) {
		String fileName = "bluetooth.log";
		// Same as log with info level, but into bluetooth.log.
		ToolsUtil.log(fileName, tag, msg, 2);
	}
	
	
	public static void reportLog(String msg) {
		String fileName = "report.log";
		int MEMORY_LOG_FILE_MAX_SIZE = 10 * 1024 * 1024;
		FileWriter fos; // 覆盖模式 true追加模式
		File mFile = null;
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			mFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()
					+ File.separator + "report");
		}
		// With no mounted external storage the report is dropped silently.
		if(mFile == null){
			return;
		}
		if(!mFile.exists()){
			mFile.mkdirs(); 
		}
		File hsLog = new File(mFile, fileName);
		try {
			if (hsLog.length() > MEMORY_LOG_FILE_MAX_SIZE) {
				fos = new FileWriter(hsLog);
			} else {
				fos = new FileWriter(hsLog, true);
			}
			// The message is written as given, with no timestamp and no line break added. Callers
			// must add their own separators.
			fos.write(msg);
			fos.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	

	public static Integer imageTimeArrive(String imageName){
		String imageTime;
		Integer secondArrive;
		if(imageName == null){
			secondArrive = null;
		}else{
			// Only the part before the first "_" is the time.
			String[] parts = imageName.split("_");
			imageTime = parts[0];
			long time = ToolsUtil.getTimeToLongByPicName(imageTime);
			// Reads the clock twice, so the test and the division can see slightly different
			// times. A time 2500 ms ahead gives 2500/1000+1 = 3 seconds. A time exactly now gives
			// 1, and a time in the past gives 0.
			if((time - ToolsUtil.getCurrentTime())>=0){
				secondArrive = (int)((time - ToolsUtil.getCurrentTime()) /1000+1);
			}else{
				secondArrive = 0;
			}
		}
		
		return secondArrive;
	}
	
	public static String imageTime(String imageName){
		String imageTime;
		if(imageName == null){
			imageTime = null;
		}else{
			String[] parts = imageName.split("_");
			imageTime = parts[0];
		}
		return imageTime;
	}
	
	public static String imageBarCode(String imageName){
		String imageBarCode;
		if(imageName == null){
			imageBarCode = null;
		}else{
			String[] parts = imageName.split("_");
			// The bar code is the second "_"-separated part, the part getTimetoStringByPicName
			// adds.
			imageBarCode = parts[1];
		}
		return imageBarCode;
	}
	

	public static boolean isServiceRunning(Context mContext,String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(100);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			// Compares the full class name exactly.
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
	
	public static PowerManager.WakeLock acquireWakeLock(Context context) {
		PowerManager.WakeLock mWakeLock = null;
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU on while the screen may turn off. ON_AFTER_RELEASE can
		// keep the screen on a little longer after release. The caller owns the returned lock and
		// must pass it to releaseWakeLock.
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE, "");
		if (null != mWakeLock) {
			mWakeLock.acquire();
		}
		return mWakeLock;
	}
  
	public static void releaseWakeLock(PowerManager.WakeLock mWakeLock) {
		if (null != mWakeLock) {
			// A null lock, as from a failed acquire, is ignored.
			mWakeLock.release();
		}
	}
}
