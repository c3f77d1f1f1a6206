/*
 * Stand-in for the messaging server that the app talks to; not the real server. Run it as
 * `java stubs/MsgServer.java PORT`. It listens on loopback, reads the frames that
 * SocketSender.buildPacket writes (0x40, type, 0x01, 0x00, 2-byte little-endian length, GB2312
 * body), prints each, and echoes it to its sender in the form that MsgReceiveThread reads (type,
 * 4-byte little-endian index counting the frames this server has sent, 2-byte little-endian
 * length, body). Echoing the type 9 keep-alive keeps the app's 18 s read timeout from running out.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.concurrent.atomic.AtomicInteger;

public class MsgServer {
    private static final Charset GB2312 = Charset.forName("GB2312");
    private static final AtomicInteger sSent = new AtomicInteger();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        try (ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("MsgServer listening on 127.0.0.1:" + port);
            while (true) {
                Socket client = server.accept();
                new Thread(() -> serve(client)).start();
            }
        }
    }

    private static void serve(Socket client) {
        String peer = client.getRemoteSocketAddress().toString();
        System.out.println(peer + " connected");
        try (Socket socket = client) {
            DataInputStream in = new DataInputStream(socket.getInputStream());
            OutputStream out = socket.getOutputStream();
            byte[] head = new byte[6];
            while (true) {
                in.readFully(head);
                if (head[0] != 0x40) {
                    System.out.println(peer + " sent a frame without 0x40, closing");
                    return;
                }
                int type = head[1] & 0xff;
                byte[] body = new byte[(head[4] & 0xff) | (head[5] & 0xff) << 8];
                in.readFully(body);
                System.out.println(peer + " type " + type + ": " + new String(body, GB2312));
                int index = sSent.getAndIncrement();
                byte[] reply = new byte[7 + body.length];
                reply[0] = (byte) type;
                for (int i = 0; i < 4; i++) {
                    reply[1 + i] = (byte) (index >> (8 * i));
                }
                reply[5] = (byte) body.length;
                reply[6] = (byte) (body.length >> 8);
                System.arraycopy(body, 0, reply, 7, body.length);
                out.write(reply);
                out.flush();
            }
        } catch (IOException e) {
            System.out.println(peer + " closed");
        }
    }
}
