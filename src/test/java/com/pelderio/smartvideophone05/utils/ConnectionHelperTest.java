/*
 * Exercises the ConnectionHelper singleton: connecting, writing to and closing sockets, looking up
 * string resources, querying and closing a SQLite database, and turning Bluetooth SCO on and off
 * through the AudioManager. The instance and its context are shared across tests, so each test
 * begins by clearing the context.
 */
package com.pelderio.smartvideophone05.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;

import com.pelderio.smartvideophone05.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

@RunWith(RobolectricTestRunner.class)
public class ConnectionHelperTest {
    private final ConnectionHelper helper = ConnectionHelper.getInstance();
    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void clearContext() {
        // A context set by an earlier test would otherwise change getStringResource and the SCO
        // calls.
        helper.setContext(null);
    }

    /**
     * The port was free a moment ago and now has no listener, so connecting to it is refused.
     */
    private static int closedPort() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            return server.getLocalPort();
        }
    }

    private static String read(Socket peer, int count) throws Exception {
        InputStream in = peer.getInputStream();
        byte[] data = in.readNBytes(count);
        return new String(data, "UTF-8");
    }

    @Test
    public void connectGivesSocketOrNullOnClosedPort() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // The arguments are host, port, connect timeout and read timeout; the 1500 ms read
            // timeout is checked on the socket.
            Socket timed = helper.connectWithTimeout("127.0.0.1", server.getLocalPort(), 2000, 1500);
            assertNotNull(timed);
            assertEquals(1500, timed.getSoTimeout());
            Socket plain = helper.connectSocket("127.0.0.1", server.getLocalPort(), 2000);
            assertNotNull(plain);
            assertTrue(plain.isConnected());
            helper.closeSocket(timed);
            helper.closeSocketWithLog(plain);
            assertTrue(timed.isClosed() && plain.isClosed());
        }
        // On a refused connection, or an invalid port such as -1, both connect methods return null
        // instead of throwing.
        int port = closedPort();
        assertNull(helper.connectWithTimeout("127.0.0.1", port, 2000, 1500));
        assertNull(helper.connectSocket("127.0.0.1", port, 2000));
        assertNull(helper.connectWithTimeout("127.0.0.1", -1, 2000, 1500));
    }

    @Test
    public void writesReachThePeerAndNullGivesFalse() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 5, InetAddress.getLoopbackAddress());
             Socket socket = helper.connectSocket("127.0.0.1", server.getLocalPort(), 2000);
             Socket peer = server.accept()) {
            assertTrue(helper.writeBytes(socket, "bytes".getBytes("UTF-8")));
            assertEquals("bytes", read(peer, 5));
            assertTrue(helper.writeString(socket, "text"));
            assertEquals("text", read(peer, 4));
            // A null socket or null data gives false without writing.
            assertFalse(helper.writeBytes(socket, null));
            assertFalse(helper.writeBytes(null, new byte[1]));
            assertFalse(helper.writeString(socket, null));
            assertFalse(helper.writeString(null, "x"));
            peer.close();
            // A closed peer is not seen on the first write because data is buffered, so the loop
            // writes every 20 ms, up to 50 times, until a write returns false.
            boolean sent = true;
            for (int i = 0; i < 50 && sent; i++) {
                Thread.sleep(20);
                sent = helper.writeString(socket, "text");
            }
            assertFalse("a write to a closed peer fails", sent);
        }
    }

    @Test
    public void getStringResourceNeedsContext() {
        // Without a context the result is the text "null", not a null reference.
        assertEquals("null", helper.getStringResource(R.string.app_name));
        helper.setContext(context);
        assertEquals(context.getString(R.string.app_name), helper.getStringResource(R.string.app_name));
    }

    @Test
    public void queryByComNameGivesRowsNewestFirst() {
        // A null database gives null.
        assertNull(helper.queryByComName(null, "A"));
        // An in-memory database with the table and columns that the query reads.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE PeldeRioSmartVideo (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " ComName TEXT, PartName TEXT, DevName TEXT, DevType TEXT)");
        // The rows get _id 1, 2 and 3. ComName "A" matches ids 1 and 3, which come back newest
        // first: p3 (id 3), then p1.
        String[][] rows = {{"A", "p1"}, {"B", "p2"}, {"A", "p3"}};
        for (String[] row : rows) {
            ContentValues values = new ContentValues();
            values.put("ComName", row[0]);
            values.put("PartName", row[1]);
            values.put("DevName", "dev");
            values.put("DevType", "cam");
            db.insert("PeldeRioSmartVideo", null, values);
        }
        try (Cursor cursor = helper.queryByComName(db, "A")) {
            assertEquals(2, cursor.getCount());
            cursor.moveToFirst();
            assertEquals("p3", cursor.getString(cursor.getColumnIndexOrThrow("PartName")));
            assertEquals(3, cursor.getInt(0));
            cursor.moveToNext();
            assertEquals("p1", cursor.getString(cursor.getColumnIndexOrThrow("PartName")));
        }
        helper.closeDatabase(db);
        assertFalse(db.isOpen());
    }

    @Test
    public void bluetoothScoFollowsOnlyWhenBluetoothIsOnWithContext() {
        AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Nothing happens without a context; with one, it still needs an enabled Bluetooth
        // adapter.
        helper.enableBluetoothSco();
        assertFalse(audio.isBluetoothScoOn());

        helper.setContext(context);
        helper.enableBluetoothSco();
        assertFalse("Bluetooth is off", audio.isBluetoothScoOn());

        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        audio.setMode(AudioManager.MODE_IN_CALL);
        helper.enableBluetoothSco();
        // With both, SCO turns on and the audio mode goes from in-call back to normal.
        assertTrue(audio.isBluetoothScoOn());
        assertEquals(AudioManager.MODE_NORMAL, audio.getMode());

        helper.setContext(null);
        // disableBluetoothSco also needs the context; without it SCO stays on.
        helper.disableBluetoothSco();
        assertTrue(audio.isBluetoothScoOn());
        helper.setContext(context);
        helper.disableBluetoothSco();
        assertFalse(audio.isBluetoothScoOn());
    }
}
