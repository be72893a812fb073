/*
 * Sends one byte array over a new TCP connection and returns the whole reply decoded as GBK.
 * Connecting is tried up to three times with no delay. Once connected, it writes the request and
 * reads until the server closes the stream or a read stalls past the timeout, then closes the
 * socket.
 */
package com.ixvonor.socket;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SocketClient {
    private static final Logger logger = LoggerFactory.getLogger(SocketClient.class);

    /**
     * count starts at 0 and the loop runs while count <= 2, so there are at most three connection
     * attempts.
     */
    private static final int RETRY_COUNT = 2;

    /**
     * Read timeout in milliseconds (30 seconds), applied to each blocking read rather than to the
     * whole exchange.
     */
    private static final int READ_TIMEOUT = 30000;

    public String sendRequest(String host, Integer port, byte[] requestParam) throws Exception {

        Socket socket = null;
        int count = 0;
        while (count <= RETRY_COUNT) {
            try {
                socket = new Socket(host, port);
                break;
            } catch (IOException e) {
                logger.error("socket connect failed!!", e);
                count++;
            }
        }

        // socket stays null only when all three attempts threw IOException; each cause was only
        // logged.
        if (socket == null) {
            throw new Exception("socket connect failed!!!");
        }

        OutputStream outputStream = null;
        InputStream inputStream = null;

        ByteArrayOutputStream result = new ByteArrayOutputStream();
        try {
            // A read blocking longer than this throws SocketTimeoutException, which propagates
            // after the finally block closes the socket.
            socket.setSoTimeout(READ_TIMEOUT);
            outputStream = socket.getOutputStream();
            outputStream.write(requestParam);
            inputStream = socket.getInputStream();

            byte[] buffer = new byte[1024];
            int len = -1;
            // The reply length is not parsed; reading stops only at end of stream, so this returns
            // only after the server closes its side.
            while ((len = inputStream.read(buffer)) != -1) {
                result.write(buffer, 0, len);
            }
        } finally {
            if (inputStream != null)
                inputStream.close();
            // Closing the socket also closes its output stream.
            socket.close();
        }

        logger.debug("result::" + result.toString("GBK"));
        // Decoded as GBK to match how ETServiceImpl encodes the request.
        return result.toString("GBK");
    }
}
