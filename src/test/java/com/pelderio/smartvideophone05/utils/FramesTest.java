/*
 * Checks the byte layouts shared by SocketSender and ConnectionHelper: the outgoing frame header,
 * the incoming header fields, the '#'-ended message format, the little-endian number codecs and
 * GB2312 string decoding.
 */
package com.pelderio.smartvideophone05.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.Charset;

@RunWith(RobolectricTestRunner.class)
public class FramesTest {
    private static final Charset GB2312 = Charset.forName("GB2312");

    @Test
    public void buildPacketWritesHeaderLittleEndianByteLengthAndText() {
        String text = "登录abc"; // 2 Chinese characters are 4 GB2312 bytes
        byte[] packet = SocketSender.getInstance().buildPacket((byte) 11, text);
        byte[] body = text.getBytes(GB2312);
        // 4 + 3 = 7 body bytes make a 13-byte packet; the header holds 0x40, the type, 0x01, 0x00
        // and the length 7, 0.
        assertEquals(6 + 7, packet.length);
        assertArrayEquals(new byte[]{0x40, 11, 0x01, 0x00, 7, 0}, java.util.Arrays.copyOf(packet, 6));
        assertArrayEquals(body, java.util.Arrays.copyOfRange(packet, 6, packet.length));

        // 300 is 0x012C, stored low byte first: 0x2C, then 0x01.
        byte[] longPacket = SocketSender.getInstance().buildPacket((byte) 9, "x".repeat(300));
        assertEquals(0x2C, longPacket[4]);
        assertEquals(0x01, longPacket[5]);

        // Null and empty text both give a bare header with length 0.
        assertArrayEquals(new byte[]{0x40, 9, 0x01, 0x00, 0, 0}, SocketSender.getInstance().buildPacket((byte) 9, null));
        assertArrayEquals(new byte[]{0x40, 9, 0x01, 0x00, 0, 0}, SocketSender.getInstance().buildPacket((byte) 9, ""));
    }

    @Test
    public void incomingHeaderGivesTypeIndexAndLength() {
        // In the incoming header, byte 0 is the type, read unsigned so 200 stays 200. Bytes 1 to 4
        // are a little-endian int, and bytes 5 and 6 hold the little-endian body length, here 300.
        byte[] head = {(byte) 200, 0x04, 0x03, 0x02, 0x01, 0x2C, 0x01};
        SocketSender sender = SocketSender.getInstance();
        assertEquals(200, sender.getFirstByte(head));
        assertEquals(0x01020304, sender.readIntAfterHeader(head));
        assertEquals(300, sender.getDataLength(head));
        assertEquals(300, ConnectionHelper.getInstance().getDataLength(head));
    }

    @Test
    public void buildMessageEndsEachOfFourFieldsWithHash() {
        ConnectionHelper helper = ConnectionHelper.getInstance();
        byte[] msg = helper.buildMessage("V01", "1", (byte) 5, "视频");
        // Each of the four fields ends with '#'. The type goes in as a raw byte, and null text
        // becomes empty.
        byte[] expected = ("V01#1#" + (char) 5 + "#视频#").getBytes(GB2312);
        assertArrayEquals(expected, msg);
        assertArrayEquals(new byte[]{'#', '#', 7, '#', '#'}, helper.buildMessage(null, "", (byte) 7, null));
    }

    @Test
    public void numberCodecsAreLittleEndianAndRoundTrip() {
        ConnectionHelper helper = ConnectionHelper.getInstance();
        assertArrayEquals(new byte[]{0x04, 0x03, 0x02, 0x01}, helper.intToBytes(0x01020304));
        assertArrayEquals(helper.intToBytes(-5), helper.encodeInt(-5));
        assertEquals(-5, helper.parseInt(helper.intToBytes(-5)));
        assertArrayEquals(new byte[]{0x2C, 0x01}, helper.shortToBytes((short) 300));
        assertEquals(-2, helper.parseShort(helper.encodeShort((short) -2)));
        // The high byte 0x80 sets the sign bit, so the result is the negative short 0x8001.
        assertEquals((short) 0x8001, helper.bytesToShort(new byte[]{0x01, (byte) 0x80}));
        assertArrayEquals(new byte[]{8, 7, 6, 5, 4, 3, 2, 1}, helper.longToBytes(0x0102030405060708L));
        SocketSender sender = SocketSender.getInstance();
        assertEquals(0x01020304, sender.bytesToInt(sender.intToBytes(0x01020304)));
    }

    @Test
    public void decodeStringDefaultsToGb2312AndNeedsEnoughBytes() {
        ConnectionHelper helper = ConnectionHelper.getInstance();
        // "视频ab" is 6 GB2312 bytes. decodeString reads only the first count bytes and uses GB2312
        // when the charset is null. It gives "" for a count of 0, and null when the count exceeds
        // the array, as 7 does here.
        byte[] bytes = "视频ab".getBytes(GB2312);
        assertEquals("视频", helper.decodeString(bytes, 4, null));
        assertEquals("视", helper.decodeString(bytes, 2, "GB2312"));
        assertEquals("ab", helper.decodeString("ab".getBytes(GB2312), 2, "UTF-8"));
        assertEquals("", helper.decodeString(bytes, 0, null));
        assertNull(helper.decodeString(bytes, 7, null));
    }
}
