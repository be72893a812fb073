/*
 * Stand-in for the bank's electronic-receipt server, which can't be had here; it is not the bank's code.
 * It reads the framing that ETServiceImpl sends (10 digits giving the length of what follows them, the flag 00,
 * then <ap><head>..</head><body>..</body></ap> in GBK) and answers in the same framing.
 * Run with the JDK alone: java stubs/BankServer.java [port]   (listens on 127.0.0.1, port 10010 by default)
 */
import java.io.DataInputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Serves one connection at a time on the loopback address, reading one framed request and writing
 * one framed reply before the socket closes; any failure in a connection is printed and the loop
 * goes on to the next client. Replies echo the request's head fields and report 0000, or E001 for
 * a tr_code other than 200108, E002 for an empty acno, or E000 for XML that fails to parse.
 */
public class BankServer {

    private static final String GBK_ENCODE = "GBK";

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 10010;
        try (ServerSocket serverSocket = new ServerSocket(port, 50, InetAddress.getLoopbackAddress())) {
            System.out.println("bank stand-in listening on 127.0.0.1:" + port);
            while (true) {
                try (Socket socket = serverSocket.accept()) {
                    DataInputStream inputStream = new DataInputStream(socket.getInputStream());
                    byte[] header = new byte[12];
                    inputStream.readFully(header);
                    byte[] xml = new byte[Integer.parseInt(new String(header, 0, 10, GBK_ENCODE)) - 2];
                    inputStream.readFully(xml);
                    String answer = answer(new String(xml, GBK_ENCODE));
                    answer = String.format("%010d00", answer.getBytes(GBK_ENCODE).length + 2) + answer;
                    System.out.println("request::" + new String(header, GBK_ENCODE) + new String(xml, GBK_ENCODE));
                    System.out.println("answer::" + answer);
                    socket.getOutputStream().write(answer.getBytes(GBK_ENCODE));
                } catch (Exception e) {
                    System.out.println("connection dropped: " + e);
                }
            }
        }
    }

    // head: the request's head fields, then ret_code and ret_msg; body: for trade 200108 the account, currency and dates asked for
    private static String answer(String request) throws Exception {
        StringBuilder head = new StringBuilder();
        StringBuilder body = new StringBuilder();
        String retCode = "0000";
        String retMsg = "交易成功";
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder()
                    .parse(new InputSource(new StringReader(request))).getDocumentElement();
            Map<String, String> requestHead = fields(root, "head");
            Map<String, String> requestBody = fields(root, "body");
            requestHead.forEach((name, text) -> append(head, name, text));
            if (!"200108".equals(requestHead.get("tr_code"))) {
                retCode = "E001";
                retMsg = "不支持的交易代码: " + requestHead.get("tr_code");
            } else if (requestBody.getOrDefault("acno", "").isEmpty()) {
                retCode = "E002";
                retMsg = "对公账号不能为空";
            } else {
                for (String name : new String[] {"acno", "cur_code", "b_date", "e_date"}) {
                    append(body, name, requestBody.getOrDefault(name, ""));
                }
            }
        } catch (SAXException e) {
            retCode = "E000";
            retMsg = "报文无法解析: " + e.getMessage();
        }
        append(head, "ret_code", retCode);
        append(head, "ret_msg", retMsg);
        return "<ap><head>" + head + "</head><body>" + body + "</body></ap>";
    }

    private static Map<String, String> fields(Element root, String part) {
        Map<String, String> fields = new LinkedHashMap<>();
        Node element = root.getElementsByTagName(part).item(0);
        for (Node node = element == null ? null : element.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element) {
                fields.put(node.getNodeName(), node.getTextContent());
            }
        }
        return fields;
    }

    private static void append(StringBuilder xml, String name, String text) {
        xml.append('<').append(name).append('>').append(text.replace("&", "&amp;").replace("<", "&lt;"))
                .append("</").append(name).append('>');
    }
}
