/*
 * Runs ETServiceImpl.main with its target redirected to a one-shot loopback server and checks the
 * framed sample query it sends.
 */
package com.ixvonor.service.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ixvonor.OneConnectionServer;

import org.junit.jupiter.api.Test;

class ETServiceImplTest {

    @Test
    void mainSendsTheSampleQueryToTheConfiguredAddress() throws Exception {
        try (OneConnectionServer server = new OneConnectionServer("000000001400<ap>答复</ap>")) {
            System.setProperty("bank.host", "127.0.0.1");
            System.setProperty("bank.port", String.valueOf(server.getPort()));
            ETServiceImpl.main(new String[0]);

            String received = server.getReceived();
            // Comparing against the character count holds only while the request is all ASCII,
            // where GBK uses one byte per character.
            assertEquals(String.format("%010d00", received.length() - 10), received.substring(0, 12));
            assertTrue(received.contains("<tr_code>200108</tr_code>")
                    && received.contains("<acno>810000098880000001</acno>"), received);
        } finally {
            // Cleared in finally so later tests in the same JVM don't inherit the address.
            System.clearProperty("bank.host");
            System.clearProperty("bank.port");
        }
    }
}
