package com.selledor.bluetooth.domuscope;

import android.content.Context;
import android.content.IntentFilter;
import android.os.Looper;

import com.selledor.bluetooth.BtCallBackBean;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.zip.CRC32;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The reader protocol's picture transfer as the test job uses it: the GETP frame DomuscopeCommand sends
 * (payload + big-endian CRC32), its replay after a CRCE reply, and the blocks DomuscopeReceive parses
 * ("CMD" + little-endian int32 length + payload) into BtDomuscopeCallBackImpl's picture callback. The
 * process is the app's own, with only its socket write replaced.
 */
@RunWith(RobolectricTestRunner.class)
public class DomuscopeTest {

    private Reader reader;
    private WiredProcess process;
    private Hooks hooks;

    @Before
    public void setUp() {
        reader = new Reader();
        hooks = new Hooks();
        process = new WiredProcess(RuntimeEnvironment.getApplication(), hooks, reader);
    }

    @After
    public void tearDown() {
        process.disconnect();
    }

    /**
     * CountDownTestingService: GETP names the picture; a CRCE reply replays the same frame; the picture
     * then comes in 2048-byte blocks, each sent only after the app's "ZWb" acknowledgement.
     */
    @Test
    public void pictureArrivesInAcknowledgedBlocks() {
        byte[] getp = frame(concat(("GETP/mnt/f/untr/20160305143000_9FS1234;").getBytes(),
                ByteBuffer.allocate(2).putShort((short) 2048).array()));
        process.getCommand().sendGetPhoto("20160305143000_9FS1234");
        assertArrayEquals(getp, process.lastSent());

        reader.reply("GETP", "CRCE".getBytes());
        process.getReceive().decodeData(reader);
        assertArrayEquals(getp, process.lastSent());

        byte[] picture = new byte[5000];
        for (int i = 0; i < picture.length; i++) {
            picture[i] = (byte) (i * 7);
        }
        reader.sendPicture(picture);
        int before = process.sent.size();
        process.getReceive().decodeData(reader);

        assertEquals(3, process.sent.size() - before);
        for (byte[] ack : process.sent.subList(before, process.sent.size())) {
            assertArrayEquals(frame("ZWb".getBytes()), ack);
        }
        assertEquals("[picture 5000]", hooks.calls.toString());
        assertArrayEquals(picture, hooks.picture);
    }

    /** The reader's link ends right after a reply's command: the read ends quietly. */
    @Test
    public void linkEndingAfterAReplysCommandEndsTheRead() {
        process.getCommand().sendHeartbeat();
        reader.write("HTBT".getBytes());
        process.getReceive().decodeData(reader);
        assertEquals("[]", hooks.calls.toString());
    }

    /** A read thread that close() ended fails on its next read: the link opened since stays up. */
    @Test
    public void endedReadThreadLeavesTheNewLinkUp() throws Exception {
        process.endedReadThreadFails();
        assertTrue(process.getConnectionSuccess());
    }

    /** A process that reports through broadcasts: the receiver registered for them gets the picture. */
    @Test
    public void broadcastResultsReachTheirReceiver() {
        Context app = RuntimeEnvironment.getApplication();
        process.disconnect();
        process = new WiredProcess(app, new BluetoothDomuscopeBroadcast(app), reader);
        app.registerReceiver(new BtDomuscopeBroadcastReceiver(process, hooks),
                new IntentFilter(BluetoothDomuscopeBroadcast.ACTION));
        process.getCommand().sendGetPhoto("20160305143000_9FS1234");
        reader.sendPicture(new byte[100]);
        process.getReceive().decodeData(reader);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[picture 100]", hooks.calls.toString());
    }

    /** Phone to reader: payload, then its CRC32 as four big-endian bytes. */
    private static byte[] frame(byte[] payload) {
        CRC32 crc = new CRC32();
        crc.update(payload);
        return concat(payload, ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] all = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, all, a.length, b.length);
        return all;
    }

    /** The app's process with the socket write captured; the link counts as up. */
    private static class WiredProcess extends BluetoothDomuscopeProcess {
        final List<byte[]> sent = new ArrayList<byte[]>();
        private final Reader reader;

        WiredProcess(Context context, IBtDomuscopeCallBack callBack, Reader reader) {
            super(context, callBack);
            this.reader = reader;
            isConnectionSuccess = true;
        }

        @Override
        public void sendData(byte[] byteData) {
            sent.add(byteData);
            reader.heard(byteData);
        }

        void disconnect() {
            isConnectionSuccess = false;
            closeTimeOutThread();
        }

        void endedReadThreadFails() throws InterruptedException {
            Thread ended = new ReadThread() {
                @Override
                public void run() {
                    receiveData(new InputStream() {
                        @Override
                        public int read() throws IOException {
                            throw new IOException("Pipe closed");
                        }
                    });
                }
            };
            ended.start();
            ended.join();
        }

        byte[] lastSent() {
            return sent.get(sent.size() - 1);
        }
    }

    /** The reader's side of the link: what it has written so far, read until it has nothing more. */
    private static class Reader extends InputStream {
        private byte[] pending = new byte[0];
        private int position;
        private byte[] picture;
        private int pictureSent;

        void reply(String command, byte[] payload) {
            write(concat(command.getBytes(), concat(length(payload.length), payload)));
        }

        /** Header and first block; each acknowledgement releases the next block. */
        void sendPicture(byte[] picture) {
            this.picture = picture;
            pictureSent = 0;
            write(concat("GETP".getBytes(), length(picture.length)));
            nextBlock();
        }

        void heard(byte[] frame) {
            if (picture != null && Arrays.equals(frame("ZWb".getBytes()), frame)) {
                nextBlock();
            }
        }

        private void nextBlock() {
            int end = Math.min(pictureSent + 2048, picture.length);
            write(Arrays.copyOfRange(picture, pictureSent, end));
            pictureSent = end;
        }

        private static byte[] length(int length) {
            return ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(length).array();
        }

        private void write(byte[] bytes) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            out.write(pending, position, pending.length - position);
            out.write(bytes, 0, bytes.length);
            pending = out.toByteArray();
            position = 0;
        }

        @Override
        public int read() {
            return position < pending.length ? pending[position++] & 0xFF : -1;
        }

        @Override
        public int read(byte[] b, int off, int len) {
            if (position >= pending.length) {
                return -1;
            }
            int n = Math.min(len, pending.length - position);
            System.arraycopy(pending, position, b, off, n);
            position += n;
            return n;
        }
    }

    /** The app's callback base, noting which reply hooks ran. */
    private static class Hooks extends BtDomuscopeCallBackImpl {
        final List<String> calls = new ArrayList<String>();
        byte[] picture;

        @Override
        protected void getPhotoResponse(BtCallBackBean bean) {
            picture = bean.getResponseByte();
            calls.add("picture " + picture.length);
            super.getPhotoResponse(bean);
        }

        @Override
        protected void getPhotoNullResponse(BtCallBackBean bean) {
            calls.add("no picture");
            super.getPhotoNullResponse(bean);
        }
    }
}
