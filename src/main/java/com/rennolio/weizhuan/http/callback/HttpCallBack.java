/*
 * Retrofit callback for backend calls that reduces every outcome to one of two calls: onSuccess
 * with the body, or onFailure with a code and a message.
 */
package com.rennolio.weizhuan.http.callback;

import com.rennolio.weizhuan.bean.BaseResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 后台接口回调: 成功码走 onSuccess, 其余的码和网络错误走 onFailure
 */
public abstract class HttpCallBack<T extends BaseResponse> implements Callback<T> {

    public static final int SUCCESS_CODE = 200;

    @Override
    public void onResponse(Call<T> call, Response<T> response) {
        T body = response.body();
        // A null body happens on a non-2xx HTTP status, so the HTTP code and reason phrase are
        // reported instead of the envelope's.
        if (body == null) {
            onFailure(response.code(), response.message());
        } else if (body.getCode() == SUCCESS_CODE) {
            onSuccess(body);
        } else {
            onFailure(body.getCode(), body.getMessage());
        }
    }

    @Override
    public void onFailure(Call<T> call, Throwable t) {
        // -1 marks a network or conversion failure and is distinct from any HTTP or backend code.
        onFailure(-1, t.getMessage());
    }

    public abstract void onSuccess(T t);

    public abstract void onFailure(int code, String msg);
}
