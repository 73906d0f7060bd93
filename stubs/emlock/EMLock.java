// Stand-in for the EMLock relay device, which these machines lack: a TCP server on loopback at the
// app's port. It says "OK" to each client that connects, then applies the app's command lines.
package emlock;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class EMLock implements Runnable {
    private static final Pattern DELAY = Pattern.compile("@D1 (\\d\\d)([SM])\\$");
    private final ServerSocket server;
    private volatile Socket client;
    /** The entry/exit delay, -1 until one is set, its unit 'S' or 'M', and the relay. */
    public volatile int delay = -1;
    public volatile char unit;
    public volatile boolean relayOn;

    public EMLock(int port) throws IOException {
        server = new ServerSocket(port, 1, InetAddress.getLoopbackAddress());
        new Thread(this).start();
    }

    @Override
    public void run() {
        try {
            while (true) {
                client = server.accept();
                new PrintWriter(client.getOutputStream(), true).println("OK");
                BufferedReader in = new BufferedReader(new InputStreamReader(client.getInputStream()));
                for (String line; (line = in.readLine()) != null; ) {
                    apply(line.trim());
                }
            }
        } catch (IOException e) {
            // stop() closed the sockets.
        }
    }

    private void apply(String command) {
        Matcher m = DELAY.matcher(command);
        if (m.matches()) {
            delay = Integer.parseInt(m.group(1));
            unit = m.group(2).charAt(0);
        } else if (command.equals("@S1 1$")) {
            relayOn = true;
        } else if (command.equals("@S0 0$")) {
            relayOn = false;
        } else {
            return;
        }
        System.out.println("EMLock applied " + command);
    }

    public void stop() throws IOException {
        server.close();
        if (client != null) {
            client.close();
        }
    }
}
