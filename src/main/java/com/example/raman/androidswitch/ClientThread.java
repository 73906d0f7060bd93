package com.example.raman.androidswitch;

import android.app.Activity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.Socket;

/**
 * Started from SettingActivity. Opens one socket to the device and publishes its writer in the
 * static output field, which the activities use to send commands.
 */
public class ClientThread extends Activity implements Runnable {
    // The device's address; the server_IP system property points it elsewhere, as the tests do.
    private static String server_IP = System.getProperty("server_IP", "192.168.4.1");
    private static int PORT_NO = 1234;
    public static PrintWriter output = null;
    private static BufferedReader input = null;
    private static String retFromDevice;

    public void run() {
        try {
            InetAddress serverAddr = InetAddress.getByName(server_IP);
            Socket clientSocket = new Socket(serverAddr, PORT_NO);
            // Autoflush applies only to println, printf and format, so callers that use write must
            // flush themselves.
            output = new PrintWriter(new OutputStreamWriter(clientSocket.getOutputStream()), true);
            input = new BufferedReader(new InputStreamReader(clientSocket.getInputStream()));
            // Store every non-empty reply from the device in the shared preferences
            while (true) {
                String line = input.readLine();
                // readLine returns null when the device closes the stream; the socket is then
                // closed and the thread ends.
                if (line == null) {
                    break;
                }
                retFromDevice = line.trim();
                if (retFromDevice.length() != 0) {
                    // Keeps only the latest non-empty reply. SettingActivity creates editor before
                    // starting this thread.
                    SettingActivity.editor.putString("rec_Str", retFromDevice);
                    SettingActivity.editor.commit();
                }
            }
            clientSocket.close();
        } catch (IOException e) {
            System.out.println(e);
        }
    }
}
