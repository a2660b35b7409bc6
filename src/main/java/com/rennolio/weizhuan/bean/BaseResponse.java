/*
 * Envelope of a backend reply, filled by Gson; HttpCallBack treats code 200 as success and passes
 * message on with any other code.
 */
package com.rennolio.weizhuan.bean;

/**
 * 后台返回的基本结构
 */
public class BaseResponse {

    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}
