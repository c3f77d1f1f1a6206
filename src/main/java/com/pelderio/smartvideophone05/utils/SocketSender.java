/*
 * Frames command packets with a fixed six-byte header and writes them, or raw bytes, to one socket
 * held in a static field shared by every caller. Another component installs the connection with
 * setSocket. sendPacket, sendBytes and closeSocket read it through getSocket, and they return
 * false or do nothing while it is null. setSocket(null) and closeSocket both close the current
 * socket and clear it. The remaining methods convert numbers to and from little-endian bytes and
 * read the leading bytes of a received frame.
 */
package com.pelderio.smartvideophone05.utils;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.Socket;

/**
 * Socket发送工具
 */
public class SocketSender {

    /**
     * Static, so every instance and caller shares one connection; setting a new non-null socket
     * does not close the previous one.
     */
    public static Socket socket = null;
    public static SocketSender instance = null;

    /**
     * Lazily creates the instance under the class lock.
     */
    public synchronized static SocketSender getInstance() {
        if (instance == null) {
            instance = new SocketSender();
        }
        return instance;
    }

    /**
     * 文本帧 封装
     *
     * @param commNo 命令吗
     * @param text   文本数据
     * @return 以字节数组返回
     */
    public byte[] buildPacket(byte commNo, String text) {

        // The header is 0x40, the command byte, 0x01, 0x00 and the body length as two
        // little-endian bytes, followed by the GB2312 body: text "AB" gives 40 cmd 01 00 02 00 41
        // 42, eight bytes in all.
        byte[] packet;
        boolean haveText = (text != null) && (!text.equals(""));
        if (haveText) {
            byte[] byteText = null;
            try {
                byteText = text.getBytes("GB2312");
                int length = byteText.length;
                packet = new byte[6 + length];
                packet[0] = 0x40;
                packet[1] = commNo;
                packet[2] = 0x01;
                packet[3] = 0x00;
                byte[] lenArr = shortToBytes((short) length);
                packet[4] = lenArr[0];
                packet[5] = lenArr[1];
                for (int i = 0; i < length; ++i) {
                    packet[6 + i] = byteText[i];
                }
                return packet;
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        } else {
            // Null or empty text yields just the six-byte header with length 0.
            packet = new byte[6];
            packet[0] = 0x40;
            packet[1] = commNo;
            packet[2] = 0x01;
            packet[3] = 0x00;
            byte[] lenArr = shortToBytes((short) 0);
            packet[4] = lenArr[0];
            packet[5] = lenArr[1];
            return packet;
        }
        // Reached only when GB2312 encoding is unavailable.
        return null;
    }

    /**
     * 发送一个数据包
     *
     * @param commNo 命令号
     * @param text   文本数据
     */
    public boolean sendPacket(byte commNo, String text) {
        byte[] msgBytes = buildPacket(commNo, text);
        if (msgBytes != null) {
            // The log decodes the whole frame, header bytes included, with the platform default
            // charset.
            LogUtil.getInstance().logInfo("mSendMsgData", new String(msgBytes, 0, msgBytes.length));
        }
        // Uses the shared static socket; with none installed, nothing is sent and false is
        // returned.
        Socket socket = getSocket();
        if (socket == null) {
            return false;
        }
        try {
            // A new wrapper is made on each call and left open, because closing it would close the
            // socket.
            DataOutputStream os = new DataOutputStream(socket.getOutputStream());
            os.write(msgBytes);
            os.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * 发送一个数据包
     *
     * @param msgBytes 字节流数据
     */
    public boolean sendBytes(byte[] msgBytes) {
        if (msgBytes != null) {
            LogUtil.getInstance().logInfo("mSendMsgData", new String(msgBytes, 0, msgBytes.length));
        }
        // Sends caller-built bytes unchanged over the shared socket, with the same null-socket and
        // I/O-failure results as sendPacket.
        Socket socket = getSocket();
        if (socket == null) {
            return false;
        }
        try {
            DataOutputStream os = new DataOutputStream(socket.getOutputStream());
            os.write(msgBytes);
            os.flush();
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    public void closeSocket() {
        Socket socket = getSocket();
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Cleared even if close failed, so later sends return false until setSocket installs a new
        // socket.
        SocketSender.socket = null;
    }

    public static void setSocket(Socket socket) {
        if (socket != null) {
            SocketSender.socket = socket;
        } else {
            // Passing null closes whatever socket was installed before clearing the field.
            if (SocketSender.socket != null) {
                try {
                    SocketSender.socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            SocketSender.socket = null;
        }
    }

    public static Socket getSocket() {
        return socket;
    }

    /**
     * Little-endian, the inverse of shortToBytes.
     */
    public short bytesToShort(byte[] dataBytes) {
        short sum = 0;
        sum |= (dataBytes[0] & 0xff);
        sum |= ((dataBytes[1] & 0xff) << 8);
        return sum;
    }

    /**
     * 获取字节数组的长度字段
     *
     * @param dataBytes 字节数组
     * @return 长度
     */
    public short getDataLength(byte[] dataBytes) {
        // Reads the length from offsets 5 and 6, low byte first, so the array needs at least seven
        // bytes.
        byte[] convertArray = new byte[2];
        convertArray[0] = dataBytes[5];
        convertArray[1] = dataBytes[6];
        return bytesToShort(convertArray);
    }

    public byte[] shortToBytes(short sNum) {
        short temp = sNum;
        byte[] convertArray = new byte[2];
        for (int i = 0; i < convertArray.length; ++i) {
            convertArray[i] = (byte) (temp & 0xff);
            temp = (short) (temp >> 8);
        }
        return convertArray;
    }

    public byte[] intToBytes(int intNum) {
        int temp = intNum;
        byte[] convertArray = new byte[4];
        for (int i = 0; i < convertArray.length; ++i) {
            convertArray[i] = (byte) (temp & 0xff);
            temp = temp >> 8;
        }
        return convertArray;
    }

    public int bytesToInt(byte[] dataBytes) {
        int sum = 0;
        sum |= dataBytes[0] & 0xff;
        sum |= ((dataBytes[1] & 0xff) << 8);
        sum |= ((dataBytes[2] & 0xff) << 16);
        sum |= ((dataBytes[3] & 0xff) << 24);
        return sum;
    }

    /**
     * Masks to the unsigned value: 0x40 gives 64, and a byte of 0xF0 gives 240 rather than -16.
     */
    public int getFirstByte(byte[] tempBytes) {
        return tempBytes[0] & 0xff;
    }

    /**
     * 读取4个字节的整型值，读取的字节在头部协议字节后面的4个字节
     *
     * @param tempBytes
     *            接收到的字节
     * @return 整型值
     */
    public int readIntAfterHeader(byte[] tempBytes) {
        // Copies bytes 1 to 4, skipping the first byte, and decodes them little-endian, so the
        // input needs at least five bytes.
        byte[] temp = new byte[4];
        for (int i = 0; i < temp.length; i++) {
            temp[i] = tempBytes[i + 1];
        }
        return bytesToInt(temp);
    }
}
