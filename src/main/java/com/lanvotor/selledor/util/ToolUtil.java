package com.lanvotor.selledor.util;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.PowerManager;
import android.view.View;

import com.lanvotor.selledor.R;
import com.lanvotor.selledor.controler.custom.CustomDialog;
import com.lanvotor.selledor.db.entity.BaseReagent;
import com.lanvotor.selledor.db.entity.TestPlanResult;
import com.lanvotor.selledor.process.main.CurrentPeriodTestDataService;
import com.lanvotor.selledor.service.AlarmReceiver;
import com.selledor.service.utils.BaseUtil;
import com.selledor.service.utils.LogUtil;
import com.bramefen.generalutil.TimeUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class ToolUtil extends BaseUtil{

	/**
	 * 生成单按钮自定义对话框
	 * @param context
	 * @param title
	 * @param message
	 * @param buttonMessage
	 * @param listener
	 */
	public static CustomDialog buildDialog(final Context context,
			final String title, final String message, String buttonMessage,
			View.OnClickListener listener) {
		return new CustomDialog(context, false, true, title, message, null,
				null, buttonMessage, listener);
	}
	
	/**
	 * 生成双按钮自定义对话框
	 * @param context
	 * @param title
	 * @param message
	 * @param negativeButtonMessage
	 * @param negativeListender
	 * @param buttonMessage
	 * @param listener
	 * @return
	 */
	public static CustomDialog buildDialog(final Context context,
			final String title, final String message,
			String negativeButtonMessage, View.OnClickListener negativeListender,
			String buttonMessage, View.OnClickListener listener) {
		return new CustomDialog(context, false, true, title, message,
				negativeButtonMessage, negativeListender, buttonMessage,
				listener);
	}
	
	/**
	 * 生成进度条对话框
	 * @param context
	 */
	public static ProgressDialog buildProgressDialog(Context context) {
		return buildProgressDialog(context, null, context.getString(R.string.process_dialog_msg));
	}
	
	/**
	 * 生成进度对话款
	 * @param context
	 * @param title
	 * @param massage
	 */
	public static ProgressDialog buildProgressDialog(Context context, String title, String massage) {
		// The dialog is indeterminate and not cancelable, so the caller must dismiss it.
		return ProgressDialog.show(context, title, massage, true, false);
	}
	
	
	/**
	 * 生成消息对话框
	 * @param context
	 * @param title
	 * @param message
	 * @return
	 */
	public static AlertDialog buildAlertDialog(Context context,String title,String message){
		return buildAlertDialog(context, title, message, context.getString(R.string.dialog_ok), buildDismissDialogListener());
	}
	
	/**
	 * 生成消息框
	 * @param context
	 * @param title
	 * @param message
	 * @param buttonText
	 * @param buttonlistener
	 * @return
	 */
	public static AlertDialog buildAlertDialog(Context context,String title,String message,String buttonText,final DialogInterface.OnClickListener buttonlistener){
		return buildAlertDialog(context, title, message, buttonText, buttonlistener,null,null);
	}
	
	/**
	 * 生成消息框
	 * @param context
	 * @param title
	 * @param message
	 * @param positvieButtonListener
	 * @param negativeButtonListener
	 * @return
	 */
	public static AlertDialog buildAlertDialog(Context context,String title,String message,String positvieButtonText,final DialogInterface.OnClickListener positvieButtonListener,String negativeButtonText,final DialogInterface.OnClickListener negativeButtonListener){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(title);
		builder.setMessage(message);
		// A null or empty text leaves that button out.
		if (positvieButtonText != null && !positvieButtonText.equals("")) {
			builder.setPositiveButton(positvieButtonText,positvieButtonListener);
		}
		if (negativeButtonText != null && !negativeButtonText.equals("")) {
			builder.setNegativeButton(negativeButtonText,negativeButtonListener);
		}
		AlertDialog alertDialog = builder.create();
		// Back presses and outside touches do not close the dialog, so a button or the caller must
		// dismiss it.
		alertDialog.setCancelable(false);
		return alertDialog;
	}
	
	/**
	 * 生成alertDialog
	 * @param context
	 * @param message
	 * @param buttonlistener
	 * @return
	 */
	public static AlertDialog buildAlertDialogSimple(Context context,String message,final DialogInterface.OnClickListener buttonlistener,boolean isOnlyButton){
		if(isOnlyButton){
			return buildAlertDialog(context, context.getString(R.string.dialog_title_hint), message, context.getString(R.string.dialog_ok), buttonlistener);
		}else{
			return buildAlertDialog(context, context.getString(R.string.dialog_title_hint), message, context.getString(R.string.dialog_ok), buttonlistener,context.getString(R.string.dialog_cancel), buildDismissDialogListener());
		}
	}
	
	/**
	 * 生成取消消息按钮
	 * @return
	 */
	private static DialogInterface.OnClickListener buildDismissDialogListener() {
		return new DialogInterface.OnClickListener(){
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		};
	}
	/**
	 * 将毫秒时间转换为String
	 * @param dateTime
	 * @return
	 */
	public static String getDateToString(long dateTime) {
		Date date = new Date(dateTime);
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String timeStr = format.format(date);
		return timeStr;
	}
	/**
	 * 将String转换为毫秒时间
	 * @param dateTime
	 * @return
	 */
	public static long getDateTolong(String dateTime){
		// 0 is returned for null or unparseable input, and callers cannot tell it apart from a
		// date that maps to epoch zero. Parsing is lenient and uses the default time zone, so
		// "2020-13-01" yields 2021-01-01.
		long time = 0;
		if (dateTime != null) {
			try {
				SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
				time = sim.parse(dateTime).getTime();
			} catch (ParseException e) {
				time = 0;
				e.printStackTrace();
			}
		}
		return time;
	}
	/**
	 * 将Timestamp类型转换为String
	 * @param startTime
	 * @return
	 */
	public static String getTimeToString(Timestamp startTime) {
		Date date;
		// A null timestamp formats the current time.
		if (startTime != null) {
			date = new Date(startTime.getTime());
		} else {
			date = new Date();
		}
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String timeStr = format.format(date);
		return timeStr;
	}
	
	/**
	 * 生成进度对话框
	 * @param context
	 * @param title
	 * @param massage
	 */
	public static ProgressDialog showProgressDialog(Context context,String title,String massage){
		return ProgressDialog.show(context, title, massage, true, false);
	}
	
	/**
	 * 获取结果建议
	 * @param msg
	 * @return
	 */
	public static String getResultSuggest(String msg){
		String suggest;
		// "A_B_C" gives "A", and a string without "_" comes back whole. A leading "_" gives "". A
		// string made only of underscores throws ArrayIndexOutOfBoundsException, because split
		// drops trailing empty parts. A null msg throws NullPointerException.
		if(msg.indexOf("_")!=-1){
			suggest = msg.split("_")[0];
		}else{
			suggest = msg;
		}
		return suggest;
	}
	/**
	 * 获取应用版本号
	 * @param context
	 * @return
	 */
	public static String getVersionName(Context context){
		// Stays null if the package lookup fails.
		String versionName = null;
		try {
			PackageManager packageManager = context.getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),0);
			versionName = packInfo.versionName;
			} catch (PackageManager.NameNotFoundException e) {
		        e.printStackTrace();
		}
		return versionName;
	}
	
	/**
	 * 根据路径创建文件夹
	 * @param path
	 */
	public static String createFile(String path){
		File targetFile = null;
		// Without mounted external storage a fixed path is used instead. mkdirs also creates any
		// missing parent levels; its result is ignored, so the path is returned even if no folder
		// could be created.
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			targetFile = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+path);
		}else{
			targetFile = new File("/storage/emulated/0/"+path);
		}
		if (!targetFile.exists()) {
			targetFile.mkdirs();
		}
		return targetFile.getPath();
	}
	/**
	 * 读取项目文件中内容
	 * @param filePath
	 * @return
	 */
	public static byte[] readTxtFile(String filePath){
		// Lines are decoded as GBK, joined with '\n' and encoded back as GBK. The result is null
		// when the file is missing, empty or unreadable.
		String encoding ="GBK";
		byte[] bytePic = null;
		try {
			File file=new File(filePath);
			if(file.isFile() && file.exists()){ //判断文件是否存在
				InputStreamReader read = new InputStreamReader(new FileInputStream(file),encoding);//考虑到编码格式
				BufferedReader bufferedReader = new BufferedReader(read);
				String lineTxt = null;
				StringBuilder content = null;
				while((lineTxt = bufferedReader.readLine()) != null){
					System.out.println(lineTxt);
					if (content == null) {
						content = new StringBuilder();
					} else {
						content.append('\n');
					}
					content.append(lineTxt);
				}
				if (content != null) {
					bytePic = content.toString().getBytes(encoding);
				}
				read.close();
			}else{
				System.out.println("找不到指定的文件");
			}
		} catch (Exception e) {
			System.out.println("读取文件内容出错");
			e.printStackTrace();
		}
		
		return bytePic;
	}
	/**
	 * 获取自动的条形码
	 * @param baseReagent
	 * @return
	 */
	public static String getAutoBarCode(BaseReagent baseReagent){
		String reaBarcode = baseReagent.getReagentBarcode();
		// The fixed suffix is appended as is, so a null barcode gives "null6061".
		return reaBarcode + "6061";
	}
	/**
	 * 获取电源锁，保持该服务在屏幕熄灭时仍然获取CPU时，保持运行
	 * @param context
	 */
	public static PowerManager.WakeLock acquireWakeLock(Context context) {
		PowerManager.WakeLock mWakeLock = null;
		PowerManager pm = (PowerManager) context
				.getSystemService(Context.POWER_SERVICE);
		// A partial wake lock keeps the CPU running with the screen off. It is acquired without a
		// timeout and is reference counted, so each call must be matched by exactly one
		// releaseWakeLock.
		mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, "");
		if (null != mWakeLock) {
			mWakeLock.acquire();
			LogUtil.e("AAAAAAAAAA", "wake lock");
		}
		return mWakeLock;
	}
	/**
	 * 释放设备电源锁
	 * @param mWakeLock 
	 */
	public static void releaseWakeLock(PowerManager.WakeLock mWakeLock) {
		if (null != mWakeLock) {
			// Releasing a lock that is no longer held throws a RuntimeException.
			mWakeLock.release();
			LogUtil.e("AAAAAAAAAA", "release lock");
		}
	}
	
	/**
	 * 判断服务是否在运行
	 * @param mContext
	 * @param className
	 * @return
	 */
	public static boolean isServiceRunning(Context mContext, String className) {
		boolean isRunning = false;
		ActivityManager activityManager = (ActivityManager) mContext
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningServiceInfo> serviceList = activityManager
				.getRunningServices(200);
		if (!(serviceList.size() > 0)) {
			return false;
		}
		for (int i = 0; i < serviceList.size(); i++) {
			if (serviceList.get(i).service.getClassName().equals(className) == true) {
				isRunning = true;
				break;
			}
		}
		return isRunning;
	}
	
	/**
	 * 设置跳转到那个fragment中
	 * @param context
	 * @param fragmentFlag
	 */
	public static void setFragmentFlag(Context context,int fragmentFlag){
		SharedPreferences sp = context.getSharedPreferences("fragmentFlag", Context.MODE_PRIVATE);
		// commit writes synchronously on the calling thread.
		sp.edit().putInt("fragmentFlag", fragmentFlag).commit();
	}
	
	/**
	 * 时间戳转换为    年-月-日 时:分
	 * @param time
	 * @return
	 */
	public static String getTimestampToString(Timestamp time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		String timeStr;
		try {
			// A null time makes format throw, and "" is returned.
			timeStr = format.format(time);
		} catch (Exception e) {
			timeStr = "";
			e.printStackTrace();
		}
		return timeStr;
	}
	
	/**
	 * 时间戳转换为    年月日 时:分
	 * @param time
	 * @return
	 */
	public static String getTimestampTochainString(Timestamp time) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy\u5e74MM\u6708dd\u65e5 HH:mm");
		String timeStr;
		try {
			timeStr = format.format(time);
		} catch (Exception e) {
			timeStr = "";
			e.printStackTrace();
		}
		return timeStr;
	}
	
	/**
	 * 分钟数量转换为   时：分
	 * @param totalMinutes
	 * @return
	 */
	public static String minuteValGetHoreTime(int totalMinutes){
		// Hours beyond 23 roll over because Calendar is lenient: 1500 minutes gives hour 25, which
		// lands on 01:00 the next day. The minutes are a Beijing time of day, as
		// getHoreTimeReturnMinuteVal makes them, shown in the default time zone.
		int hour = totalMinutes / 60;
		int minute = totalMinutes % 60;
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("Asia/Shanghai"));
		cal.set(Calendar.HOUR_OF_DAY, hour);
		cal.set(Calendar.MINUTE, minute);
		cal.set(Calendar.SECOND, 0);
		// Dividing by 1000 drops the milliseconds that Calendar.getInstance kept from now;
		// getTimeStr multiplies back by 1000.
		int minuteVal = Long.valueOf(cal.getTime().getTime() / 1000).intValue();
		return getTimeStr(minuteVal);
	}
	
	/**
	 * 根据秒数获取时间字符串
	 * @param minuteVal
	 * @return
	 */
	private static String getTimeStr(int minuteVal){
		long dateTime = Long.valueOf(minuteVal) * 1000;
		return TimeUtil.getTimeHm(dateTime);
	}
	
	/**
	 * 通过Date获取小时
	 * @param date
	 * @return
	 */
	private static int getHour(Date date){
		Calendar  calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.HOUR_OF_DAY);
	}
	
	/**
	 * 通过Date获取分
	 * @param date
	 * @return
	 */
	public static int getMinute(Date date){
		Calendar  calendar = Calendar.getInstance();
		calendar.setTime(date);
		return calendar.get(Calendar.MINUTE);
	}
	
	/**
	 * 将 时:分 字符串转换为分钟数，出错时返回默认值 6:30
	 * @param time
	 * @return
	 */
	public static int getHoreTimeReturnMinuteVal(String time){
		// 390 minutes is the 6:30 default, kept when any step below throws. Otherwise the result
		// is hour * 60 + minute of the converted time, so 07:15 gives 435.
		int t = 390;
		Date date = null;
		try {
			if (time != null) {
				date = new SimpleDateFormat("HH:mm").parse(time);
			}
			String localTime = TimeUtil.getDateTime(date);
			String beijingTime = TimeUtil.toBeijingZone(localTime);
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(beijingTime);
			int hourMinute = getHour(date) * 60;
			int minute = getMinute(date);
			t = hourMinute + minute;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return t;
	}
	
	/**
	 * 发送闹钟
	 */
	public static void sendAlarm(Context context){
		Timestamp planTime = null;
		CurrentPeriodTestDataService service = new CurrentPeriodTestDataService(context);
		TestPlanResult testPlanResult = service.getNextTestPlanResult();
		if (testPlanResult != null) {
			planTime = testPlanResult.getPlanTime();
		}
		Intent intent = new Intent(context, AlarmReceiver.class);
	    // The fixed request code and FLAG_UPDATE_CURRENT yield the same PendingIntent on every
	    // call, so am.set replaces any earlier alarm and at most one is pending. When there is no
	    // next plan nothing is set, and an alarm already scheduled stays in place.
	    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, R. string.app_name, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	    AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		if (planTime != null) {
			// AppConfig.ALARM_TIME is in seconds and is turned into milliseconds before
			// subtracting, so a value of 600 fires the alarm ten minutes before the plan time.
			// RTC_WAKEUP wakes the device at that wall-clock time.
			long alarmTime = TimeUtil.getDataTimeToLong(planTime) - (AppConfig.ALARM_TIME * 1000);
			LogUtil.i("sendAlarm", "提醒时间:"+com.bramefen.generalutil.TimeUtil.getDateTime(alarmTime));
		     am.set(AlarmManager.RTC_WAKEUP,alarmTime, pendingIntent);
		}
	}
}
