/*
 * Builds command frames for a Bluetooth device and sends them through a BluetoothDomuscopeProcess.
 * Each send method logs, stamps startTime, may start a timeout on the process, sets the command
 * name fields and passes the payload to sendData. sendData appends a 4-byte CRC32 and, when asked,
 * remembers the frame as previousCommandByte and, unless the command is a heartbeat, as
 * historyCommandByte. It then writes the frame only if the process reports a live connection, and
 * otherwise closes the timeout. reSendCommand replays historyCommandByte; file upload announces a
 * file with sendXpos and then sends blocks read from it with sendXupb.
 */
package com.selledor.bluetooth.domuscope;

import android.os.Environment;

import com.selledor.bluetooth.BtUtil;
import com.selledor.bluetooth.NumberProcessUtil;

import java.io.File;
import java.io.IOException;

public class DomuscopeCommand implements IDomuscopeCommand {
    /**
     * Name of the last recorded command, or one set from outside. sendData compares it with "HTBT"
     * whenever recording is on, so each recording caller sets it before calling sendData.
     */
    private String previousCommand = null;
    /**
     * Full frame, CRC included, of the last command sent with recording on.
     */
    private byte[] previousCommandByte;

    /**
     * Last non-heartbeat command name and frame. reSendCommand copies these back into the
     * previous* fields and resends the frame.
     */
    private String historyCommand = null;
    private byte[] historyCommandByte;

    private BluetoothDomuscopeProcess process;

    /**
     * Cleared by commands that wait for a device reply; in this class only setCommandFinish sets
     * it back to true.
     */
    private boolean isCommandFinish = true;

    /**
     * Time in ms of the latest send, returned by getStartTime.
     */
    private long startTime;

    /**
     * Upload source file, set only by sendXpos(location, fileName). sendXpos(location) and
     * sendXupb(lastPosition) dereference it, so one of those must follow a call that set it.
     */
    private File file;
    /**
     * Upload block size in bytes, used for XPOS frames and file reads; separate from the 2048 that
     * sendGetPhoto sends.
     */
    private short blockLen = 900;

    public DomuscopeCommand(BluetoothDomuscopeProcess process) {
        this.process = process;
    }

    @Override
    public void sendHeartbeat() {
        process.printLog("sendHeartbeat");
        startTime = System.currentTimeMillis();
        // Heartbeats get a 10 s timeout and leave isCommandFinish and historyCommand untouched,
        // and sendData skips historyCommandByte for "HTBT".
        process.startTimeOutThread(10000);
        previousCommand = "HTBT";
        sendData("HTBT", true);
    }

    @Override
    public void sendGetBarCode() {
        process.printLog("sendGetBarCode");
        startTime = System.currentTimeMillis();
        // Barcode reads get a 60 s timeout, longer than the 30 s used by photo and info commands.
        process.startTimeOutThread(60000);
        isCommandFinish = false;
        previousCommand = "BARC";
        historyCommand = "BARC";
        sendData("BARC", true);
    }

    @Override
    public void sendPhotographSperm(int time, int second, byte countNum, int interval) {
        // 精液分析拍照设置 默认参数：质量：20 曝光：1900
        sendPhotograph(time, second, countNum, interval, (byte)20, 1900);
    }

    @Override
    public void sendPhotographOther(int time, int second, byte countNum, int interval) {
        // 精液分析外 拍照设置 默认参数：质量：85 曝光：0
        sendPhotograph(time, second, countNum, interval, (byte)85, 0);
    }

    @Override
    public void sendPhotograph(int time) {
        // 拍照默认参数：质量：85 曝光：0
        sendPhotograph(time, 0, (byte)1, 0, (byte)85, 0);
    }

    @Override
    public void sendPhotograph(int time, int second, byte countNum, int interval, byte quality,
            int exposureAbsolute) {
        process.printLog("sendPhotograph");
        startTime = System.currentTimeMillis();

        byte[] commandByte = "TKPH".getBytes();
        byte[] timeByte = NumberProcessUtil.int2byte(time);
        // second, interval and exposureAbsolute are cast to short, which keeps the low 16 bits, so
        // 40000 becomes -25536.
        byte[] secondFromNow = NumberProcessUtil.short2Byte((short)second);

        byte[] sendNowsBytes = {0};
        byte[] count = {countNum};
        byte[] intervalTime = NumberProcessUtil.short2Byte((short)interval);
        byte[] qualityByte = {quality};
        byte[] width = NumberProcessUtil.short2Byte((short)0);
        byte[] height = NumberProcessUtil.short2Byte((short)0);
        byte[] zoomWidth = NumberProcessUtil.short2Byte((short)0);
        byte[] zoomHeight = NumberProcessUtil.short2Byte((short)0);
        byte[] exposureAbsoluteByte = NumberProcessUtil.short2Byte((short)exposureAbsolute);

        // Field order: "TKPH", time, delay seconds, a zero send-now byte, count, interval,
        // quality, zero width, height, zoom width and zoom height, then exposure. sendData then
        // adds the CRC.
        byte[] sendByte = NumberProcessUtil.copyByteArray(commandByte, timeByte);
        sendByte = NumberProcessUtil.copyByteArray(sendByte, secondFromNow);
        sendByte = NumberProcessUtil.copyByteArray(sendByte, sendNowsBytes);
        sendByte = NumberProcessUtil.copyByteArray(sendByte, count);
        sendByte = NumberProcessUtil.copyByteArray(sendByte, intervalTime);
        sendByte = NumberProcessUtil.copyByteArray(sendByte, qualityByte);
        sendByte = NumberProcessUtil.copyByteArray(sendByte, width);
        sendByte = NumberProcessUtil.copyByteArray(sendByte, height);
        sendByte = NumberProcessUtil.copyByteArray(sendByte, zoomWidth);
        sendByte = NumberProcessUtil.copyByteArray(sendByte, zoomHeight);
        sendByte = NumberProcessUtil.copyByteArray(sendByte, exposureAbsoluteByte);

        // The timeout starts only once the frame is built, right before sending.
        process.startTimeOutThread(30000);
        isCommandFinish = false;
        previousCommand = "TKPH";
        historyCommand = "TKPH";
        sendData(sendByte, true);
    }

    @Override
    public void sendGetPhoto(String photo) {
        process.printLog("sendGetPhoto");
        startTime = System.currentTimeMillis();
        byte[] command = "GETP".getBytes();
        // The device path prefix is fixed: photo "a.jpg" gives "GETP/mnt/f/untr/a.jpg;", followed
        // by a block length of 2048.
        byte[] param = ("/mnt/f/untr/" + photo + ";").getBytes();
        byte[] blockLen = NumberProcessUtil.short2Byte((short)2048);
        byte[] sendByte = NumberProcessUtil.copyByteArray(command, param);
        sendByte = NumberProcessUtil.copyByteArray(sendByte, blockLen);
        process.startTimeOutThread(30000);
        isCommandFinish = false;
        previousCommand = "GETP";
        historyCommand = "GETP";
        sendData(sendByte, true);
    }


    /**
     * The three LST methods differ only in the code they send (LST2, LST1, LST0); each records it
     * and waits 30 s.
     */
    @Override
    public void sendGetPhotoSucceed() {
        process.printLog("sendGetPhotoSucceed");
        startTime = System.currentTimeMillis();
        isCommandFinish = false;
        previousCommand = "LST2";
        historyCommand = "LST2";
        process.startTimeOutThread(30000);
        sendData("LST2", true);
    }

    @Override
    public void sendGetPhotoFailure() {
        process.printLog("sendGetPhotoFailure");
        startTime = System.currentTimeMillis();
        isCommandFinish = false;
        previousCommand = "LST1";
        historyCommand = "LST1";
        process.startTimeOutThread(30000);
        sendData("LST1", true);
    }

    @Override
    public void sendGetPhotoNot() {
        process.printLog("sendGetPhotoNot");
        startTime = System.currentTimeMillis();
        isCommandFinish = false;
        previousCommand = "LST0";
        historyCommand = "LST0";
        process.startTimeOutThread(30000);
        sendData("LST0", true);
    }

    @Override
    public void sendDeviceInfo() {
        process.printLog("sendDeviceInfo");
        startTime = System.currentTimeMillis();
        isCommandFinish = false;
        previousCommand = "INFO";
        historyCommand = "INFO";
        process.startTimeOutThread(30000);
        sendData("INFO", true);
    }

    @Override
    public void sendDebug(String debugContent) {
        process.printLog("sendDebug");
        startTime = System.currentTimeMillis();
        isCommandFinish = false;
        previousCommand = "ECHO";
        historyCommand = "ECHO";
        // The echo waits only 5 s. The debug text follows "ECHO" in the frame, but previousCommand
        // holds just "ECHO".
        process.startTimeOutThread(5000);
        sendData("ECHO" + debugContent, true);
    }

    @Override
    public void sendSetNamePin(String name, String pin) {
        process.printLog("sendSetNamePin");
        startTime = System.currentTimeMillis();
        isCommandFinish = false;
        previousCommand = "BSET";
        historyCommand = "BSET";
        process.startTimeOutThread(30000);
        // Each value ends with ';', so name "dev" and pin "1234" give "BSETdev;1234;".
        sendData("BSET" + name + ";" + pin + ";" , true);
    }

    /**
     * This and the commands below send with recording off and start no timeout, so reSendCommand
     * never replays them and isCommandFinish keeps its value.
     */
    @Override
    public void sendOpenLed() {
        process.printLog("sendOpenLed");
        startTime = System.currentTimeMillis();
        sendData("LED1", false);
    }

    @Override
    public void sendCloseLed() {
        process.printLog("sendCloseLed");
        startTime = System.currentTimeMillis();
        sendData("LED0", false);
    }

    @Override
    public void sendOpenSed() {
        process.printLog("sendOpenSed");
        startTime = System.currentTimeMillis();
        sendData("SED1", false);
    }

    @Override
    public void sendCloseSed() {
        process.printLog("sendCloseSed");
        startTime = System.currentTimeMillis();
        sendData("SED0", false);
    }

    @Override
    public void sendClearDevice() {
        process.printLog("sendClearDevice");
        startTime = System.currentTimeMillis();
        sendData("DEL0", false);
    }

    @Override
    public void sendRestart() {
        process.printLog("sendRestart");
        startTime = System.currentTimeMillis();
        sendData("XXXR", false);
    }

    @Override
    public void sendVersionInfo() {
        process.printLog("sendVersionInfo");
        startTime = System.currentTimeMillis();
        sendData("XXXV", false);
    }

    @Override
    public void sendXpos(int location) {
        // Uses the file chosen by an earlier sendXpos(location, fileName); the (int) cast wraps
        // for files of 2^31 bytes or more.
        sendXpos(location, blockLen, (int)file.length());
    }

    @Override
    public void sendXpos(int location, String fileName) {
        String savePath = Environment.getExternalStorageDirectory().getAbsolutePath()
                + File.separator + "/";
        // The file is looked up by name under the external storage root.
        file = new File(savePath + fileName);
        sendXpos(location, blockLen, (int)file.length());
    }

    @Override
    public void sendXpos(int location, short blockLen, int totalLen) {
        process.printLog("sendXpos");
        startTime = System.currentTimeMillis();
        // Frame is "XPOS" + position + block length + total length, each through int2byte, so the
        // short block size is widened. A 2000-byte file at position 0 gives XPOS, 0, 900, 2000.
        byte[] command = "XPOS".getBytes();
        byte[] locationByte = NumberProcessUtil.int2byte(location);
        byte[] blockLenByte = NumberProcessUtil.int2byte(blockLen);
        byte[] totalLenByte = NumberProcessUtil.int2byte(totalLen);
        byte[] sendByte = NumberProcessUtil.copyByteArray(command, locationByte);
        sendByte = NumberProcessUtil.copyByteArray(sendByte, blockLenByte);
        sendByte = NumberProcessUtil.copyByteArray(sendByte, totalLenByte);
        sendData(sendByte, false);
    }

    @Override
    public byte[] sendXupb(int lastPosition) {
        byte[] response = null;
        if (lastPosition < file.length()) {
            try {
                response = BtUtil.getFileByte(file, lastPosition, blockLen);
                if (response.length < 16) {
                    byte[] newByte = new byte[16];
                    for (int i = 0; i < newByte.length; i++) {
                        if (i < response.length) {
                            newByte[i] = response[i];
                        } else {
                            newByte[i] = 0;
                        }
                    }
                }
                sendXupb(response);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return response;
    }

    @Override
    public void sendXupb(byte[] data) {
        process.printLog("sendXupb");
        startTime = System.currentTimeMillis();
        byte[] command = "XUPB".getBytes();
        // The data goes straight after "XUPB", and sendData then appends the CRC.
        byte[] sendByte = NumberProcessUtil.copyByteArray(command, data);
        sendData(sendByte, false);
    }

    @Override
    public void sendXdup() {
        process.printLog("sendXdup");
        startTime = System.currentTimeMillis();
        sendData("XDUP", false);
    }

    @Override
    public void sendXinf() {
        process.printLog("sendXinf");
        startTime = System.currentTimeMillis();
        sendData("XINF", false);
    }

    @Override
    public void sendXmd5() {
        process.printLog("sendXmd5");
        startTime = System.currentTimeMillis();
        sendData("XMD5", false);
    }

    @Override
    public void reSendCommand() {
        process.printLog("reSendCommand");
        if (null == historyCommandByte) {
            process.printLog("historyCommandByte is null");
        } else {
            startTime = System.currentTimeMillis();
            process.startTimeOutThread(60000);
            previousCommand = historyCommand;
            previousCommandByte = historyCommandByte;
            sendData(previousCommandByte, false, false);
        }
    }

    /**
     *  String类型的命令，文本命令后拼接CRC32校验
     */
    @Override
    public void sendData(String data, boolean isRecordCommand) {
        byte[] bytes = data.getBytes();
        long crc32 = BtUtil.getCrc32(bytes);
        byte[] crc32Byte = NumberProcessUtil.long2Byte(crc32);
        byte[] crc32Byte1 = new byte[4];
        // Copies bytes from index 4 onward of long2Byte's result into 4 bytes, so an 8-byte result
        // keeps its last four. A CRC32 value fits in 32 bits.
        for (int i = 4; i <  crc32Byte.length; i++) {
            crc32Byte1[i-4] = crc32Byte[i];
        }
        bytes = NumberProcessUtil.copyByteArray(bytes, crc32Byte1);
        if (isRecordCommand) {
            // 记录上一次命令
            previousCommandByte = bytes;
        }
        // 心跳包命令不记录
        if (isRecordCommand && !previousCommand.equals("HTBT")) {
            // 记录历史纪录 用于上报失败后用
            historyCommandByte = bytes;
        }
        // When disconnected the frame is dropped and the pending timeout is closed, but the
        // recorded fields above have already been updated.
        if (isConnectionSuccess()) {     // 连接成功
            process.sendData(bytes);
        } else {
            process.closeTimeOutThread();
        }
    }

    /**
     *  二进制数组命令
     *  默认添加CRC32校验
     */
    @Override
    public void sendData(byte[] data, boolean isRecordCommand) {
        // Same CRC and recording steps as the String version, applied to raw bytes.
        long crc32 = BtUtil.getCrc32(data);
        byte[] crc32Byte = NumberProcessUtil.long2Byte(crc32);
        byte[] crc32Byte1 = new byte[4];
        for (int i = 4; i <  crc32Byte.length; i++) {
            crc32Byte1[i-4] = crc32Byte[i];
        }
        byte[] newData = NumberProcessUtil.copyByteArray(data, crc32Byte1);
        if (isRecordCommand) {
            // 记录上一次命令
            previousCommandByte = newData;
        }
        // 心跳包命令不记录
        if (isRecordCommand && !previousCommand.equals("HTBT")) {
            // 记录历史纪录 用于上报失败后用
            historyCommandByte = newData;
        }
        if (isConnectionSuccess()) {     // 连接成功
            process.sendData(newData);
        } else {
            process.closeTimeOutThread();
        }
    }

    /**
     * 二进制数组命令
     */
    public void sendData(byte[] data, boolean isAttachCry32, boolean isRecordCommand) {
        // With the CRC flag set, this defers to the two-argument version, which may also update
        // historyCommandByte. Otherwise the bytes go out unchanged and only previousCommandByte
        // can be recorded.
        if (isAttachCry32) {
            sendData(data, isRecordCommand);
        } else {
            if (isRecordCommand) {
                previousCommandByte = data;
            }
            if (isConnectionSuccess()) {     // 连接成功
                process.sendData(data);
            } else {
                process.closeTimeOutThread();
            }
        }

    }

    @Override
    public String getPreviousCommand() {
        return previousCommand;
    }

    @Override
    public byte[] getPreviousCommandByte() {
        return previousCommandByte;
    }

    @Override
    public void setPreviousCommand(String preCommand) {
        this.previousCommand = preCommand;
    }

    @Override
    public void setPreviousCommandByte(byte[] previousCommandByte) {
        this.previousCommandByte = previousCommandByte;
    }

    @Override
    public File getFile() {
        return this.file;
    }

    @Override
    public long getStartTime() {
        return startTime;
    }

    public boolean isConnectionSuccess() {
        boolean success;
        // The result mirrors process.getConnectionSuccess(); a disconnect also logs a message
        // before returning false.
        if (process.getConnectionSuccess()) {
            success = true;
        } else {
            success = false;
            process.printLog("连接已经断开不能发送数据！");
        }
        return success;
    }

    @Override
    public boolean isCommandFinish() {
        return isCommandFinish;
    }

    @Override
    public void setCommandFinish(boolean commandFinish) {
        // The only place in this class that can set isCommandFinish back to true after a send
        // clears it.
        isCommandFinish = commandFinish;
    }
}
