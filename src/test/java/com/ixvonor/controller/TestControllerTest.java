/*
 * Drives the receipt-query endpoint through MockMvc against a throwaway loopback server. It checks
 * the framed GBK request the controller sends and that the server's reply comes back unchanged. It
 * also checks that missing fields are refused, and how a silent or closed port fails.
 */
package com.ixvonor.controller;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;

import com.ixvonor.OneConnectionServer;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.SocketTimeoutException;
import java.time.Duration;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;

@SpringBootTest
@AutoConfigureMockMvc
class TestControllerTest {

    private static final String HEAD = "{\"tr_code\":\"200108\",\"user_no\":\"张三\"}";

    private static final String BODY = "{\"acno\":\"6222\",\"cur_code\":\"01\"}";

    /**
     * Already quoted as JSON, so passing null in its place yields a JSON null.
     */
    private static final String HOST = "\"127.0.0.1\"";

    @Autowired
    private MockMvc mockMvc;

    private ResultActions post(String head, String body, String host, Integer port) throws Exception {
        return mockMvc.perform(MockMvcRequestBuilders.post("/hntv/queryElectronicReceipt").contentType(MediaType.APPLICATION_JSON)
                .content(String.format("{\"headParamMap\":%s,\"bodyParamMap\":%s,\"host\":%s,\"port\":%s}", head, body, host, port)));
    }

    private String failure(String head, String body, String host, Integer port) {
        // The controller's exception reaches the test wrapped by MockMvc, so its message is read
        // from the cause.
        return assertThrows(Exception.class, () -> post(head, body, host, port)).getCause().getMessage();
    }

    @Test
    void sendsFramedXmlAndReturnsTheAnswer() throws Exception {
        // 答 spans the first 1024 bytes read
        String answer = "000000102200<ap>" + "x".repeat(1007) + "答复</ap>";
        // The header 0000001022 counts the bytes after its ten digits: 2 for the flag, 4 for <ap>,
        // 1007 x's, 4 for 答复 in GBK and 5 for </ap>.
        try (OneConnectionServer server = new OneConnectionServer(answer)) {
            post(HEAD, BODY, HOST, server.getPort()).andExpect(content().string(answer));

            String received = server.getReceived();
            String xml = received.substring(12);
            // Length is counted in GBK bytes plus the two flag bytes, so 张三 adds four, not two.
            assertEquals(String.format("%010d00", xml.getBytes("GBK").length + 2), received.substring(0, 12));
            assertTrue(xml.startsWith("<ap><head>") && xml.contains("<user_no>张三</user_no>") && xml.contains("</head><body>")
                    && xml.contains("<acno>6222</acno>") && xml.endsWith("</body></ap>"), xml);
        }
    }

    @Test
    void refusesMissingParameters() {
        // Each case leaves out one field while the rest stay valid, pinning the message that field
        // gives.
        assertEquals("headParamMap can not be null", failure("{}", BODY, HOST, 1));
        assertEquals("bodyParamMap can not be null", failure(HEAD, "{}", HOST, 1));
        assertEquals("host can not be null", failure(HEAD, BODY, null, 1));
        assertEquals("port can not be null", failure(HEAD, BODY, HOST, null));
    }

    @Test
    void failsWhenTheServerDoesNotAnswer() throws Exception {
        int port;
        // The bound socket never accepts or answers, so the request connects and then waits until
        // its read times out, which must happen within 45 seconds.
        try (ServerSocket serverSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            port = serverSocket.getLocalPort();
            assertTimeoutPreemptively(Duration.ofSeconds(45), () -> assertThrows(SocketTimeoutException.class, () -> post(HEAD, BODY, HOST, port)));
        }
        // Once the socket is closed, the port refuses connections, which the controller reports
        // with its own message.
        assertEquals("socket connect failed!!!", failure(HEAD, BODY, HOST, port));
    }
}
