package com.ixvonor.service;

import java.util.Map;

public interface IETService {

    /**
     * 查询电子回单
     * @param headParamMap 请求头参数Map
     * @param bodyParamMap 请求体参数Map
     * @param host 服务地址
     * @param port 服务端口
     * @return 响应报文
     * @throws Exception
     */
    String queryElectronicReceipt(Map<String, String> headParamMap, Map<String, String> bodyParamMap, String host, Integer port) throws Exception;
}
