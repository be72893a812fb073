/*
 * Exposes one POST endpoint at /hntv/queryElectronicReceipt. It binds the JSON body to a QueryCond
 * and hands that object's head map, body map, host and port to the injected IETService.
 */
package com.ixvonor.controller;

import com.ixvonor.service.IETService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.HttpStatus;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping("/hntv")
public class TestController {

    @Autowired
    private IETService ietService;

    @PostMapping("/queryElectronicReceipt")
    public ResponseEntity queryElectronicReceipt(@RequestBody QueryCond cond) throws Exception {
        // The service's raw response string is returned with status 200. Any exception the service
        // throws propagates out of this handler instead.
        return new ResponseEntity(ietService.queryElectronicReceipt(cond.getHeadParamMap(), cond.getBodyParamMap(), cond.getHost(), cond.getPort()), HttpStatus.OK);
    }
}
