/*
 * Shared constants: remote video locations, the shared-preference file and key names, a default
 * device PIN, setting keys for test modes, and the service class name that TestingServiceFactory
 * passes to ToolUtil.isServiceRunning.
 */
package com.lanvotor.selledor.util;

public class CommonUtil {
	public static final String VIDEO_PATH_FIRST = "http://api.video-host.example:8888/video/recommend.mp4" ;
	public static final String VIDEO_PATH_SECOND= "http://api.video-host.example:8888/video/guides.mp4" ;
	public static final String APP_SHARED_PREFERENCES = "APP_INFO" ;
	public static final String APP_SHARED_PREFERENCES_SYNC = "isSyncSuccess" ;
	public static final String DEFAULT_DEVICE_PIN = "1234";
	public static final String APP_NAME = "eupregnant";
	
	public static final String SETTING_ONCE_TEST = "once_test";
	public static final String SETTING_FLEXIBLE_TEST = "flexible_test";
	public static final String SERVICE_COUNTDOWN_TESTING = "com.lanvotor.selledor.service.CountDownTestingService";
	
	/**
	 * Eight hours in milliseconds, 1000*60*60*8 = 28,800,000, which fits in int arithmetic before
	 * widening to long.
	 */
	public static final long TEST_TIME_MAX = 1000*60*60*8;
	public static boolean UPLOAD_CLOSE_DEVICE = false;

}
