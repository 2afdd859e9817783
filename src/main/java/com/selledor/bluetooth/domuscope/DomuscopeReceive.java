/*
 * Reads a coprocessor's reply stream and turns it into callbacks on the owning
 * BluetoothDomuscopeProcess. decodeData reads one byte at a time and matches it against the reply
 * tag expected for the last sent command, the two startup markers, the startup-complete marker and
 * the error tag. When a whole tag has matched, it hands the same stream to receiveDataLength,
 * receiveDataDetail or receiveDataPhoto, which read that reply's payload before byte matching
 * resumes. startTime links the startup marker to the startup-complete marker. fileOut is opened by
 * a photo transfer and closed by closeFileOut, which decodeData's finally block also calls.
 */
package com.selledor.bluetooth.domuscope;

import android.os.Environment;

import com.selledor.bluetooth.NumberProcessUtil;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;
import java.util.Date;

/**
 * 接收到的数据处理
 *
 */
public class DomuscopeReceive {

	/**成功*/
	public static final String RESPONSE_OK = "OK";
	/**CRC校验错误,一般在拍照过程中出现*/
	public static final String RESPONSE_CRCE = "CRCE";
	/**条形码异常*/
	public static final String RESPONSE_BARCODE_ERROR = "0";

	/**接收 初始化信息*/
	private static final String SYSTEM_INFO1 = "AT+AB";
	/**接收 初始化信息*/
	private static final String SYSTEM_INFO2 = "at+ab";
	/**接收 系统启动完毕*/
	private static final String SYSTEM_INFO_END = "config HostEvents = false\n";
	/**接收 指令不可识别*/
	public static final String RECEIVE_COMMAND_ERROR = "EROR";
	
	/** 接收 拍照*/
	public static final String RECEIVE_COMMAND_PHOTOGRAPH = "TKPH";
	
	/** 接收 拍照 拍照状态*/
	public static final String RECEIVE_COMMAND_PHOTO_NO = "LST0";
	/**
	 * LST2, LST1 and LST0 all map to the same callback code in receiveDataDetail, so the callback
	 * alone does not tell them apart.
	 */
	public static final String RECEIVE_COMMAND_PHOTO_SUCCEED = "LST2";
	public static final String RECEIVE_COMMAND_PHOTO_FAILURE = "LST1";
	/***接收 拍照,抓拍*/
	public static final String RECEIVE_COMMAND_PHOTO_GET = "GETP";
	
	/**心跳*/
	public static final String RECEIVE_COMMAND_HEARTBEAT = "HTBT";
	
	/**设置 camera 参数*/
	public static final String RECEIVE_COMMAND_BSET = "BSET";
	
	/**设备信息*/
	public static final String RECEIVE_COMMAND_DEVICEINFO = "INFO";
	
	/**条形码*/
	public static final String RECEIVE_COMMAND_BARCODE = "BARC";
	
	/**设备debug*/
	public static final String RECEIVE_COMMAND_DEBUG = "ECHO";
	
	/** 开启pc端LED*/
	public static final String RECEIVE_COMMAND_OPENLED = "LED1";
	
	/** 关闭pc端LED*/
	public static final String RECEIVE_COMMAND_CLOSELED = "LED0";
	
	/** 开启硬件LED*/
	public static final String RECEIVE_COMMAND_OPENSED = "SED1";
	
	/** 关闭硬件LED*/
	public static final String RECEIVE_COMMAND_CLOSESED = "SED0";
	
	/** 清理device*/
	public static final String RECEIVE_COMMAND_CLEARDEVICE = "DEL0";
	
	/** 高级检测指令 最优拍照位置*/	
	public static final String RECEIVE_COMMAND_XPOS = "xpos";
	
	/** 高级检测指令 上升边界位置*/	
	public static final String RECEIVE_COMMAND_XUPB = "xupb";
	
	/** 高级检测指令 标记相邻的冗余照片*/	
	public static final String RECEIVE_COMMAND_XDUP = "xdup";
	
	/** 高级检测指令 获取缓冲区已有的标记记录*/	
	public static final String RECEIVE_COMMAND_XINF = "xinf";
	
	/** 高级检测指令 MD5验证*/	
	public static final String RECEIVE_COMMAND_XMD5 = "xmd5";
	
	/** 高级检测指令 平均细胞粒度均值*/	
	public static final String RECEIVE_COMMAND_XXXR = "xxxr";
	
	/** 高级检测指令 图像翻转角度，对焦模式切换*/	
	public static final String RECEIVE_COMMAND_XXXV = "xxxv";
	
	
	/**接收到硬件数据后返回客户端*/
	private BluetoothDomuscopeProcess process;
    
    /**保存图片*/
    private Boolean savePic = false;
    /**
     * Set when AT+AB or at+ab is matched and read when the startup-complete marker arrives, to
     * report startup time in whole seconds.
     */
    private long startTime;
    /**
     * Non-null only while a photo is being written with savePic on, and set back to null by
     * closeFileOut.
     */
    private DataOutputStream fileOut = null;

	/***
	 * 接收硬件数据后继续反馈,并且反馈到客户端
	 */
	public DomuscopeReceive(BluetoothDomuscopeProcess process) {
		this.process = process;
	}

	/***
	 * 接收协处理器的数据
	 */
	public void decodeData(InputStream inputStream) {
		
		// The tags are ASCII, so each array holds one byte per character and lines up with single
		// bytes from read().
		byte[] system_info1 = SYSTEM_INFO1.getBytes();	
		byte[] system_info2 = SYSTEM_INFO2.getBytes();
		byte[] system_info_end = SYSTEM_INFO_END.getBytes();
		byte[] command_error = RECEIVE_COMMAND_ERROR.getBytes();
		
		// byteNumber points at the pattern being matched, byteData holds the bytes matched so far,
		// and icase counts them. Together they form the matcher's state across loop turns.
		byte[] byteData = null;
		byte[] byteNumber = null;
		int icase = 0;
		int read = 0;
		if (inputStream != null) {
			try {
				while ((read = inputStream.read()) != -1) {
					process.printLog("接收到字节："
							+ Integer.toHexString(read & 0xFF) + " "
							+ (char) (read & 0xFF));
					// The expected tag is recomputed for every byte from the current previous
					// command. That command must map to a tag: a null result makes the next line
					// throw NullPointerException, which this method does not catch.
					String receiveCommand = commandSendToReceive(process
							.getCommand().getPreviousCommand());
					byte[] receiveCommandByte = receiveCommand.getBytes();					
					// The order of tests sets priority on a first byte. The expected reply wins
					// over the startup markers, the end marker and EROR. For example, with ECHO
					// expected, an 'E' starts an ECHO match.
					if (icase == 0) {
						if (((byte) read) == receiveCommandByte[icase]) {
							byteData = new byte[receiveCommandByte.length];
							byteNumber = receiveCommandByte;
							byteData[icase] = (byte) read;
							icase++;
						} else if (((byte) read) == system_info1[icase]) {
							byteData = new byte[system_info1.length];
							byteNumber = system_info1;
							byteData[icase] = (byte) read;
							icase++;
						} else if (((byte) read) == system_info2[icase]) {
							byteData = new byte[system_info2.length];
							byteNumber = system_info2;
							byteData[icase] = (byte) read;
							icase++;
						}else if(((byte) read) == system_info_end[icase]) {
							byteData = new byte[system_info_end.length];
							byteNumber = system_info_end;
							byteData[icase] = (byte) read;
							icase++;
						}else if(((byte) read) == command_error[icase]) {
							byteData = new byte[command_error.length];
							byteNumber = command_error;
							byteData[icase] = (byte) read;
							icase++;
						}else {
							// A byte that starts no pattern is dropped, so noise between replies
							// is skipped.
							continue;
						}
					} else {
						if (((byte) read) == byteNumber[icase]) {
							byteData[icase] = (byte) read;
							icase++;
						} else if (byteNumber != command_error && icase < command_error.length
								&& ((byte) read) == command_error[icase]
								&& Arrays.equals(Arrays.copyOf(byteData, icase), Arrays.copyOf(command_error, icase))) {
							byteData = Arrays.copyOf(byteData, command_error.length);
							byteNumber = command_error;
							byteData[icase] = (byte) read;
							icase++;
						} else {
							// On a mismatch the failing byte is discarded, not retried as a first
							// byte. With HTBT expected, the bytes "HHTBT" reset on the second 'H',
							// and the following 'T' starts nothing, so that tag is missed.
							icase = 0;
							byteData = null;
							continue;
						}
					}
					if (icase == byteNumber.length) {						
						// Array equals is reference identity here. It works because byteNumber is
						// always assigned one of these exact local arrays or receiveCommandByte.
						if(byteNumber.equals(system_info1) || byteNumber.equals(system_info2)) {
							if (process.timeOutThreadBase != null) {
								//1. 启动20s超时时间
								process.timeOutThreadBase.setTimeOut(1000 * 20);
							}
							
							startTime = System.currentTimeMillis();//记录开始时间
							process.callback(IBtDomuscopeCallBack.SYSTEM_INFO,
									"系统还没有启动完",0);
						}else if(byteNumber.equals(system_info_end)){
							// Whole seconds since the last startup marker, passed as the
							// callback's time value.
							int useTime = (int) ((System.currentTimeMillis() - startTime) / 1000);						
							process.commandCallback(IBtDomuscopeCallBack.SYSTEM_OVER, "系统启动完毕", "", useTime);
						}else if(!byteNumber.equals(command_error) && (receiveCommand.equals(RECEIVE_COMMAND_XPOS)
								||receiveCommand.equals(RECEIVE_COMMAND_XUPB)
								||receiveCommand.equals(RECEIVE_COMMAND_XDUP)
								||receiveCommand.equals(RECEIVE_COMMAND_XINF)
								||receiveCommand.equals(RECEIVE_COMMAND_XMD5)
								||receiveCommand.equals(RECEIVE_COMMAND_XXXR)
								||receiveCommand.equals(RECEIVE_COMMAND_XXXV))) {
							receiveDataDetail(inputStream, receiveCommand, 16);
						}else if(byteNumber.equals(command_error)){//提示指令不可识别
							process.commandCallback(IBtDomuscopeCallBack.COMMAND_ERROR, "发送指令不可识别", "", 0);
						}else{
						   // All other replies, including the LED and SED tags, start with a
						   // 4-byte length prefix.
						   receiveDataLength(inputStream, receiveCommand);
						 }						                 
						// The handlers have already consumed the reply's payload from the same
						// stream, so matching restarts cleanly at the next tag.
						icase = 0;
						byteData = null;
						byteNumber = null;
					}
					continue;
				}
				process.printLog("接收到字节： read == -1");
			} catch (IOException e) {
				e.printStackTrace();
				process.printLog("IOException message:" + e.getMessage());
				// A read failure is reported as a connection exception. The finally block then
				// closes any photo file and the stream.
				process.connectException(e);
				
			} finally {
				closeFileOut();
				if (inputStream != null) {
					try {
						process.printLog("接收inputStream关闭！");
						inputStream.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	/**
	 * 获取接收数据长度
	 */
	private void receiveDataLength(InputStream inputStream, String command)
			throws IOException {
		// read(datas) may return fewer than 4 bytes, so chunks are appended until at least 4 bytes
		// are collected or the stream ends.
		byte[] datas = new byte[4];
		byte[] data = null;
		byte[] byteData = null;
		int readLength = 0;
		do {
			readLength = inputStream.read(datas);
			if (readLength > 0) {
				byteData = new byte[readLength];
				for (int i = 0; i < readLength; i++) {
					byteData[i] = datas[i];
				}
				data = NumberProcessUtil.copyByteArray(data, byteData);
			}
			byteData = null;
		} while ((data == null || data.length < 4) && readLength != -1);
		// If the stream ended before any prefix byte arrived, nothing is dispatched.
		if (data == null) {
			return;
		}
		int dataLength = NumberProcessUtil.byte2int(data);
		// GETP replies are images and go to the chunked photo reader. Every other reply is read as
		// a detail payload of dataLength bytes.
		if (RECEIVE_COMMAND_PHOTO_GET.equals(command)) {
			receiveDataPhoto(inputStream, dataLength);
		} else {
			receiveDataDetail(inputStream, command, dataLength);
		}

	}

	/**
	 * 接受每条命令反馈数据
	 */
	private void receiveDataDetail(InputStream inputStream, String command,
			int dataLength) throws IOException {

		// Tags not listed below, such as LED1, LED0, SED1 and SED0, leave commandCode at 0 in
		// their callback.
		int commandCode = 0;
		if (RECEIVE_COMMAND_PHOTOGRAPH.equals(command)) {
			commandCode = IBtDomuscopeCallBack.SEND_COMMAND_PHOTO_VALUE;
		} else if (RECEIVE_COMMAND_PHOTO_SUCCEED.equals(command)
				|| RECEIVE_COMMAND_PHOTO_FAILURE.equals(command)
				|| RECEIVE_COMMAND_PHOTO_NO.equals(command)) {
			commandCode = IBtDomuscopeCallBack.SEND_COMMAND_PHOTO_NO_VALUE;
		} else if (RECEIVE_COMMAND_HEARTBEAT.equals(command)) {
			commandCode = IBtDomuscopeCallBack.SEND_COMMAND_HEARTBEAT_VALUE;
		}else if(RECEIVE_COMMAND_BSET.equals(command)) {
			commandCode = IBtDomuscopeCallBack.SEND_COMMAND_BSET_VALUE;
		}else if(RECEIVE_COMMAND_DEVICEINFO.equals(command)) {
			commandCode = IBtDomuscopeCallBack.SEND_COMMAND_DEVICEINFO_VALUE;
		}else if(RECEIVE_COMMAND_BARCODE.equals(command)) {
			commandCode = IBtDomuscopeCallBack.SEND_COMMAND_BARCODE_VALUE;
		}else if(RECEIVE_COMMAND_DEBUG.equals(command)) {
			commandCode = IBtDomuscopeCallBack.SEND_COMMAND_DEBUG_VALUE;
		}else if(RECEIVE_COMMAND_CLEARDEVICE.equals(command)) {
			commandCode = IBtDomuscopeCallBack.SEND_COMMAND_CLEARDEVICE_VALUE;
		}else if(RECEIVE_COMMAND_XPOS.equals(command)) {
			commandCode = IBtDomuscopeCallBack.SEND_COMMAND_XPOS_VALUE;
		}else if(RECEIVE_COMMAND_XUPB.equals(command)) {
			commandCode = IBtDomuscopeCallBack.SEND_COMMAND_XUPB_VALUE;
		}else if(RECEIVE_COMMAND_XDUP.equals(command)) {
			commandCode = IBtDomuscopeCallBack.SEND_COMMAND_XDUP_VALUE;
		}else if(RECEIVE_COMMAND_XINF.equals(command)) {
			commandCode = IBtDomuscopeCallBack.SEND_COMMAND_XINF_VALUE;
		}else if(RECEIVE_COMMAND_XMD5.equals(command)) {
			commandCode = IBtDomuscopeCallBack.SEND_COMMAND_XMD5_VALUE;
		}else if(RECEIVE_COMMAND_XXXR.equals(command)) {
			commandCode = IBtDomuscopeCallBack.SEND_COMMAND_XXXR_VALUE;
		}else if(RECEIVE_COMMAND_XXXV.equals(command)) {
			commandCode = IBtDomuscopeCallBack.SEND_COMMAND_XXXV_VALUE;
		}
		
		// A negative length is only logged. No payload bytes are consumed.
		if (dataLength < 0) {
			process.printLog("接收数据长度无效：" + dataLength);
			return;
		}
		// The buffer is capped at 8192. With dataLength 0 it is empty, read returns 0, the loop
		// exits at once, and no callback is made.
		byte[] datas = new byte[Math.min(dataLength, 8192)];
		byte[] data = null;
		byte[] byteData = null;
		int readLength = 0;
		int dataReceiveLength = 0;
		do {
			// Each read is limited to the bytes still owed, so the next reply's tag is not
			// consumed. For the 16-byte x-replies, a single 16-byte read can finish the payload.
			readLength = inputStream.read(datas, 0,
					Math.min(datas.length, dataLength - dataReceiveLength));
			if (readLength > 0) {
				dataReceiveLength += readLength;
				byteData = new byte[readLength];
				for (int i = 0; i < readLength; i++) {
					process.printLog("接收到字节："
							+ Integer.toHexString(datas[i] & 0xFF) + " "
							+ (char) (datas[i] & 0xFF));
					byteData[i] = datas[i];
				}
				data = NumberProcessUtil.copyByteArray(data, byteData);
				
				// Seconds since the current command's start time, recomputed after every chunk.
				int useTime = (int) ((System.currentTimeMillis() - process
						.getCommand().getStartTime()) / 1000);
				if (data.length >= dataLength) {
					// Code 2 covers the LST replies. The first byte is a signed count: bytes 0x03
					// 'a' 'b' give "3|ab", while 0xFF gives just "-1".
					if(commandCode == 2) {
						int number = data[0];
						String debug = "";
						if(number >= 0) {				
							debug = Integer.toString(number) + "|";
							byte[] by = NumberProcessUtil.cutByteArray(data, 1, data.length);
							if(by != null) {
								debug += new String(by);
							}
						}else {
							debug = Integer.toString(number);
						}						
						process.commandCallback(commandCode, debug, debug, useTime);
						data = null;
						return;
					}else if(commandCode == IBtDomuscopeCallBack.SEND_COMMAND_XUPB_VALUE){
						// XUPB splits the payload into three 4-byte fields at offsets 0, 4 and 8
						// and joins them with "|". This needs at least 12 of the 16 bytes read.
						int xupb = NumberProcessUtil.byte2int(NumberProcessUtil.cutByteArray(data, 0, 4));
						int xupnumber = NumberProcessUtil.byte2int(NumberProcessUtil.cutByteArray(data, 4, 8));
						long xupxinta = NumberProcessUtil.byte2long(NumberProcessUtil.cutByteArray(data, 8, 12));
						String debug = xupb + "|"+ xupnumber + "|" + xupxinta;
						process.commandCallback(commandCode, debug, debug, useTime);
						data = null;
						return;
					}else if(commandCode == IBtDomuscopeCallBack.SEND_COMMAND_XINF_VALUE){
						// Only the first 4 bytes are decoded; the rest of the 16-byte payload is
						// ignored.
						long xinf = NumberProcessUtil.byte2long(NumberProcessUtil.cutByteArray(data, 0, 4));
						String debug = xinf + "";						
						process.commandCallback(commandCode, debug, debug, useTime);
						data = null;
						return;
					}else if(commandCode == IBtDomuscopeCallBack.SEND_COMMAND_XMD5_VALUE){					
						String debug = "";
						// Each byte becomes two lowercase hex digits, so 0x0A becomes "0a" and 16
						// bytes become 32 characters.
						for(int i = 0;i < data.length;i++){
							debug += String.format("%02x", data[i] & 0xFF);
						}		
						process.commandCallback(commandCode, debug, debug, useTime);
						data = null;
						return;
					}
					// Any other code gets the raw payload decoded in the platform charset, passed
					// as both message arguments.
					String debug = new String(data);
					process.commandCallback(commandCode, debug, debug, useTime);

					data = null;
					return;
				}
			} else if (readLength == 0) {
				process.printLog("read == 0");
			}
			byteData = null;
		} while (dataReceiveLength < dataLength && readLength != -1);

	}

	/**
	 * 接收图片
	 */
	private void receiveDataPhoto(InputStream inputStream, int dataLength)
			throws IOException {

		process.printLog("接收图片");
		byte[] data = null;
		int commandCode = IBtDomuscopeCallBack.SEND_COMMAND_PHOTO_GET_VALUE;
		int useTime = (int) ((System.currentTimeMillis() - process.getCommand()
				.getStartTime()) / 1000);
		// Lengths 0, 5, 4 and 1 are status replies, not images. 0 reports an error without
		// reading. 5, 4 and 1 read that many bytes only for logging and report error, CRCE or
		// SXTERROR under their own callback codes.
		if (dataLength == 0) {// 向客户端返回 error
			process.commandCallback(commandCode, "图片长度为0", data, useTime);
			data = null;
		} else if (dataLength == 5) {
			byte[] buf = new byte[5];
			int len = inputStream.read(buf);
			for (int i = 0; i < len; i++) {
				process.printLog("接收到字节(error)："
						+ Integer.toHexString(buf[i] & 0xFF));
			}
			data = "error".getBytes();
			process.commandCallback(IBtDomuscopeCallBack.SEND_COMMAND_PHOTO_GET_VALUE_ERROR,
					"error", data, useTime);
			data = null;
		} else if (dataLength == 4) {
			process.printLog("接收图片CRCE");
			byte[] buf = new byte[4];
			int len = inputStream.read(buf);
			for (int i = 0; i < len; i++) {
				process.printLog("接收到字节(CRCE)："
						+ Integer.toHexString(buf[i] & 0xFF));
			}
			data = RESPONSE_CRCE.getBytes();
			process.commandCallback(IBtDomuscopeCallBack.SEND_COMMAND_PHOTO_GET_VALUE_CRCE,
					"CRCE校验失败", data, useTime);
			data = null;
		} else if (dataLength == 1) {
			byte[] buf = new byte[1];
			int len = inputStream.read(buf);
			for (int i = 0; i < len; i++) {
				process.printLog("接收到字节(SXTERROR)："
						+ Integer.toHexString(buf[i] & 0xFF));
			}
			data = "SXTERROR".getBytes();
			process.commandCallback(IBtDomuscopeCallBack.SEND_COMMAND_PHOTO_GET_VALUE_SXTERROR,
					"SXTERROR", data, useTime);
			data = null;
		} else {
			int length = dataLength;// 图片总长度
			process.printLog("接收图片长度：" + length);
			int len = 8192;// 单次接收图片长度
			byte[] buf = new byte[len];
			int n = 0;
			int passedlen = 0;
			long t1 = new Date().getTime();
			process.printLog("开始接收文件,请稍后。。。");
            // savePic is checked once per transfer. The file is named by the current millisecond
            // time under an images folder at the external storage root, and mkdir creates only
            // that last folder.
            if(savePic){
                Date d = new Date();
                String ROOT_PATH = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator
                        + "images/";
                File dir = new File(ROOT_PATH);
                if (!dir.exists()) {
                    dir.mkdir();
                }
                String path = ROOT_PATH + d.getTime() + ".jpg";
                fileOut = new DataOutputStream(new BufferedOutputStream(
                        new BufferedOutputStream(
                                new FileOutputStream(path))));
            }

			// Chunks of up to 8192 bytes are appended to data, so the whole image is held in
			// memory and passed to the callback.
			while (true) {
				n = 0;
				if (inputStream != null) {
					n = inputStream.read(buf);
					if (n > 0) {
						byte[] byteData = new byte[n];
						for (int i = 0; i < n; i++) {
							byteData[i] = buf[i];
						}
						data = NumberProcessUtil.copyByteArray(data, byteData);
					}
				}
				passedlen += n;

				process.printLog("收到文件 " + n + " 字节, 共 " + passedlen + " 字节");

				if (n == 0) {
					process.printLog("read == 000000000");
				}
				// At end of stream the loop stops, and whatever was received is still delivered
				// below.
				if (n == -1)// 结束标记
					break;
                // The chunk is written before the length check, so the final chunk is also saved.
                if(fileOut != null){
                    fileOut.write(buf, 0, n);
                }

				// Once the declared length is reached, "ZWb" is sent and the loop ends.
				if (passedlen >= length) {
					process.getCommand().sendData("ZWb", false);
					break;
				}
				// An acknowledgement is also sent whenever the running total is a multiple of
				// 2048. With 2048-byte reads every read sends one; with 1000-byte reads the first
				// comes at 256000 bytes.
				if (passedlen % 2048 == 0) {
					process.getCommand().sendData("ZWb", false);
				}
			}
			long t2 = new Date().getTime();
			// tx is the transfer time in whole seconds, sent as the message string. useTime is
			// recomputed from the command's start.
			long tx = (t2 - t1) / 1000;
			// 接收文件完毕
			process.printLog("文件共接收了：" + passedlen + "用时：" + tx);

			useTime = (int) ((System.currentTimeMillis() - process
					.getCommand().getStartTime()) / 1000);
			process.commandCallback(IBtDomuscopeCallBack.SEND_COMMAND_PHOTO_GET_VALUE, tx+"", data, useTime);
			data = null;		}
        // This also runs after the status branches, where no file was opened and the call does
        // nothing.
        closeFileOut();
	}

	/** Closes the picture file a transfer wrote, if one is open. */
	private void closeFileOut() {
        // Resetting to null makes the second call, from decodeData's finally block, a no-op.
        if(fileOut != null){
            try {
                fileOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            fileOut = null;
        }
	}
	
	/**
	 * 发送命令转化为接收命令
	 * @param sendCommand 发送命令
	 * @return 对应的接收命令,无对应时为null
	 */
	private String commandSendToReceive(String sendCommand) {
		// sendCommand must not be null. Most tags map to themselves, but the uppercase X commands
		// map to lowercase reply tags, so "XPOS" expects "xpos". Unknown commands give null.
		String receiveCommand = null;
		if (sendCommand.equals("HTBT")) {
			receiveCommand = RECEIVE_COMMAND_HEARTBEAT;
		} else if (sendCommand.equals("TKPH")) {
			receiveCommand = RECEIVE_COMMAND_PHOTOGRAPH;
		}else if(sendCommand.equals("GETP")){
			receiveCommand = RECEIVE_COMMAND_PHOTO_GET;
		}else if (sendCommand.equals("LST2")) {
			receiveCommand = RECEIVE_COMMAND_PHOTO_SUCCEED;
		} else if (sendCommand.equals("LST1")) {
			receiveCommand = RECEIVE_COMMAND_PHOTO_FAILURE;
		}else if (sendCommand.equals("LST0")) {
			receiveCommand = RECEIVE_COMMAND_PHOTO_NO;
		}else if (sendCommand.equals("BARC")) {
			receiveCommand = RECEIVE_COMMAND_BARCODE;
		}else if (sendCommand.equals("INFO")) {
			receiveCommand = RECEIVE_COMMAND_DEVICEINFO;
		}else if (sendCommand.equals("ECHO")) {
			receiveCommand = RECEIVE_COMMAND_DEBUG;
		}else if(sendCommand.equals("BSET")){
			receiveCommand = RECEIVE_COMMAND_BSET;
		}else if(sendCommand.equals("LED1")){
			receiveCommand = RECEIVE_COMMAND_OPENLED;
		}else if(sendCommand.equals("LED0")){
			receiveCommand = RECEIVE_COMMAND_CLOSELED;
		}else if(sendCommand.equals("SED1")){
			receiveCommand = RECEIVE_COMMAND_OPENSED;
		}else if(sendCommand.equals("SED0")){
			receiveCommand = RECEIVE_COMMAND_CLOSESED;
		}else if(sendCommand.equals("DEL0")){
			receiveCommand = RECEIVE_COMMAND_CLEARDEVICE;
		}else if(sendCommand.equals("XPOS")){
			receiveCommand = RECEIVE_COMMAND_XPOS;
		}else if(sendCommand.equals("XUPB")){
			receiveCommand = RECEIVE_COMMAND_XUPB;
		}else if(sendCommand.equals("XDUP")){
			receiveCommand = RECEIVE_COMMAND_XDUP;
		}else if(sendCommand.equals("XINF")){
			receiveCommand = RECEIVE_COMMAND_XINF;
		}else if(sendCommand.equals("XMD5")){
			receiveCommand = RECEIVE_COMMAND_XMD5;
		}else if(sendCommand.equals("XXXR")){
			receiveCommand = RECEIVE_COMMAND_XXXR;
		}else if(sendCommand.equals("XXXV")){
			receiveCommand = RECEIVE_COMMAND_XXXV;
		}
		return receiveCommand;
	}

    /**
     * The value is read when a photo transfer starts, so a change during a transfer affects the
     * next one.
     */
    public Boolean getSavePic() {
        return savePic;
    }

    /**
     * A null value would make the unboxing in receiveDataPhoto throw NullPointerException.
     */
    public void setSavePic(Boolean savePic) {
        this.savePic = savePic;
    }
}
