/*
 * Lazily created shared helper that opens, writes to and closes TCP sockets, assembles
 * '#'-separated GB2312 messages, converts numbers to and from little-endian byte arrays, decodes
 * text, queries a local SQLite table and switches Bluetooth SCO audio. Callers get the one
 * instance through getInstance and must call setContext before getStringResource,
 * enableBluetoothSco or disableBluetoothSco, since those read the shared context. The socket
 * methods keep no state: a socket returned by connectSocket or connectWithTimeout is passed to
 * writeBytes or writeString and then to closeSocket or closeSocketWithLog, and the caller owns it
 * throughout.
 */
package com.pelderio.smartvideophone05.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.AudioManager;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * APP 关于socket连接的工具<br/>
 * 功能：<br/>
 *     1、可以连接并发送消息<br/>
 *     2、消息数据封装<br/>
 */
public class ConnectionHelper {

    /**
     * Single shared instance, created on the first getInstance call.
     */
    private static ConnectionHelper instance = null;

    /**
     * Synchronized so that two threads calling at once cannot each create an instance.
     */
    public synchronized static ConnectionHelper getInstance() {
        if (instance == null) {
            instance = new ConnectionHelper();
        }
        return instance;
    }

    /**
     * Shared by every caller of the singleton; stays null until setContext is called, and each
     * later call replaces it.
     */
    private Context context;

    public void setContext(Context mContext) {
        context = mContext;
    }

    public Context getContext() {
        return context;
    }


    /**
     * Table read by queryByComName.
     */
    private static final String TABLE_NAME = "PeldeRioSmartVideo";


    /**
     * Reads the first two bytes as a little-endian signed short: {0x34, 0x12} gives 0x1234 (4660),
     * and {0xFF, 0xFF} gives -1 because the compound assignment narrows the result to 16 bits.
     * Extra bytes are ignored, and fewer than two throws ArrayIndexOutOfBoundsException.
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
        // The length field sits at offsets 5 and 6, low byte first, so the array needs at least
        // seven bytes.
        byte[] convertArray = new byte[2];
        convertArray[0] = dataBytes[5];
        convertArray[1] = dataBytes[6];
        return bytesToShort(convertArray);
    }

    /**
     * Emits the low byte first, so 0x1234 becomes {0x34, 0x12}; bytesToShort reverses it.
     */
    public byte[] shortToBytes(short sNum) {
        short temp = sNum;
        byte[] convertArray = new byte[2];
        for (int i = 0; i < convertArray.length; ++i) {
            convertArray[i] = (byte) (temp & 0xff);
            temp = (short) (temp >> 8);
        }
        return convertArray;
    }

    /**
     * Same little-endian order over four bytes: 0x12345678 becomes {0x78, 0x56, 0x34, 0x12}.
     */
    public byte[] intToBytes(int intNum) {
        int temp = intNum;
        byte[] convertArray = new byte[4];
        for (int i = 0; i < convertArray.length; ++i) {
            convertArray[i] = (byte) (temp & 0xff);
            temp = temp >> 8;
        }
        return convertArray;
    }

    /**
     * Inverse of intToBytes; the fourth byte lands in the sign bit, so {0, 0, 0, 0x80} gives
     * Integer.MIN_VALUE.
     */
    public int bytesToInt(byte[] dataBytes) {
        int sum = 0;
        sum |= dataBytes[0] & 0xff;
        sum |= ((dataBytes[1] & 0xff) << 8);
        sum |= ((dataBytes[2] & 0xff) << 16);
        sum |= ((dataBytes[3] & 0xff) << 24);
        return sum;
    }

    /**
     * 关闭Socket链接
     *
     * @param socket 要关闭的socket
     */
    public void closeSocket(Socket socket) {
        // A null socket is ignored instead of throwing.
        if (socket == null) {
            return;
        }
        try {
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        socket = null;
    }

    /**
     * 连接Socket
     *
     * @param Server     centerServer
     * @param Port       centerPort
     * @param ConnectOut 连接超时
     * @return 连接实例
     */
    public Socket connectSocket(String Server, int Port, int ConnectOut) {
        // The socket is created unconnected so that connect can take a timeout in milliseconds; no
        // read timeout is set, so later reads on the returned socket may block with no limit.
        Socket mSocket = new Socket();
        InetSocketAddress socketAddr = new InetSocketAddress(Server, Port);
        LogUtil.getInstance().logInfo("mMsgRecThread", "Msg IP : " + Server + " Port:" + Port);
        // On failure the error is logged and null is returned, so callers must check for null
        // before writing.
        try {
            mSocket.connect(socketAddr, ConnectOut);
            return mSocket;
        } catch (IOException e) {
            e.printStackTrace();
            LogUtil.getInstance().logInfo("VideoMSg", "Connect server failed");
            return null;
        }
    }

    /**
     * 组装以"#"分隔的消息数据
     *
     * @param VideoNo     视频编号
     * @param IsPublic    是否公开标志
     * @param Command     命令
     * @param CustomMsg   自定义信息
     * @return 消息字节
     */
    public byte[] buildMessage(String VideoNo, String IsPublic, byte Command, String CustomMsg) {

        // Layout is VideoNo#IsPublic#<Command byte>#CustomMsg#, with each text field in GB2312. A
        // null or empty field leaves only its separator, so ("12", "", 0x05, null) yields the
        // bytes '1','2','#','#',0x05,'#','#'.
        ByteArrayOutputStream msgDataArray = new ByteArrayOutputStream();
        msgDataArray.reset();

        String ms = "#";

        // If encoding fails partway, the exception is only printed and the bytes written so far
        // are still returned.
        try {
            if (VideoNo != null && !VideoNo.equals("")) {
                msgDataArray.write(VideoNo.getBytes("GB2312"));
            }

            msgDataArray.write(ms.getBytes("GB2312")); //End 结束分割 1

            if (IsPublic != null && !IsPublic.equals("")) {
                msgDataArray.write(IsPublic.getBytes("GB2312"));
            }
            msgDataArray.write(ms.getBytes("GB2312")); //End 结束分割 1

            // write(int) stores only the low eight bits, so the command goes out as one raw byte,
            // not as text.
            msgDataArray.write(Command);

            msgDataArray.write(ms.getBytes("GB2312")); //End 结束分割 1


            if (CustomMsg != null && !CustomMsg.equals("")) {
                msgDataArray.write(CustomMsg.getBytes("GB2312"));
            }

            msgDataArray.write(ms.getBytes("GB2312")); //End 结束分割 1


        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // toString decodes with the platform default charset, so the logged text may differ from
        // the GB2312 bytes returned.
        LogUtil.getInstance().logInfo("MsgHead", "Send Data :" + msgDataArray.toString());
        return msgDataArray.toByteArray();
    }

    /**
     * 连接Socket 并设置读超时
     *
     * @param Server     ip
     * @param Port       端口
     * @param ConnectOut 连接超时
     * @param ReadOut    读超时
     * @return 连接实例，失败时为null
     */
    public Socket connectWithTimeout(String Server, int Port, int ConnectOut, int ReadOut) {
        // Unlike connectSocket, this also sets SO_TIMEOUT, so a read that waits longer than
        // ReadOut milliseconds throws SocketTimeoutException; 0 means wait forever.
        Socket mSocket = new Socket();
        try {
            InetSocketAddress socketAddress = new InetSocketAddress(Server, Port);
            mSocket.connect(socketAddress, ConnectOut);
            mSocket.setSoTimeout(ReadOut);
            return mSocket;
        } catch (IOException e) {
            e.printStackTrace();
            mSocket = null;
            LogUtil.getInstance().logInfo("Server port", "Conncet Server :" + Server + " Port :" + Port + " failed");
            return null;
        }catch (IllegalArgumentException e) {
            e.printStackTrace();
            mSocket = null;
            LogUtil.getInstance().logInfo("Server port", "Conncet Server :" + Server + " Port :" + Port + " failed");
            return null;
        }
    }

    /**
     * 释放Socket 包含日志记录
     *
     * @param socket 要关闭的socket
     */
    public void closeSocketWithLog(Socket socket) {
        if (socket == null) {
            return;
        }
        try {
            LogUtil.getInstance().logInfo("Release socket ","close socket");
            socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        socket = null;
    }

    /**
     * 写byte[] 到Socket
     *
     * @param socket socket
     * @param data   发送的数据
     */
    public boolean writeBytes(Socket socket, byte[] data) {
        // Returns false for null input or any I/O failure, and returns true only after the bytes
        // are flushed.
        if (socket == null || data == null) {
            return false;
        }
        try {
            // The socket's stream is wrapped anew on each call and left open, because closing the
            // wrapper would also close the socket.
            DataOutputStream os = new DataOutputStream(socket.getOutputStream());
            os.write(data);
            os.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * write String to Socket
     *
     * @param socket socket
     * @param data   发送的数据
     */
    public boolean writeString(Socket socket, String data) {
        if (socket == null || data == null) {
            return false;
        }
        try {
            // The default-charset encoding differs from the GB2312 used by buildMessage. The
            // IOException branch only catches getOutputStream failing, for example on a closed
            // socket.
            PrintWriter pw = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream())), true);// 编码方式是系统编码
            pw.write(data);
            pw.flush();
            // PrintWriter keeps write errors to itself, so they are read back here.
            if (pw.checkError()) {
                return false;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * 对一个数据段进行String转码
     *
     * @param bytes  字节数据
     * @param length 转码长度
     * @param Code   编码，为null时使用GB2312
     * @return 转码后的字符串，长度不足或失败时为null
     */
    public String decodeString(byte[] bytes, int length, String Code) {
        String returnStr = null;
        // A null Code falls back to GB2312.
        Code = (Code == null) ? "GB2312" : Code;
        // Asking for more bytes than the array holds returns null instead of throwing: a 4-byte
        // array with length 6 gives null, while length 3 decodes the first three bytes.
        if (bytes.length < length)
            return returnStr;
        try {
            returnStr = new String(bytes, 0, length, Code);
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name also leaves the result null.
            e.printStackTrace();
        }
        return returnStr;
    }

    /**
     * 获取string.xml 中声明的内容
     *
     * @param id 资源id
     * @return 字符串内容，没有Context时为"null"
     */
    public String getStringResource(int id) {
        // Only the missing-context case is turned into the text "null"; Resources.getString still
        // throws Resources.NotFoundException for an unknown id.
        String resStr = "null";
        if (context != null) {
            resStr = context.getResources().getString(id);
            return resStr;
        }
        return resStr;
    }

    /**
     * 解析字节返回Short
     *
     * @param dataBytes 待解析的字节
     * @return Short
     */
    public short parseShort(byte[] dataBytes) {
        // Same little-endian decoding as bytesToShort.
        short sum = 0;
        sum |= (dataBytes[0] & 0xff);
        sum |= ((dataBytes[1] & 0xff) << 8);
        return sum;
    }

    /**
     * 将short 转换成字节
     *
     * @param sNum Short 数据
     */
    public byte[] encodeShort(short sNum) {
        // Same byte order as shortToBytes.
        short temp = sNum;
        byte[] convertArray = new byte[2];
        for (int i = 0; i < convertArray.length; ++i) {
            convertArray[i] = (byte) (temp & 0xff);
            temp = (short) (temp >> 8);
        }
        return convertArray;
    }

    /**
     * Same byte order as intToBytes.
     */
    public byte[] encodeInt(int sNum) {
        int temp = sNum;
        byte[] convertArray = new byte[4];
        for (int i = 0; i < convertArray.length; ++i) {
            convertArray[i] = (byte) (temp & 0xff);
            temp = temp >> 8;
        }
        return convertArray;
    }
    /**
     * 将Long转换成字节
     *
     * @param sNum Long 数据
     */
    public byte[] longToBytes(long sNum) {
        // Eight bytes, low first: 1L gives {0x01, 0, 0, 0, 0, 0, 0, 0}, and -1L gives eight 0xFF
        // bytes because the shift is arithmetic.
        long temp = sNum;
        byte[] convertArray = new byte[8];
        for (int i = 0; i < convertArray.length; ++i) {
            convertArray[i] = (byte) (temp & 0xff);
            temp = temp >> 8;
        }
        return convertArray;
    }

    /**
     * 解析字节返回Integer
     *
     * @param dataBytes 待解析的字节
     * @return Integer
     */
    public int parseInt(byte[] dataBytes) {
        int sum = 0;
        sum |= dataBytes[0] & 0xff;
        sum |= ((dataBytes[1] & 0xff) << 8);
        sum |= ((dataBytes[2] & 0xff) << 16);
        sum |= ((dataBytes[3] & 0xff) << 24);
        return sum;
    }

    /**
     * 根据ComName查询数据库
     *
     * @param database 数据库对象
     * @param comName  ComName
     * @return 数据库数据的游标
     */
    public Cursor queryByComName(SQLiteDatabase database, String comName) {
        // Returns null when no database is given; otherwise it returns the rows for the given
        // ComName, newest _id first. The cursor is not closed here, so the caller owns it and must
        // close it.
        Cursor cursor = null;
        if (database != null) {
            cursor = database.query(TABLE_NAME, new String[]{"_id", "PartName", "DevName", "DevType"},
                    "ComName=?", new String[]{comName}, null, null, "_id desc");
        }
        return cursor;
    }

    /**
     * 关闭数据库
     *
     * @param database 数据库对象
     */
    public void closeDatabase(SQLiteDatabase database) {
        // A null database is ignored.
        if (database == null) {
            return;
        }
        database.close();
        database = null;
    }

    /**
     * 开启蓝牙耳机的SCO
     *
     */
    public void enableBluetoothSco() {
        // getDefaultAdapter returns null on devices without Bluetooth. In that case, or with no
        // context or a disabled adapter, the method returns without touching audio.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null || context == null) {
            return;
        }
        boolean enable = mBluetoothAdapter.isEnabled();
        if (!enable) {
            return;
        }
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // The mode is reset to normal before SCO routing is switched on and started.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setBluetoothScoOn(true);
        audioManager.startBluetoothSco();
    }

    /**
     * 关闭蓝牙耳机的SCO
     *
     */
    public void disableBluetoothSco() {
        // Returns under the same conditions as enableBluetoothSco, so SCO is only stopped while
        // Bluetooth is on and a context exists.
        BluetoothAdapter mBluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (mBluetoothAdapter == null || context == null)
            return;
        boolean enable = mBluetoothAdapter.isEnabled();
        if (!enable)
            return;
        AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // Routing is switched off before SCO is stopped, the reverse of the enable order.
        audioManager.setMode(AudioManager.MODE_NORMAL);
        audioManager.setBluetoothScoOn(false);
        audioManager.stopBluetoothSco();
    }

}
