package com.prideria.keyboard.update.wifi;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.TypedValue;
import android.widget.TextView;

import ime.core.service.EditorWrapper;
import lib.keyboard.core.controller.KeyboardController;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lets another device on the same network type into the focused field: while this screen is open
 * it listens on TCP port {@link #PORT} of every interface, and each line received is committed by
 * the running keyboard. Closing the screen stops it.
 */
public class WifiKeyboardHandler extends Activity {

    public static final int PORT = 8988;
    private static final String TAG = "WifiKeyboardHandler";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile ServerSocket serverSocket;
    private volatile Socket client;
    private Thread listener;
    private TextView statusView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        statusView = new TextView(this);
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        statusView.setPadding(padding, padding, padding, padding);
        statusView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        setContentView(statusView);

        try {
            serverSocket = new ServerSocket(PORT);
        } catch (IOException e) {
            Log.e(TAG, "Cannot listen on port " + PORT, e);
            statusView.setText("Port " + PORT + " is not free: " + e.getMessage());
            return;
        }
        statusView.setText("Connect to " + getAddresses() + " port " + PORT
                + " from a device on the same Wi-Fi and send lines of text: the keyboard types them"
                + " into the focused field while this screen is open.");
        listener = new Thread(new Runnable() {
            @Override
            public void run() {
                listen();
            }
        }, TAG);
        listener.start();
    }

    /**
     * This device's IPv4 addresses, other than loopback.
     */
    private String getAddresses() {
        List<String> addresses = new ArrayList<>();
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    if (address instanceof Inet4Address && !address.isLoopbackAddress()) {
                        addresses.add(address.getHostAddress());
                    }
                }
            }
        } catch (SocketException | NullPointerException e) {
            Log.e(TAG, "Cannot list the network addresses", e);
        }
        return addresses.isEmpty() ? "this device" : String.join(", ", addresses);
    }

    /**
     * Serves one client after the other until the server socket is closed.
     */
    private void listen() {
        ServerSocket server = serverSocket;
        while (server != null && !server.isClosed()) {
            try (Socket socket = server.accept()) {
                client = socket;
                // A connection accepted as the screen closed is closed unread.
                if (server.isClosed()) continue;
                BufferedReader reader = new BufferedReader(
                        new InputStreamReader(socket.getInputStream(), StandardCharsets.UTF_8));
                String line;
                while ((line = reader.readLine()) != null) {
                    commit(line);
                }
            } catch (IOException e) {
                // Closing the sockets in onDestroy ends accept and readLine this way.
                Log.i(TAG, "Connection ended: " + e.getMessage());
            } finally {
                client = null;
            }
        }
    }

    private void commit(final String line) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                EditorWrapper keyboard = KeyboardController.getInstance().getKeyboard();
                if (keyboard != null) {
                    keyboard.commitText(line);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        closeQuietly(serverSocket);
        closeQuietly(client);
        serverSocket = null;
        // The port is free only once the listening thread has left accept.
        if (listener != null) {
            try {
                listener.join(1000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (IOException e) {
            Log.e(TAG, "close failed", e);
        }
    }
}
