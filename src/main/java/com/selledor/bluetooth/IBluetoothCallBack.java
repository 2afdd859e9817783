/*
 * Defines status codes that a BluetoothCenter reports through onCallBackResult with a
 * BtCallBackBean, grouped by tens: 10x for start and end, 11x for opening, 12x for searching, 13x
 * for pairing and 14x for connecting, plus LOG_INFO as 0.
 */
package com.selledor.bluetooth;

public interface IBluetoothCallBack {

	int BT_START = 100;

	int BT_END = 101;

	int BT_OPEN_START = 111;

	int BT_OPEN_SUCCEED = 112;

	int BT_OPEN_FAILURE = 113;

	int BT_OPENED = 114;

	int BT_SEARCH_START = 120;

	int BT_SEARCH_FINISH = 121;

	int FOUND_LIKE_DEVICE = 122;

	int UNFOUND_LIKE_DEVICE = 123;
	
	int FOUND_DEVICE = 124;
	
	int UNFOUND_DEVICE = 125;
    
    int FOUND_DEVICE_MANY = 126;

	int FOUND_DEVICE_ONE = 127;
	
	int DEVICE_PAIR_START = 130;
	
	int DEVICE_PAIR_SUCCEED = 131;
	
	int DEVICE_PAIR_FAILURE = 132;

	int DEVICE_PAIRED = 133;

	int DEVICE_PAIR_NULL = 134;

	int BT_CONNECTION_START = 140;
	
	int BT_CONNECTION_SUCCEED = 141;
	
	int BT_CONNECTION_FAILURE = 142;

	int BT_CONNECTION_END = 143;

	int BT_CONNECTION_EXCEPTION = 144;

	int BT_CONNECTION_TIMEOUT = 145;

	int LOG_INFO = 0;

	void onCallBackResult(BluetoothCenter btCenter, BtCallBackBean callBackBean);

}
