/*
 * Holds app-wide feature switches and test timing values as mutable statics. The static block runs
 * after the field initialisers, and because VERSION_STANDARD starts true it overrides many of
 * them. For example, SPERM_INTERAL becomes 30 instead of 10, OTHER_FROMNOW becomes 600 instead of
 * 30, and DEBUGFLAG becomes false. The initialiser values only last when VERSION_STANDARD is
 * false.
 */
package com.lanvotor.selledor.util;

public class AppConfig {
	
	
	public static boolean VERSION_STANDARD = true;
	public static boolean IS_REPORT_ERROR = false;
	public static boolean DEBUGFLAG = true;
	public static boolean CHECK_VERSION = false;
	public static boolean IS_USE_DEVICE = false;
	public static int VERIFY_BARCODE = 1;
	
	public static int EGG_QUALITY_TIMEOUT_FLAG = 29;
	
	public static int LAY_EGG_TIMEOUT_FLAG = 20;
	
	public static boolean VERIFY_BARCODE_HINT = true;
	public static boolean IS_SERVER_FROMNOW = false;
	//精子检测个数上限
	public static int SPERM_COUNT = 30;
	
	//精子检测间隔时间
	public static int SPERM_INTERAL = 10;
	
	//其他类型从当前开始检测的时间
	public static int OTHER_FROMNOW = 30;
	
	/**
	 * One hour in seconds: 60*60 = 3600.
	 */
	public static int ALARM_TIME = 60*60;
	
	public static boolean REALTIME = true;
	
	public static boolean IS_USE_WEIXIN = true;
	
	public static boolean VERIFY_PHONE = false;
	
	public static boolean SAVE_PIC = false;
	
	public static boolean ISFASTTEST = false;
	
	public static boolean ISASSISANTFLEXIBLE = true;
	
	public static boolean IS_MUST_PRACTICE = false;
	
	static {
		
		if (VERSION_STANDARD) {
			
			IS_REPORT_ERROR = false;
			DEBUGFLAG = false;
			IS_USE_DEVICE = true;
			CHECK_VERSION = true;
			VERIFY_BARCODE = 1;
			REALTIME = true;
			IS_USE_WEIXIN = true;
			VERIFY_PHONE = true;
			SPERM_COUNT = 30;
			SPERM_INTERAL = 30;
			OTHER_FROMNOW = 600;
			SAVE_PIC = false;
			IS_SERVER_FROMNOW =  true;
		}
		
	}
	

}
