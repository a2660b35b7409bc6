/*
 * Retrofit callback for WeChat calls; it has no success code to check, so every non-null body goes
 * to onSuccess.
 */
package com.rennolio.weizhuan.http.callback;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 微信开放平台接口回调: 返回体交给 onSuccess (errcode 由调用方判断), 网络或 HTTP 错误走 onFailure
 */
public abstract class OpenCallBack<T> implements Callback<T> {

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        // A null body means a non-2xx HTTP status; the HTTP code and reason phrase go to
        // onFailure.
        if (response.body() == null) {
            onFailure(response.code(), response.message());
        } else {
            onSuccess(response.body());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // -1 means the call failed before any response, for example with no network.
        onFailure(-1, t.getMessage());
    }

    public abstract void onSuccess(T t);

    public abstract void onFailure(int code, String msg);
}
