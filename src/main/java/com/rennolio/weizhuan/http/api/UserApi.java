package com.rennolio.weizhuan.http.api;

import com.rennolio.weizhuan.bean.BaseResponse;
import com.rennolio.weizhuan.bean.ResultEntity;
import com.rennolio.weizhuan.bean.User;

import okhttp3.RequestBody;
import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * 后台用户接口
 */
public interface UserApi {

    //微信授权登录
    @POST("user/authorizationLogin")
    Call<ResultEntity<User>> authorizationLogin(@Body RequestBody body);

    //绑定师徒关系
    @POST("user/bindMaster")
    Call<BaseResponse> bindMaster(@Body RequestBody body);
}
