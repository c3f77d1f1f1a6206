/*
 * Plays the server for the real activity. Before each test it binds a loopback socket on the
 * configured port and starts MainActivity; the test then accepts the app's connection, checks its
 * login frame, and writes replies or reads the frames the app sends. After each test it destroys
 * the activity, waits until no messaging threads remain and closes the server, so the next test
 * starts from zero threads.
 */
package com.pelderio.smartvideophone05;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.pelderio.smartvideophone05.utils.HK_Message_Tool;
import com.pelderio.smartvideophone05.utils.SocketSender;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final String login = RuntimeEnvironment.getApplication().getString(R.string.login_text);
    private ServerSocket server;
    private ActivityController<MainActivity> controller;

    @Before
    public void startServerAndApp() throws Exception {
        server = new ServerSocket();
        // Lets every test rebind the same fixed port while sockets from the earlier test may still
        // be closing.
        server.setReuseAddress(true);
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(),
                Integer.parseInt(RuntimeEnvironment.getApplication().getString(R.string.server_port))));
        // accept gives up after 10 s with a SocketTimeoutException, failing the test instead of
        // hanging.
        server.setSoTimeout(10000);
        controller = Robolectric.buildActivity(MainActivity.class).setup();
    }

    @After
    public void stopAll() throws Exception {
        controller.destroy();
        waitForThreads(0);
        server.close();
    }

    /** Counts threads that run the app's keep-alive or receive loop. */
    private static int appThreads() {
        int count = 0;
        for (StackTraceElement[] stack : Thread.getAllStackTraces().values()) {
            for (StackTraceElement frame : stack) {
                // A thread counts once, at its first frame from a class in a ".threads." package
                // inside a run method; the break keeps several such frames from counting it twice.
                if (frame.getClassName().contains(".threads.") && frame.getMethodName().equals("run")) {
                    count++;
                    break;
                }
            }
        }
        return count;
    }

    private static void waitForThreads(int count) throws InterruptedException {
        // Polls up to 50 times, 100 ms apart, about 5 s in all, then asserts, so a count that is
        // never reached fails.
        for (int i = 0; i < 50 && appThreads() != count; i++) {
            Thread.sleep(100);
        }
        assertEquals(count, appThreads());
    }

    private static byte[] readFrame(DataInputStream in) throws Exception {
        byte[] head = new byte[6];
        in.readFully(head);
        // The body length is little-endian in header bytes 4 and 5, masked to avoid sign
        // extension: bytes 0x2C, 0x01 give 300, so the frame holds 306 bytes.
        byte[] frame = Arrays.copyOf(head, 6 + ((head[4] & 0xff) | (head[5] & 0xff) << 8));
        in.readFully(frame, 6, frame.length - 6);
        return frame;
    }

    /** Accepts the app's connection and checks that it logs in first. */
    private Socket acceptLogin() throws Exception {
        Socket socket = server.accept();
        // The login frame, and any later frame the tests read, must arrive within 12 s.
        socket.setSoTimeout(12000);
        assertArrayEquals(SocketSender.getInstance().buildPacket((byte) 11, login),
                readFrame(new DataInputStream(socket.getInputStream())));
        return socket;
    }

    private static void writeReply(Socket socket, int type, int index, String body) throws Exception {
        byte[] data = body.getBytes("GB2312");
        OutputStream out = socket.getOutputStream();
        // The reply header is seven bytes: the type, the index in the low byte of a four-byte
        // little-endian field, then a two-byte little-endian body length. "开始视频" is 8 GB2312
        // bytes, giving 8, 0.
        out.write(new byte[]{(byte) type, (byte) index, 0, 0, 0, (byte) data.length, (byte) (data.length >> 8)});
        out.write(data);
        out.flush();
    }

    private String screenAfter(String expected) throws InterruptedException {
        TextView screen = controller.get().findViewById(R.id.msg_text);
        // Idles the main looper so posted handler messages run and append. After about 5 s it
        // returns the text anyway, so the assertion shows what did arrive.
        for (int i = 0; i < 50 && !screen.getText().toString().contains(expected); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        return screen.getText().toString();
    }

    @Test
    public void logsInAndShowsEachPacketOnItsCallbacksLine() throws Exception {
        try (Socket socket = acceptLogin()) {
            // Types 21, 23 and 77 should reach the start-video, stop-audio and other-message
            // callbacks; the empty body of the second reply shows as null.
            writeReply(socket, 21, 1, "开始视频");
            writeReply(socket, 23, 2, "");
            writeReply(socket, 77, 3, "other");
            assertEquals("mParaStartVideo type:21 index:1 body:开始视频\n"
                    + "mParaStopAudio type:23 index:2 body:null\n"
                    + "mParaOtherMsgInfo type:77 index:3 body:other\n",
                    screenAfter("mParaOtherMsgInfo"));
        }
    }

    @Test
    public void sentPackagesReachTheServer() throws Exception {
        try (Socket socket = acceptLogin()) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            // The type-and-text overload must send the same bytes as buildPacket, and the
            // byte-array overload must forward a built frame unchanged.
            assertTrue(HK_Message_Tool.mSendMsgPkg((byte) 30, "<xml>定位</xml>"));
            assertArrayEquals(SocketSender.getInstance().buildPacket((byte) 30, "<xml>定位</xml>"), readFrame(in));
            byte[] raw = SocketSender.getInstance().buildPacket((byte) 26, "custom");
            assertTrue(HK_Message_Tool.mSendMsgPkg(raw));
            assertArrayEquals(raw, readFrame(in));
        }
    }

    @Test
    public void reconnectsAfterDropAndRestartsAfterDestroy() throws Exception {
        // Dropping the first connection must make the app connect and log in again.
        acceptLogin().close();
        try (Socket again = acceptLogin()) {
            // Two app threads, the keep-alive and the receive loop, run while connected.
            assertEquals(2, appThreads());
            controller.destroy();
            waitForThreads(0);
            // A read returning -1 shows that the app closed its end on destroy.
            assertEquals(-1, again.getInputStream().read());
        }
        // A new activity started after destroy must start messaging again and log in.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        acceptLogin().close();
    }

    @Test
    public void keepAliveSendsLoginTextAsTypeNine() throws Exception {
        // The frame after login is the keep-alive, type 9 carrying the login text, and it must
        // come within the 12 s read timeout.
        try (Socket socket = acceptLogin()) {
            assertArrayEquals(SocketSender.getInstance().buildPacket((byte) 9, login),
                    readFrame(new DataInputStream(socket.getInputStream())));
        }
    }
}
