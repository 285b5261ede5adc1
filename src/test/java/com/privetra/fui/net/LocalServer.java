package com.privetra.fui.net;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

/** A one-request HTTP server on localhost that the tests address; it keeps the request body. */
final class LocalServer extends Thread {
    private final ServerSocket socket = new ServerSocket(0);
    private final int status;
    private final String headers;
    private final String reply;
    volatile String requestBody;

    LocalServer(int status, String headers, String reply) throws IOException {
        this.status = status;
        this.headers = headers;
        this.reply = reply;
        start();
    }

    String url(String path) {
        return "http://127.0.0.1:" + socket.getLocalPort() + path;
    }

    @Override
    public void run() {
        try (Socket s = socket.accept()) {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            int length = 0;
            for (String line = in.readLine(); line != null && !line.isEmpty(); line = in.readLine()) {
                if (line.toLowerCase().startsWith("content-length:")) length = Integer.parseInt(line.substring(15).trim());
            }
            char[] body = new char[length];
            int read = 0;
            while (read < length) read += in.read(body, read, length - read);
            requestBody = new String(body);
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            OutputStream o = s.getOutputStream();
            o.write(("HTTP/1.1 " + status + " X\r\n" + headers + "Content-Length: " + out.length
                    + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            o.write(out);
            o.flush();
            socket.close();
        } catch (IOException ignored) {
        }
    }
}
