/*
 * Backend envelope with a payload of type T, such as the User returned by login.
 */
package com.rennolio.weizhuan.bean;

/**
 * 带数据的后台返回
 */
public class ResultEntity<T> extends BaseResponse {

    private T data;

    public T getData() {
        return data;
    }
}
