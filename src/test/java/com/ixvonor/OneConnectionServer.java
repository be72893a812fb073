/*
 * Stands in for the remote server in tests. It binds a loopback port when constructed and accepts
 * one connection in the background. It then reads one length-framed request and replies with a
 * fixed string. Tests connect to getPort and then call getReceived to see what was sent.
 */
package com.ixvonor;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

/** Takes one connection on 127.0.0.1, reads one framed request, writes the answer given and closes. */
public class OneConnectionServer implements AutoCloseable {

    private final ServerSocket serverSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());

    private final CompletableFuture<String> received;

    public OneConnectionServer(String answer) throws IOException {
        received = CompletableFuture.supplyAsync(() -> {
            try (Socket socket = serverSocket.accept()) {
                DataInputStream inputStream = new DataInputStream(socket.getInputStream());
                byte[] header = new byte[12];
                inputStream.readFully(header);
                // The first ten header bytes are decimal digits counting the two flag bytes plus
                // the XML, so the XML is two bytes shorter; "0000000014" means 12 XML bytes.
                byte[] xml = new byte[Integer.parseInt(new String(header, 0, 10, "GBK")) - 2];
                inputStream.readFully(xml);
                // Written as given, with no framing added, so the caller supplies the answer's own
                // header.
                socket.getOutputStream().write(answer.getBytes("GBK"));
                return new String(header, "GBK") + new String(xml, "GBK");
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        });
    }

    public int getPort() {
        return serverSocket.getLocalPort();
    }

    /** The header and the XML that arrived. */
    public String getReceived() throws Exception {
        return received.get(10, TimeUnit.SECONDS);
    }

    @Override
    public void close() throws IOException {
        serverSocket.close();
    }
}
