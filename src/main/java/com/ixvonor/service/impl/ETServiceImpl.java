/*
 * Builds an ap XML request from head and body parameter maps, prefixes it with a 12-character
 * length field and sends the GBK bytes over a raw socket, returning the reply text.
 * queryElectronicReceipt checks its inputs, then calls DocumentUtils, buildRequestLength and
 * SocketClient in that order. main runs the same steps on a fixed 200108 sample request and prints
 * each stage.
 */
package com.ixvonor.service.impl;

import com.ixvonor.service.IETService;
import com.ixvonor.socket.SocketClient;
import com.ixvonor.utils.DocumentUtils;

import java.util.HashMap;
import java.util.Map;

import org.dom4j.Document;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Service;
import org.springframework.util.Assert;

@Service
public class ETServiceImpl implements IETService {

    private static final Logger logger = LoggerFactory.getLogger(ETServiceImpl.class);

    /**
     * Width of the zero-padded length field that precedes the XML in each request built here.
     */
    private static final int TOTAL_LENGTH = 12;

    /**
     * Charset used both to measure the XML length and to encode the bytes sent, so the prefix
     * counts the same bytes that go on the wire.
     */
    private static final String GBK_ENCODE = "GBK";

    /**
     * Standalone run of the request pipeline with fixed sample values; the block comment lists the
     * head and body fields of the 200108 request.
     */
    public static void main(String[] args) throws Exception {

        /*电子回单查询(按日范围查询) 200108
         请求示例
         <ap>
         <head>
         <!-- 交易类型代码 -->
         <tr_code>200108</tr_code>
         <!-- 集团客户号 -->
         <cms_corp_no></cms_corp_no>
         <!-- 操作员号 -->
         <user_no></user_no>
         <!-- 机构号 -->
         <org_code></org_code>
         <!-- 流水号 -->
         <serial_no></serial_no>
         <!-- 企业交易流水号 -->
         <req_no>ce58u00i</req_no>
         <!-- 交易日期 -->
         <tr_acdt>20180929</tr_acdt>
         <!-- 交易时间 -->
         <tr_time>091340</tr_time>
         <!-- 请求渠道 -->
         <channel>5</channel>
         <!-- 签名 -->
         <sign></sign>
         <!-- 文件标识 -->
         <file_flag>0</file_flag>
         <!-- 保留位 -->
         <reserved></reserved>
         </head>
         <body>
         <!-- 对公账号 -->
         <acno></acno>
         <!-- 币种 -->
         <cur_code>001</cur_code>
         <!-- 起始日期-->
         <b_date>20180917</b_date>
         <!-- 结束日期 -->
         <e_date>20180917</e_date>
         <!-- 借贷标识 -->
         <ioflag>1</ioflag>
         <!-- 借方流水号 -->
         <coloboration_no></coloboration_no>
         <!-- 贷方流水号 -->
         <o_topseqno></o_topseqno>
         </body>
         </ap>*/
        Map<String, String> headMap = new HashMap<>();
        headMap.put("tr_code", "200108");
        headMap.put("cms_corp_no", "");
        headMap.put("user_no", "");
        headMap.put("org_code", "");
        headMap.put("serial_no", "");
        headMap.put("req_no", "ce58u00i");
        headMap.put("tr_acdt", "20180929");
        headMap.put("tr_time", "091340");
        headMap.put("channel", "5");
        headMap.put("sign", "");
        headMap.put("file_flag", "0");
        headMap.put("reserved", "");

        Map<String, String> bodyMap = new HashMap<>();
        // Only acno and cur_code go in the body here; the date range, ioflag and serial fields
        // from the sample are left out.
        bodyMap.put("acno", "810000098880000001");
        bodyMap.put("cur_code", "01");

        Document document = DocumentUtils.buildRequestParamXml(headMap, bodyMap);
        String documentXml = document.getRootElement().asXML();
        System.out.println("documentXml==" + documentXml);
        // Length is taken in GBK bytes, not chars, since each Chinese character takes two bytes in
        // GBK.
        int length = documentXml.getBytes(GBK_ENCODE).length;

        System.out.println("length:" + length);
        String requestParam = buildRequestLength(length, false) + documentXml;
        System.out.println("reqeustParam==" + requestParam);
        SocketClient socketClient = new SocketClient();
        // Host and port come from the bank.host and bank.port system properties, falling back to
        // built-in defaults; the returned reply is not used.
        socketClient.sendRequest(System.getProperty("bank.host", "203.0.113.10"), Integer.getInteger("bank.port", 10010), requestParam.getBytes(GBK_ENCODE));
    }

    /**
     * Returns the length field: XML byte count plus 2, followed by the flag 00 (plain) or 10
     * (encrypted), left-padded with zeros to 12 characters. Example: apLength 300, not encrypted,
     * gives temp "30200"; 7 zeros are added, giving "000000030200".
     */
    private static String buildRequestLength(int apLength, boolean isEncrypt) {
//        00 表示（xml 未加密）
//        10 表示（xml 加密）
        String lastFlag = isEncrypt ? "10" : "00";
        String temp = String.valueOf(apLength + 2) + lastFlag; //+2是因为 长度包含最后的00或者10

        StringBuffer result = new StringBuffer("");
        // If temp already has 12 or more characters, the loop does not run and the field is
        // returned unpadded.
        for (int i = 1; i <= TOTAL_LENGTH - temp.length(); i++) {
            result.append("0");
        }
        result.append(temp);
        return result.toString();
    }

    @Override
    public String queryElectronicReceipt(Map<String, String> headParamMap, Map<String, String> bodyParamMap, String host, Integer port) throws Exception {

        // Spring Assert throws IllegalArgumentException when either map is null or empty, or when
        // host or port is null, before any XML is built.
        Assert.notEmpty(headParamMap, "headParamMap can not be null");
        Assert.notEmpty(bodyParamMap, "bodyParamMap can not be null");
        Assert.notNull(host,"host can not be null");
        Assert.notNull(port,"port can not be null");

        Document document = DocumentUtils.buildRequestParamXml(headParamMap, bodyParamMap);

        //生成请求报文xml
        String documentXml = document.getRootElement().asXML();

        //构建请求长度
        String requestLength = buildRequestLength(documentXml.getBytes(GBK_ENCODE).length, false);

        //最后的请求报文格式 长度(12位)+请求报文
        String requestParam = requestLength + documentXml;
        // The logged message includes the length prefix exactly as it will be sent.
        logger.debug("电子回单查询请求报文::{}", requestParam);

        SocketClient socketClient = new SocketClient();
        // The prefix is ASCII digits, so encoding the concatenation in GBK puts exactly 12 bytes
        // ahead of the counted XML.
        return socketClient.sendRequest(host, port, requestParam.getBytes(GBK_ENCODE));
    }
}
