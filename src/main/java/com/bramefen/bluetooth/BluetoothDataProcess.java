/*
 * Runs a command-and-reply protocol with a remote device over a Bluetooth stream, building on
 * BluetoothControler's send, message and shutdown methods. Each send method stores its command in
 * previousCommand, starts a timeout thread and writes a frame. receiveData reads the input stream,
 * waits for the device to echo that command (or one of its boot banners), then reads a 4-byte
 * little-endian length and either image data or a text reply, and reports each result to the
 * handler through sendMsg with a numeric code. Send and receive paths share the single timer and
 * the optional photo file stream. The object is a singleton, and each getInstance call swaps in
 * the new context and handler.
 */
package com.bramefen.bluetooth;

import android.content.Context;
import android.os.Environment;

import com.bramefen.bluetooth.util.ToolsUtil;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

/**
 * 蓝牙数据交互类
 */
public class BluetoothDataProcess extends BluetoothControler {

    /**
     * Created on the first getInstance call and dropped by clearInstance.
     */
    private static BluetoothDataProcess uniqueInstance = null;// 数据交互唯一实例

    // 发送命令
    public static final String SEND_COMMAND_PHOTO = "TKPH";// 拍照
    /**
     * LST1, LST0 and LST2 are the three follow-ups after a photo; receiveDataDetail sends replies
     * to any of them as code 2, with a leading count byte.
     */
    public static final String SEND_COMMAND_PHOTO_FAILURE = "LST1";// 不取回照片
    public static final String SEND_COMMAND_PHOTO_NO = "LST0";// 不取回照片
    public static final String SEND_COMMAND_PHOTO_SUCCEED = "LST2";// 取回照片
    public static final String SEND_COMMAND_PHOTO_GET = "GETP";// 得到照片
    public static final String SEND_COMMAND_HEARTBEAT = "HTBT";// 心跳包
    public static final String SEND_COMMAND_DEVICEINFO = "INFO";// 设备信息
    public static final String SEND_COMMAND_BARCODE = "BARC";// 扫描二维码
    public static final String SEND_COMMAND_BSET = "BSET";// 设置名和pin
    public static final String SEND_COMMAND_DEBUG = "ECHO";// 调试连通

    public static final String SEND_COMMAND_OPENLED = "LED1";// 开启补光灯
    public static final String SEND_COMMAND_CLOSELED = "LED0";// 关闭补光灯

    public static final String SEND_COMMAND_OPENSED = "SED1";// 开启识别灯
    public static final String SEND_COMMAND_CLOSESED = "SED0";// 关闭识别灯

    public static final String SEND_COMMAND_CLEARDEVICE = "DEL0";// 清除设备

    /**
     * The same numbers are the message codes that receiveDataDetail and receiveDataPhoto pass to
     * sendMsg, so the three LST values share 2 and a receiver cannot tell them apart.
     */
    public static final int SEND_COMMAND_PHOTO_VALUE = 1;// 拍照
    public static final int SEND_COMMAND_PHOTO_NO_VALUE = 2;// 不取回照片
    public static final int SEND_COMMAND_PHOTO_FAILURE_VALUE = 2;// 不取回照片
    public static final int SEND_COMMAND_PHOTO_SUCCEED_VALUE = 2;// 取回照片
    public static final int SEND_COMMAND_PHOTO_GET_VALUE = 3;// 得到照片
    /**
     * Codes 30, 31 and 32 report a GETP reply whose length was 5, 4 or 1 instead of image data.
     */
    public static final int SEND_COMMAND_PHOTO_GET_VALUE_ERROR = 30;
    public static final int SEND_COMMAND_PHOTO_GET_VALUE_CRCE = 31;
    public static final int SEND_COMMAND_PHOTO_GET_VALUE_SXTERROR = 32;
    public static final int SEND_COMMAND_HEARTBEAT_VALUE = 4;// 心跳包
    public static final int SEND_COMMAND_BSET_VALUE = 5;// 设置名和pin
    public static final int SEND_COMMAND_DEVICEINFO_VALUE = 6;// 设备信息
    public static final int SEND_COMMAND_BARCODE_VALUE = 7;// 扫描二维码
    public static final int SEND_COMMAND_DEBUG_VALUE = 9;// 调试连通

    public static final int SEND_COMMAND_OPENLED_VALUE = 10;// 开启补光灯
    public static final int SEND_COMMAND_CLOSELED_VALUE = 11;// 关闭补光灯

    public static final int SEND_COMMAND_OPENSED_VALUE = 12;// 开启识别灯
    public static final int SEND_COMMAND_CLOSESED_VALUE = 13;// 关闭识别灯

    public static final int SEND_COMMAND_CLEARDEVICE_VALUE = 14;// 清除设备

    /**
     * When true, receiveDataPhoto also writes each fetched image to a timestamped .jpg in an
     * images folder on external storage.
     */
    private Boolean SAVE_PIC = false;

    private String savePath = "";
    /**
     * Open only while a photo is being saved; receiveDataPhoto closes and clears it at the end,
     * and the IOException path in receiveData closes it too.
     */
    private DataOutputStream fileOut = null;
    /**
     * The pending reply timer; startTimeOutThread replaces it, and a reply, a boot banner or a
     * read error closes and clears it.
     */
    private TimeOutThread timeOutThreadBase;
    /**
     * 前一次命令
     */
    private String previousCommand;
    /**
     * Besides the echo of previousCommand, receiveData watches for these byte sequences: either
     * case of AT+AB is reported as code 600, the config line as code 602.
     */
    private String systemInfo1 = "AT+AB";
    private String systemInfo2 = "at+ab";
    private String systemInfoEnd = "config HostEvents = false\n";

    // 命令回复
    public static final String RESPONSE_OK = "OK";
    public static final String RESPONSE_CRCE = "CRCE";
    public static final String RESPONSE_BARCODE_ERROR = "0";

    private static final String RECEIVE_COMMAND_TIME = "TIME"; // 拍照返回时间

    private BluetoothDataProcess(Context context, BluetoothHandler btHandler) {
        super(context, btHandler);
    }

    public static BluetoothDataProcess getInstance(Context context,
                                                   BluetoothHandler btHandler) {
        // The first call builds the instance; later calls keep its state (previousCommand, timer,
        // SAVE_PIC) and only replace context and handler.
        if (uniqueInstance == null) {
            uniqueInstance = new BluetoothDataProcess(context, btHandler);
        } else {
            // 更换新的上下文
            uniqueInstance.context = context;
            // 更换Handler
            uniqueInstance.btHandler = btHandler;
        }
        return uniqueInstance;
    }

    /**
     * 释放资源
     */
    public static void clearInstance() {
        // Only drops the reference, so the next getInstance builds a new object with default field
        // values.
        uniqueInstance = null;
    }


    @Override
    protected void receiveData(InputStream inputStream) {

        int read = 0;
        byte[] data = null;
        byte[] titlel = null;
        int index = 0;

        // Built once per call; the later match checks compare titlel to these arrays by identity,
        // so they must not be rebuilt while a match is in progress.
        byte[] systemInfoByte1 = systemInfo1.getBytes();
        byte[] systemInfoByte2 = systemInfo2.getBytes();
        byte[] systemInfoEndByte = systemInfoEnd.getBytes();

        try {
            while (true) {
                if ((read = inputStream.read()) != -1) {

                    sendMsg("接收到字节：" + Integer.toHexString(read & 0xFF));

                    // Rebuilt for every byte so a command sent while this loop runs is seen at the
                    // next header start; a match already in progress keeps its old titlel.
                    byte[] previousCommandByte = previousCommand != null ? previousCommand.getBytes() : new byte[0];

                    if (index == 0) {
                        // previousCommand is checked first, so a command starting with 'A', 'a' or
                        // 'c' would be matched as the command and not as a system string.
                        if (previousCommandByte.length > 0 && (byte) read == previousCommandByte[index]) {
                            data = new byte[previousCommandByte.length];
                            titlel = previousCommandByte;
                            data[index] = (byte) read;
                            ++index;
                        } else if ((byte) read == systemInfoByte1[index]) {
                            data = new byte[systemInfoByte1.length];
                            titlel = systemInfoByte1;
                            data[index] = (byte) read;
                            ++index;
                        } else if ((byte) read == systemInfoByte2[index]) {

                            data = new byte[systemInfoByte2.length];
                            titlel = systemInfoByte2;
                            data[index] = (byte) read;
                            ++index;
                        } else if ((byte) read == systemInfoEndByte[index]) {

                            data = new byte[systemInfoEndByte.length];
                            titlel = systemInfoEndByte;
                            data[index] = (byte) read;
                            ++index;
                        } else {
                            // Bytes outside any header are discarded.
                            continue;
                        }

                    } else {

                        // Only the array picked at index 0 is followed; the other candidates are
                        // not tried alongside it.
                        if ((byte) read == titlel[index]) {
                            data[index] = (byte) read;
                            ++index;
                        } else {
                            index = 0;
                            data = null;
                            continue;
                        }
                    }

                    // A full header has arrived; equals on arrays compares identity, which works
                    // because titlel was set to one of these exact arrays.
                    if (index == titlel.length) {

                        if (titlel.equals(systemInfoByte1) || titlel.equals(systemInfoByte2)) {
                            // 关闭定时
                            if (timeOutThreadBase != null) {
                                // A boot banner stops the pending timer before code 600 is
                                // reported.
                                timeOutThreadBase.setTimeOut(20000);
                                timeOutThreadBase.close();
                                timeOutThreadBase = null;
                            }
                            sendMsg("系统还没有启动完", 600);
                        } else if (titlel.equals(systemInfoEndByte)) {
                            sendMsg("系统启动完毕", 602);
                        } else {

                            // Within this call the echoed command is followed by a 4-byte length
                            // and its payload; receiveDataLength reads both from the same stream
                            // before byte matching resumes.
                            receiveDataLength(inputStream, previousCommand);
                        }
                        // Reset so the next byte starts a new header match.
                        index = 0;
                        data = null;
                        titlel = null;
                    }
                }
                // read is -1 only at end of stream, which ends the loop.
                if (read == -1) {
                    break;
                }
            }
        } catch (IOException e) {
            // A read or send failure marks the link down, shuts down the client, reports code 500,
            // then releases the stream, any open photo file and the timer; the method then
            // returns.
            e.printStackTrace();

            connectSuccess = false;
            shutdownClient();
            sendMsg("链接异常", 500);

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (fileOut != null) {
                try {
                    fileOut.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }

            // 除超时
            if (timeOutThreadBase != null) {
                timeOutThreadBase.close();
                timeOutThreadBase = null;
            }
        } catch (NullPointerException e) {
            // A null pointer only prints its stack trace and ends the loop, without the cleanup
            // above, so connectSuccess is left as it was.
            e.printStackTrace();
        }
    }

    /**
     * 接收长数据
     *
     * @param inputStream
     * @param command
     * @throws IOException
     */
    private void receiveDataLength(InputStream inputStream, String command) throws IOException {
        // Collects exactly four length bytes even when a read returns fewer: each pass asks only
        // for the bytes still missing, so two bytes and then two more come from requests for 4 and
        // then 2. The length is decoded little-endian; GETP goes to receiveDataPhoto and every
        // other command to receiveDataDetail.
        int lengthRead = 0;
        byte[] headerByte = new byte[4];
        byte[] headerLengthByte = null;
        do {
            lengthRead = inputStream.read(headerByte, 0, 4 - (headerLengthByte == null ? 0 : headerLengthByte.length));
            if (lengthRead > 0) {
                byte[] buffTemp = new byte[lengthRead];
                for (int i = 0; i < lengthRead; i++) {
                    buffTemp[i] = headerByte[i];
                }
                headerLengthByte = addByteArray(headerLengthByte, buffTemp);
            }
        } while (headerLengthByte.length < 4 && lengthRead != -1);

        // 获取长度
        Integer byteLength = byte2int(headerLengthByte);

        // The branch follows the command passed in from previousCommand, not any bytes in the
        // payload.
        if (SEND_COMMAND_PHOTO_GET.equals(command)) {
            // 拍照取回
            receiveDataPhoto(inputStream, byteLength);
        } else {
            // 其他数据
            receiveDataDetail(inputStream, command, byteLength);
        }
    }


    /**
     * 接收除拍照外详细信息
     */
    private void receiveDataDetail(InputStream inputStream, String command, int length) throws IOException {
        // Reads a reply payload of the given length and sends it as one message; the code comes
        // from the command and is 0 for a command not listed here.
        int lengthRead = 0;
        int lengthReadSum = 0;
        int sendWhat = 0; // 接收消息类型

        if ("TKPH".equals(command)) { // 拍照
            sendWhat = 1;
        } else if ("LST2".equals(command) || "LST1".equals(command) || "LST0".equals(command)) { // 取回照片
            sendWhat = 2;
        } else if ("HTBT".equals(command)) { // 心跳包
            sendWhat = 4;
        } else if ("BSET".equals(command)) { // 设置名和Pin
            sendWhat = 5;
        } else if ("INFO".equals(command)) { // 设备信息
            sendWhat = 6;
        } else if ("BARC".equals(command)) { // 扫描二维码
            sendWhat = 7;
        } else if ("ECHO".equals(command)) { // 调试连通
            sendWhat = 9;
        }

        // 已接收的数据
        byte[] results = null;
        // The buffer matches the payload size but is capped at 8192 bytes; for a length of 0 it is
        // empty, read returns 0, the loop ends after one pass and no message is sent.
        byte[] headerByte = new byte[Math.max(0, Math.min(length, 8192))];

        do {
            lengthRead = inputStream.read(headerByte);
            if (lengthRead > 0) {
                lengthReadSum += lengthRead;
                byte[] buffTemp = new byte[lengthRead];
                for (int i = 0; i < lengthRead; i++) {
                    buffTemp[i] = headerByte[i];
                }
                results = addByteArray(results, buffTemp);
                // The message is sent once the collected bytes reach the length, and the loop
                // stops there.
                if (results.length >= length) {
                    if (sendWhat == 2) {
                        // 特殊处理取回照片的回复：首字节为数量
                        String em = "";
                        // For LST replies the first byte is a signed count: bytes 03 'a' 'b' give
                        // "3|ab", a lone 03 gives "3|" because cutOutByte returns null, and a byte
                        // of 0x80 or more is negative and sent alone, so FF gives "-1".
                        int num = results[0];
                        if (num >= 0) {
                            em = Integer.toString(num) + "|";
                            byte[] data = cutOutByte(results, 1, results.length);
                            if (data != null) {
                                em += new String(data);
                            }
                        } else {
                            em = Integer.toString(num);
                        }
                        sendMsg(em, sendWhat);
                        break;
                    } else {
                        // Other replies are decoded with the platform default charset.
                        String em = new String(results);
                        sendMsg(em, sendWhat);
                        break;
                    }
                }
            } else if (lengthRead == 0) {
                // A zero-length read is only reported, and the loop keeps reading.
                sendMsg("read == 0");
            }
        } while (lengthReadSum < length && lengthRead != -1);


        // 关闭定时
        if (timeOutThreadBase != null) {
            // A reply stops the pending timer, whether it was complete or cut short by end of
            // stream.
            timeOutThreadBase.close();
            timeOutThreadBase = null;
        }
    }


    /**
     * 接收拍照取回的数据
     *
     * @param inputStream
     * @param photoLength
     * @throws IOException
     */
    private void receiveDataPhoto(InputStream inputStream, int photoLength) throws IOException {


        // Handles a GETP reply by its length: 0 sends a null payload with code 3; 5, 4 and 1 are
        // failure replies whose bytes are read and logged before code 30, 31 or 32 is sent; any
        // other length is read as image data.
        byte[] data = null;
        if (photoLength == 0) {
            sendMsg(data, 3);
        } else if (photoLength == 5) {
            // 返回 error
            int read = 0;
            byte[] buf = new byte[5];//接收到的字节
            // A single read, so fewer than five bytes may arrive, and only the bytes received are
            // logged.
            read = inputStream.read(buf);
            for (int i = 0; i < read; i++) {
                sendMsg("接收到字节(error)：" + Integer.toHexString(buf[i] & 0xFF));
            }
            data = "error".getBytes();
            sendMsg(data, SEND_COMMAND_PHOTO_GET_VALUE_ERROR);
        } else if (photoLength == 4) {
            // 返回 CRCE
            int read = 0;
            byte[] buf = new byte[4];//接收到的字节
            read = inputStream.read(buf);
            for (int i = 0; i < read; i++) {
                sendMsg("接收到字节(CRCE)：" + Integer.toHexString(buf[i] & 0xFF));
            }
            data = "CRCE".getBytes();
            sendMsg(data, SEND_COMMAND_PHOTO_GET_VALUE_CRCE);

        } else if (photoLength == 1) {
            // 返回 SXTERROR
            int read = 0;
            byte[] buf = new byte[1];//接收到的字节
            read = inputStream.read(buf);
            for (int i = 0; i < read; i++) {
                sendMsg("接收到字节(SXTERROR)：" + Integer.toHexString(buf[i] & 0xFF));
            }
            data = "SXTERROR".getBytes();
            sendMsg(data, SEND_COMMAND_PHOTO_GET_VALUE_SXTERROR);

            // Even after the one-byte failure, the device is sent the ZWb acknowledgement.
            sendData("ZWb");
        } else {
            // This local savePath hides the field of the same name and feeds only the final log
            // message.
            int picLen = photoLength;
            String savePath = "";

            long starttime = new Date().getTime();
            sendMsg("接收图片长度：" + picLen);
            // Reads up to 8192 bytes per pass, and the whole image is also gathered in memory in
            // data.
            int lenRead = 8192;
            byte[] buf = new byte[lenRead];//接收到的字节
            int passedlen = 0;
            sendMsg("开始接收文件,请稍后。。。");

            if (SAVE_PIC) {
                Date date = new Date();
                // mkdir creates only the last folder level; the file name is the current time in
                // milliseconds.
                String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "images" + "/";
                File folder = new File(path);
                if (!folder.exists()) {
                    folder.mkdir();
                }
                savePath = path + date.getTime() + ".jpg";
                fileOut = new DataOutputStream(new BufferedOutputStream(new BufferedOutputStream(new FileOutputStream(savePath))));
            }

            data = null;//接收到的数据

            while (true) {

                int read = 0;
                if (inputStream != null) {
                    read = inputStream.read(buf);

                    if (read > 0) {
                        byte[] bufTemp = new byte[read];
                        for (int i = 0; i < read; i++) {
                            bufTemp[i] = buf[i];
                        }
                        data = addByteArray(data, bufTemp);
                    }
                }
                // passedlen counts raw read results, so a -1 is added just before the check below
                // throws; that IOException reaches receiveData, which handles it as a lost link.
                passedlen += read;
                sendMsg("收到文件 " + read + " 字节, 共 " + passedlen + " 字节");

                if (read == 0) {
                    sendMsg("read == 000000000");
                }
                if (read == -1) {
                    throw new IOException("stream closed");
                }

                if (fileOut != null)
                    fileOut.write(buf, 0, read);
                // The transfer is done once at least picLen bytes are counted, and a final ZWb
                // acknowledgement is sent.
                if (passedlen >= picLen) {
                    sendData("ZWb");
                    long endtime = new Date().getTime();
                    sendMsg("文件共接收了：" + passedlen + "用时：" + (endtime - starttime) / 1000);
                    break;
                } else {
                    // 每收到2048字节回复一次
                    if (passedlen % 2048 == 0) {
                        sendData("ZWb");
                    }
                }
            }

            sendMsg("接收完成，文件存为" + savePath);

            // The gathered bytes go to the handler as code 3 whether or not they were also saved
            // to a file.
            sendMsg(data, SEND_COMMAND_PHOTO_GET_VALUE);
        }


        // 关闭定时
        if (timeOutThreadBase != null) {
            // Every branch ends by stopping the timer and closing the photo file, so the next
            // fetch starts with fileOut null.
            timeOutThreadBase.close();
            timeOutThreadBase = null;
        }

        if (fileOut != null) {
            try {
                fileOut.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            fileOut = null;
        }
    }


    // ********************************数据交互
    /**
     * 拍照
     *
     * @param timeParam
     * @param fromNowParam
     * @param countParam
     * @param intervalParam 间隔
     * @param qualityParam  质量
     * @param exposureAbsoluteParam
     */
    public void sendPhotograph(int timeParam, int fromNowParam, byte countParam,
                               int intervalParam, byte qualityParam, int exposureAbsoluteParam) {

        // Set before sending so receiveData can match the device's echo of TKPH.
        this.previousCommand = SEND_COMMAND_PHOTO;

        // The photo parameters go to the handler through setSendParamBean before the frame is
        // sent.
        SendParamBean sendParamBean = new SendParamBean();
        sendParamBean.setPhotoTime(timeParam);
        sendParamBean.setPhotoFromNow(fromNowParam);
        sendParamBean.setPhotoCount(countParam);
        sendParamBean.setPhotoInterval(intervalParam);
        btHandler.setSendParamBean(sendParamBean);

        byte[] commandByte = SEND_COMMAND_PHOTO.getBytes();
        byte[] timeByte = intToByteArray(timeParam);
        // A cast to short keeps only the low 16 bits, so 70000 becomes 4464.
        byte[] fromNowByte = DataTypeChangeHelper.shortToByteArray((short) fromNowParam);
        byte[] count = new byte[1];
        count[0] = 0;
        byte[] countByte = new byte[1];
        countByte[0] = countParam;
        byte[] intervalByte = DataTypeChangeHelper.shortToByteArray((short) intervalParam);
        byte[] qualityByte = new byte[1];
        qualityByte[0] = qualityParam;
        byte[] cropTopByte = DataTypeChangeHelper.shortToByteArray((short) 0);
        byte[] cropLeftByte = DataTypeChangeHelper.shortToByteArray((short) 0);
        byte[] cropBottomByte = DataTypeChangeHelper.shortToByteArray((short) 0);
        byte[] cropRightByte = DataTypeChangeHelper.shortToByteArray((short) 0);
        byte[] exposureAbsoluteByte = DataTypeChangeHelper.shortToByteArray((short) exposureAbsoluteParam);
        // The frame is 25 bytes: TKPH, time as 4 big-endian bytes, fromNow in 2, a zero byte,
        // count, interval in 2, quality, four zero crop values of 2 bytes each, and exposure in 2.
        byte[] zwbByte = addByteArray(commandByte, timeByte);
        zwbByte = addByteArray(zwbByte, fromNowByte);
        zwbByte = addByteArray(zwbByte, count);
        zwbByte = addByteArray(zwbByte, countByte);
        zwbByte = addByteArray(zwbByte, intervalByte);
        zwbByte = addByteArray(zwbByte, qualityByte);
        zwbByte = addByteArray(zwbByte, cropTopByte);
        zwbByte = addByteArray(zwbByte, cropLeftByte);
        zwbByte = addByteArray(zwbByte, cropBottomByte);
        zwbByte = addByteArray(zwbByte, cropRightByte);
        zwbByte = addByteArray(zwbByte, exposureAbsoluteByte);
        // 开启定时
        startTimeOutThread(30000);
        sendData(zwbByte);
    }

    public void sendPhotograph(int timeParam, int fromNowParam,
                               byte countParam, int intervalParam, int exposureAbsoluteParam) {
        // Same as the full method with quality fixed at 85.
        sendPhotograph(timeParam, fromNowParam, countParam, intervalParam, (byte) 85, exposureAbsoluteParam);
    }

    /**
     * 取回照片
     *
     * @param fileName 文件名
     */
    public void sendGetPhoto(String fileName) {

        this.previousCommand = SEND_COMMAND_PHOTO_GET;

        SendParamBean sendParamBean = new SendParamBean();
        sendParamBean.setPicName(fileName);
        btHandler.setSendParamBean(sendParamBean);

        byte[] commandByte = SEND_COMMAND_PHOTO_GET.getBytes();
        // The path ends in ';' and is followed by a 2-byte 2048, so file name a.jpg gives
        // GETP/mnt/f/untr/a.jpg; and then those two bytes.
        byte[] fileNameByte = ("/mnt/f/untr/" + fileName + ";").getBytes();
        byte[] lengthByte = DataTypeChangeHelper.shortToByteArray((short) 2048);
        byte[] zwbByte = addByteArray(commandByte, fileNameByte);
        zwbByte = addByteArray(zwbByte, lengthByte);
        // 开启定时
        startTimeOutThread(30000);
        sendData(zwbByte);
    }

    /**
     * 取回照片
     */
    public void sendGetPhotoSucceed() {

        // The LST2, LST1 and LST0 senders differ only in the code they send; each allows 30 s for
        // a reply, which receiveDataDetail reports as code 2.
        this.previousCommand = SEND_COMMAND_PHOTO_SUCCEED;

        // 开启定时
        startTimeOutThread(30000);
        sendData(SEND_COMMAND_PHOTO_SUCCEED);
    }

    public void sendGetPhotoFailure() {

        this.previousCommand = SEND_COMMAND_PHOTO_FAILURE;

        // 开启定时
        startTimeOutThread(30000);
        sendData(SEND_COMMAND_PHOTO_FAILURE);
    }

    /**
     * 不取回照片
     */
    public void sendGetPhotoNot() {

        this.previousCommand = SEND_COMMAND_PHOTO_NO;

        // 开启定时
        startTimeOutThread(30000);
        sendData(SEND_COMMAND_PHOTO_NO);
    }

    /**
     * 发送心跳包
     */
    public void sendHeartbeat() {

        // The heartbeat allows 10 s; without a reply, TimeOutThread shuts down the client and
        // reports code 601.
        this.previousCommand = SEND_COMMAND_HEARTBEAT;

        // 开启定时
        startTimeOutThread(10000);
        sendData(SEND_COMMAND_HEARTBEAT);
    }

    /**
     * 获取设备信息
     */
    public void sendDeviceInfo() {

        this.previousCommand = SEND_COMMAND_DEVICEINFO;

        // 开启定时
        startTimeOutThread(30000);
        sendData(SEND_COMMAND_DEVICEINFO);
    }

    /**
     * 获取二维码
     */
    public void sendGetBarCode() {

        // The barcode scan allows 60 s, the longest timer here.
        this.previousCommand = SEND_COMMAND_BARCODE;

        // 开启定时
        startTimeOutThread(60000);

        sendData(SEND_COMMAND_BARCODE);
    }

    /**
     * 调试连通
     *
     * @param debugStr
     */
    public void sendDebug(String debugStr) {

        this.previousCommand = SEND_COMMAND_DEBUG;

        SendParamBean sendParamBean = new SendParamBean();
        sendParamBean.setDebugStr(debugStr);
        btHandler.setSendParamBean(sendParamBean);

        startTimeOutThread(5000);
        // The debug text follows ECHO directly, with no separator or length field.
        sendData(SEND_COMMAND_DEBUG + debugStr);
    }

    /**
     * 设置名字和pin
     *
     * @param name
     * @param pin
     */
    public void sendSetNamePin(String name, String pin) {

        this.previousCommand = SEND_COMMAND_BSET;

        SendParamBean sendParamBean = new SendParamBean();
        sendParamBean.setBtName(name);
        sendParamBean.setBtPin(pin);
        btHandler.setSendParamBean(sendParamBean);

        startTimeOutThread(30000);
        // Name and pin each end in ';', so name cam1 and pin 1234 give BSET cam1;1234;.
        sendData(SEND_COMMAND_BSET + name + ";" + pin + ";");
    }

    /**
     * 打开补光灯
     */
    public void sendOpenLed() {
        // The light and clear commands neither set previousCommand nor start a timer, so any reply
        // is matched against the command sent before them.
        sendData(SEND_COMMAND_OPENLED);
    }

    /**
     * 关闭识别灯
     */
    public void sendCloseSed() {
        sendData(SEND_COMMAND_CLOSESED);
    }

    /**
     * 打开识别灯
     */
    public void sendOpenSed() {
        sendData(SEND_COMMAND_OPENSED);
    }
    // ********************************数据交互

    /**
     * 关闭补光灯
     */
    public void sendCloseLed() {
        sendData(SEND_COMMAND_CLOSELED);
    }

    /**
     * 清除设备
     */
    public void sendClearDevice() {
        sendData(SEND_COMMAND_CLEARDEVICE);
    }

    /**
     * 截取字节
     *
     * @param raw
     * @param start 起始
     * @param end   结束
     * @return
     */
    private byte[] cutOutByte(byte[] raw, int start, int end) {

        byte[] newByte = null;
        // Returns null for empty input, end 0 or start not before end; otherwise it copies
        // raw[start] through raw[end - 1].
        if (raw.length == 0 || end == 0 || start >= end) {
            return null;
        }
        newByte = new byte[end - start];
        for (int i = 0; i < end - start; i++) {
            newByte[i] = raw[start + i];
        }
        return newByte;
    }

    /**
     * byte to int（小端）
     *
     * @param res
     * @return
     */
    private static int byte2int(byte[] res) {

        // Little-endian, with res[0] the lowest byte: 10 27 00 00 gives 0x2710 = 10000. res[3] is
        // added as res[3] * 2^24, so a top byte of 0x80 or more gives a negative int.
        int targets = (res[2] & 0xff) << 16
                | ((res[1] & 0xff) << 8) | res[0] & 0xff;
        targets += (res[3] & 0xff) * 65536 * 256;
        return targets;
    }

    /**
     * int to byte[]（大端）
     *
     * @param value
     * @return
     */
    public static byte[] intToByteArray(int value) {
        // Big-endian, most significant byte first: 10000 gives 00 00 27 10.
        byte[] src = new byte[4];
        int offset = 24;
        for (int i = 0; i <= src.length - 1; i++) {
            src[i] = (byte) (value >> offset);
            offset -= 8;

        }
        return src;
    }

    /**
     * 合并数组
     *
     * @param beforeByte
     * @param afterByte
     * @return 合成后数组
     */
    public static byte[] addByteArray(byte[] beforeByte, byte[] afterByte) {

        // A null on either side counts as empty, so the result is always a new array, of length 0
        // when both are null.
        if (beforeByte == null) {
            beforeByte = new byte[0];
        }
        if (afterByte == null) {
            afterByte = new byte[0];
        }
        byte[] _byte = new byte[beforeByte.length + afterByte.length];
        System.arraycopy(beforeByte, 0, _byte, 0,
                beforeByte.length);
        System.arraycopy(afterByte, 0, _byte,
                beforeByte.length, afterByte.length);
        return _byte;
    }

    /**
     * 开启超时线程
     *
     * @param timeout
     */
    private void startTimeOutThread(int timeout) {
        // Any current timer is told to stop before a new one starts, so only the newest timer
        // keeps counting.
        if (timeOutThreadBase == null) {
            timeOutThreadBase = new TimeOutThread(timeout);
            timeOutThreadBase.start();
        } else {
            timeOutThreadBase.close();
            // 开启线程
            timeOutThreadBase = new TimeOutThread(timeout);
            timeOutThreadBase.start();
        }
    }

    /**
     * 头是否正确
     *
     * @param header
     */
    private boolean isHeaderRight(String header) {

        // True only for ten command codes: TKPH, the three LST codes, HTBT, BSET, INFO, BARC, ECHO
        // and GETP.
        if ("TKPH".equals(header)) {
            return true;
        }
        if ("LST2".equals(header)) {
            return true;
        }
        if ("LST1".equals(header)) {
            return true;
        }
        if ("LST0".equals(header)) {
            return true;
        }
        if ("HTBT".equals(header)) {
            return true;
        }
        if ("BSET".equals(header)) {
            return true;
        }
        if ("INFO".equals(header)) {
            return true;
        }
        if ("BARC".equals(header)) {
            return true;
        }
        if ("ECHO".equals(header)) {
            return true;
        }
        if ("GETP".equals(header)) {
            return true;
        }


        return false;
    }

    public Boolean getSAVE_PIC() {
        return SAVE_PIC;
    }

    public void setSAVE_PIC(Boolean sAVE_PIC) {
        SAVE_PIC = sAVE_PIC;
    }

    /**
     * 创建文件夹
     */
    private void createPath() {
        // Stores the folder path returned by ToolsUtil.createFile for images, plus a trailing
        // slash, in the savePath field.
        String path = ToolsUtil.createFile("images");
        this.savePath = path + "/";
    }

    public String getPreviousCommand() {
        return previousCommand;
    }

    public void setPreviousCommand(String previousCommand) {
        this.previousCommand = previousCommand;
    }

    /**
     * Counts from when run starts and checks once a second; when the limit passes it shuts down
     * the client and reports code 601, up to about one second after the limit.
     */
    private class TimeOutThread extends Thread {

        private int timeOut;

        /**
         * volatile so a close() from the receive or send thread is seen by this loop; close only
         * clears the flag, so the loop still finishes its current sleep and check before it exits.
         */
        private volatile boolean flag = true;

        public TimeOutThread(int timeOut) {
            this.timeOut = timeOut;
        }

        @Override
        public void run() {

            sendMsg("开启超时线程");
            Long starttime = System.currentTimeMillis();
            while (flag) {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    // An interrupt does not stop the thread; the trace is printed and polling goes
                    // on.
                    e.printStackTrace();
                }
                Long endtime = System.currentTimeMillis();
                if (endtime - starttime > timeOut) {
                    // 超时

                    shutdownClient();
                    sendMsg("超时啦！！！！！！！！！", 601);
                    break;
                }
            }
            sendMsg("超时线程关闭");
        }

        public void setTimeOut(int timeOut) {
            this.timeOut = timeOut;
        }

        public void close() {
            this.flag = false;
        }


    }

}
