package com.selledor.bluetooth.domuscope;

import com.selledor.bluetooth.IBluetoothCallBack;

/**
 * 蓝牙连接回调:处理各种状态
 *
 */
public interface IBtDomuscopeCallBack extends IBluetoothCallBack{
	/**成功*/
	public static final String RESPONSE_OK = "OK";
	/**CRC校验错误,一般在拍照过程中出现*/
	public static final String RESPONSE_CRCE = "CRCE";
	/**条形码异常*/
	public static final String RESPONSE_BARCODE_ERROR = "0";
	

	/**服务端,系统初始化信息,接收到命令AT+AB*/
	public static final int SYSTEM_INFO = 600;		
	/**服务端, 系统异常(超过20s没启动完毕)*/
	public static final int DEVICE_DATA_TIMEOUT = 601;
	/**服务端, 系统接收完毕*/
	public static final int SYSTEM_OVER = 602;	
	/**服务端,接收到硬件数据但是未超时*/
	public static final int DEVICE_DATA_NOT_TIMEOUT= 603;
	/**服务端,指令不可识别*/
	public static final int COMMAND_ERROR = 604;
	
	/**服务端,心跳不启动,发送指令次数过多*/
	public static final int DEVICE_UNFOUND_MANY_5 = 613;
	public static final int DEVICE_UNFOUND_MANY_7 = 614;
	/**服务端,心跳不启动,无法启动时间过长*/
	public static final int DEVICE_DATA_TIMEOUT_MANY = 615;
	/**服务端,心跳不启动,拍照无响应次数过多*/
	public static final int DEVICE_PHOTOGRAPH_FAILURE_MANY = 616;
	
	/**服务端,连接失败*/
	public static final int DEVICE_CONNECTION_FAILURE2 = 619;
	
	/**硬件协处理器 返回标记*/
	
	/** 拍照 拍照状态*/
	public static final int SEND_COMMAND_PHOTO_NO_VALUE = 2;
	
	/***拍照 拍照*/
	public static final int SEND_COMMAND_PHOTO_VALUE = 1;
	
	/***获取照片 GETP*/
	public static final int SEND_COMMAND_PHOTO_GET_VALUE = 3;
	
	/***拍照 拍照错误  GETP  error*/
	public static final int SEND_COMMAND_PHOTO_GET_VALUE_ERROR = 30;
	/***拍照 拍照错误  GETP  CRCE*/
	public static final int SEND_COMMAND_PHOTO_GET_VALUE_CRCE = 31;
	/***拍照 拍照错误  GETP  SXTERROR*/
	public static final int SEND_COMMAND_PHOTO_GET_VALUE_SXTERROR = 32;
	
	
	/** 拍照 LST2 成功*/
	public static final int SEND_COMMAND_PHOTO_SUCCEED_VALUE = 2;
	
	/**拍照失败 LST1*/
	public static final int SEND_COMMAND_PHOTO_FAILURE_VALUE = 2;
	
	/**心跳*/
	public static final int SEND_COMMAND_HEARTBEAT_VALUE = 4;
	
	/**设置 camera 参数*/
	public static final int SEND_COMMAND_BSET_VALUE = 5;
	
	/**设备信息*/
	public static final int SEND_COMMAND_DEVICEINFO_VALUE = 6;
	
	/**条形码*/
	public static final int SEND_COMMAND_BARCODE_VALUE = 7;
	
	/**设备debug*/
	public static final int SEND_COMMAND_DEBUG_VALUE = 9;
	
	/** 开启pc端LED*/
	public static final int SEND_COMMAND_OPENLED_VALUE = 10;
	
	/** 关闭pc端LED*/
	public static final int SEND_COMMAND_CLOSELED_VALUE = 11;
	
	/** 开启硬件LED*/
	public static final int SEND_COMMAND_OPENSED_VALUE = 12;
	
	/** 关闭硬件LED*/
	public static final int SEND_COMMAND_CLOSESED_VALUE = 13;
	
	/** 清理device*/
	public static final int SEND_COMMAND_CLEARDEVICE_VALUE = 14;
	
	/** 高级检测指令 最优拍照位置*/	
	public static final int SEND_COMMAND_XPOS_VALUE = 15;
	
	/** 高级检测指令 上升边界位置*/	
	public static final int SEND_COMMAND_XUPB_VALUE = 16;
	
	/** 高级检测指令 标记相邻的冗余照片*/	
	public static final int SEND_COMMAND_XDUP_VALUE = 17;
	
	/** 高级检测指令 获取缓冲区已有的标记记录*/	
	public static final int SEND_COMMAND_XINF_VALUE = 18;
	
	/** 高级检测指令 MD5验证*/	
	public static final int SEND_COMMAND_XMD5_VALUE = 19;
	
	/** 高级检测指令 平均细胞粒度均值*/	
	public static final int SEND_COMMAND_XXXR_VALUE = 20;
	
	/** 高级检测指令 图像翻转角度，对焦模式切换*/	
	public static final int SEND_COMMAND_XXXV_VALUE = 21;
	

	/** 上位机 下位机 下位机断开,发送指令次数过多*/
	public static final int DEVICE_CONNECTION_FAILURE_MANY = 612;
	
	/** 上位机 下位机 下位机响应 */
	public static final int DEVICE_DATA_HEARTBEAT = 610;
	
	/** 上位机 下位机 条码响应 */
	public static final int DEVICE_DATA_BARCODE = 611;
	
	/** 上位机 下位机 耗材检测 拍照成功 */
	public static final int DEVICE_GET_PHOTO_SUCCEED = 617;
	
	/** 上位机 下位机 耗材检测 拍照失败 */
	public static final int DEVICE_GET_PHOTO_FAILURE = 618;
}
