/*
 * Handles the callbacks the WeChat SDK sends back after a share or a login authorization. Share
 * results only show a toast and close the activity. A successful authorization runs a chain of
 * asynchronous calls, each started from the previous callback. If a WeChat access token is already
 * stored, it is checked and refreshed when invalid; otherwise the returned code is exchanged for
 * tokens, which are saved to PreferenceHelper. The WeChat profile plus device data is then posted
 * to the app's login API: success opens MainActivity, and each failure path opens LoginActivity.
 */
package com.rennolio.weizhuan.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.rennolio.weizhuan.R;
import com.rennolio.weizhuan.activity.BaseActivity;
import com.rennolio.weizhuan.activity.LoginActivity;
import com.rennolio.weizhuan.activity.MainActivity;
import com.rennolio.weizhuan.app.AppCache;
import com.rennolio.weizhuan.app.BaseApplication;
import com.rennolio.weizhuan.bean.ResultEntity;
import com.rennolio.weizhuan.bean.User;
import com.rennolio.weizhuan.http.api.ApiFactory;
import com.rennolio.weizhuan.http.api.UserApi;
import com.rennolio.weizhuan.http.api.WeChatApi;
import com.rennolio.weizhuan.http.callback.HttpCallBack;
import com.rennolio.weizhuan.http.callback.OpenCallBack;
import com.rennolio.weizhuan.util.DeviceHelper;
import com.rennolio.weizhuan.util.PreferenceHelper;
import com.rennolio.weizhuan.util.RootUtil;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class WXEntryActivity extends BaseActivity implements IWXAPIEventHandler{

    /**
     * These are taken once per activity instance; the preference store holds the access token,
     * refresh token and openid that the login steps read and write.
     */
    private WeChatApi wechatApi= ApiFactory.getInstance().getWeChatApi();
    private UserApi userApi=ApiFactory.getInstance().getUserApi();
    private PreferenceHelper mPreferenceHelper=PreferenceHelper.getInstance();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wechat_entry);
        initDatas();
    }

    private void initDatas(){
        // The SDK parses the launching intent and calls back onReq or onResp on this activity.
        BaseApplication.mIWechatApi.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent() return the newest intent when an existing instance is
        // reused, and that intent is then handled the same way as in onCreate.
        setIntent(intent);
        BaseApplication.mIWechatApi.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // The switch has only a default case, so every incoming request is ignored.
        switch (baseReq.getType()) {
            default:
                break;
        }
    }

    @Override
    public void onResp(BaseResp baseResp) {
        // For share responses every branch ends with finish(), so no login logic runs.
        if(baseResp.getType()== ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX){//ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX第三方向微信终端发送一个消息，并触发微信来响应消息
            switch (baseResp.errCode){
                case BaseResp.ErrCode.ERR_OK:
                    finish();
                    toast("分享成功");
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    toast("取消分享");
                    finish();
                    break;
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    toast("分享失败");
                    finish();
                    break;
                default:
                    toast("未知错误");
                    finish();
                    break;
            }
        }else if(baseResp.getType()==ConstantsAPI.COMMAND_SENDAUTH){//ConstantsAPI.COMMAND_SENDAUTH第三方向微信终端发起的登录授权请求,并触发微信返回网页授权信息
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // If a token was stored by an earlier login, it is checked first, and the code
                    // carried by this response is not used on that path.
                    String accessToken = mPreferenceHelper.getWeChatAccessToken();
                    String openid = mPreferenceHelper.getWeChatOpenid();
                    if(!TextUtils.isEmpty(accessToken)) {
                        //检验accessToken
                        checkAccessToken(accessToken, openid);
                    }else{
                        // On this path the response is cast to SendAuth.Resp, and its one-time
                        // code is exchanged for tokens.
                        getAccessToken(((SendAuth.Resp) baseResp).code);
                    }
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    toast("拒绝授权");
                    toLogin();
                    break;
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    toast("取消授权");
                    toLogin();
                    break;
                // Any other error code, such as a send failure or an unsupported request, ends up
                // here with the same fixed message.
                default:
                    toast("应用签名错误");
                    toLogin();
                    break;
            }
        }
    }

    /**
     * 获取返回的接口调用凭证accessToken
     * @param code
     */
    private void getAccessToken(String code){
        // These are the four parameters of the code exchange: app id, secret, the code, and
        // grant_type "authorization_code".
        Map<String,Object> data=new HashMap<>();
        data.put(WeChatConstant.APP_ID_KEY,WeChatConstant.APP_ID);
        data.put(WeChatConstant.APP_SECRET_KEY,WeChatConstant.APP_SECRET);
        data.put(WeChatConstant.APP_CODE_KEY,code);
        data.put(WeChatConstant.GRANT_TYPE_KEY,WeChatConstant.AUTHORIZATION_CODE);

        wechatApi.getAccessToken(data).enqueue(new OpenCallBack<WXAccessTokenInfo>() {
            @Override
            public  void onSuccess(WXAccessTokenInfo weChatAccessTokenInfo) {
                if(validateSuccess(weChatAccessTokenInfo)){
                    // The tokens are saved before the profile fetch, so a later launch can take
                    // the checkAccessToken path even if the profile or login call fails.
                    saveAccessInfo(weChatAccessTokenInfo);
                    getUserInfo(weChatAccessTokenInfo.getAccess_token(),weChatAccessTokenInfo.getOpenid());
                }else{
                    toast("拒绝授权");
                    toLogin();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                toast("拒绝授权");
                toLogin();
            }
        });
    }

    /**
     * 保存需要保存的微信信息
     * @param info
     */
    private void saveAccessInfo(WXAccessTokenInfo info){
        // The three values are overwritten together, so the stored access token, refresh token and
        // openid always come from the same response.
        mPreferenceHelper.setWeChatAccessToken(info.getAccess_token());
        mPreferenceHelper.setWeChatRefreshToken(info.getRefresh_token());
        mPreferenceHelper.setWeChatOpenid(info.getOpenid());
    }


    /**
     * 检验accessToken是否有效
     * @param accessToken
     * @param openid
     */
    private void checkAccessToken(final String accessToken, final String openid){
        Map<String,Object> data=new HashMap<>();
        data.put(WeChatConstant.ACCESS_TOKEN,accessToken);
        data.put(WeChatConstant.OPENID,openid);

        // The stored openid is sent with the token; an empty openid is still sent as it is.
        wechatApi.checkAccessToken(data).enqueue(new OpenCallBack<WXAccessTokenInfo>() {
            @Override
            public void onSuccess(WXAccessTokenInfo weChatAccessTokenInfo) {
                if(validateSuccess(weChatAccessTokenInfo)){
                    getUserInfo(accessToken,openid);
                }else{
                    // A well-formed reply that fails validateSuccess means the token is no longer
                    // valid, so the refresh token is tried before sending the user back to login.
                    refreshAccessToken();//如果失效则获取新的accessToken
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                toast("拒绝授权");
                // A failed check call, as opposed to an invalid-token reply, skips the refresh
                // attempt and logs out straight away.
                mPreferenceHelper.logout();
                toLogin();
            }
        });
    }

    /**
     * 验证accessToken是否成功
     * @param info
     * @return
     */
    private boolean validateSuccess(WXAccessTokenInfo info){
        // A reply counts as valid if errmsg is "ok", or if errcode and errmsg are both null or
        // empty. For example, errcode "40001" with errmsg "invalid credential" returns false,
        // while a token reply with neither field set returns true.
        if("ok".equals(info.getErrmsg())){
            return true;
        }else if(TextUtils.isEmpty(info.getErrcode())&&TextUtils.isEmpty(info.getErrmsg())){
            return true;
        }

        return false;
    }

    /**
     * 刷新accessToken
     */
    private void refreshAccessToken(){
        // Without a stored refresh token no network call is made.
        String refreshToken = mPreferenceHelper.getWeChatRefreshToken();
        if(TextUtils.isEmpty(refreshToken)){
            toast("登录失效，请重新登录");
            toLogin();
            return;
        }
        Map<String,Object> data=new HashMap<>();
        data.put(WeChatConstant.APP_ID_KEY,WeChatConstant.APP_ID);
        data.put(WeChatConstant.GRANT_TYPE_KEY,WeChatConstant.REFRESH_TOKEN);
        // The constant REFRESH_TOKEN serves both as the grant_type value and as the parameter key
        // that carries the token.
        data.put(WeChatConstant.REFRESH_TOKEN,refreshToken);

        wechatApi.refreshAccessToken(data).enqueue(new OpenCallBack<WXAccessTokenInfo>() {
            @Override
            public void onSuccess(WXAccessTokenInfo info) {
                if(validateSuccess(info)){
                    // The refresh reply replaces all three stored values before the profile is
                    // fetched with the new token.
                    saveAccessInfo(info);
                    getUserInfo(info.getAccess_token(),info.getOpenid());
                }else{
                    toast("登录已过期");
                    mPreferenceHelper.logout();
                    toLogin();
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                toast("登录已过期");
                mPreferenceHelper.logout();
                toLogin();
            }
        });
    }

    /**
     * WXUserInfo转为RequestBody
     * @param info
     * @return
     */
    public RequestBody getRequestBody(WXUserInfo info){
        // Builds the JSON body for the app login: the WeChat profile fields, plus device and app
        // details taken from DeviceHelper.
        DeviceHelper helper=DeviceHelper.getInstance(this);
        Map<String,Object> data=new HashMap<>();
        data.put("type",1);
        data.put("openid",info.getOpenid());
        data.put("unionid",info.getUnionid());
        data.put("headimgurl",info.getHeadimgurl());
        data.put("country",info.getCountry());
        data.put("province",info.getProvince());
        data.put("city",info.getCity());
        data.put("nickname",info.getNickname());
        data.put("sex",info.getSex());
        data.put("imei",helper.getImei());
        data.put("os","Android");
        data.put("devName",helper.getDevice());
        data.put("brand",helper.getBrand());
        data.put("model",helper.getModel());
        data.put("sysVersion",helper.getOSVersion());
        data.put("appVersion",helper.getAppVersionCode());
        // The root check is sent as the integer 1 or 0, not as a boolean.
        data.put("ifRoot",RootUtil.isDeviceRooted()? 1: 0);
        data.put("mac",helper.getMacAddress());
        // The map is serialized by Gson and sent as a UTF-8 JSON body.
        return RequestBody.create(MediaType.parse("application/json; charset=utf-8"), new Gson().toJson(data));
    }

    /**
     * 根据accessToken和openid获取微信中的用户信息
     * @param accessToken
     * @param openid
     */
    private void getUserInfo(String accessToken, String openid){
        Map<String,Object> data=new HashMap<>();
        data.put(WeChatConstant.ACCESS_TOKEN,accessToken);
        data.put(WeChatConstant.OPENID,openid);
        wechatApi.getUserInfo(data).enqueue(new OpenCallBack<WXUserInfo>() {
            @Override
            public void onSuccess(WXUserInfo info) {
               // The profile is not stored locally; it is only converted and forwarded to the app
               // login call.
               authorizationLogin(getRequestBody(info));
            }

            @Override
            public void onFailure(int code, String msg) {
                toast("获取微信用户信息失败");
                mPreferenceHelper.logout();
                toLogin();
            }
        });
    }

    /**
     * 微信登录
     * @param requestBody
     */
    private void authorizationLogin(RequestBody requestBody){
        userApi.authorizationLogin(requestBody).enqueue(new HttpCallBack<ResultEntity<User>>() {
            @Override
            public void onSuccess(ResultEntity<User> entity) {
                // The user is written to preferences first, and AppCache.user is then read back
                // from them, so the cache holds what the preferences return.
                mPreferenceHelper.setLogin(true);
                mPreferenceHelper.setUser(entity.getData());
                AppCache.user=mPreferenceHelper.getUser();
                toMain();
            }

            @Override
            public void onFailure(int code, String msg) {
                // 10019: 账号被封禁
                if(code==10019){
                    // A ban shows no toast here; the flag and the server message are left in
                    // AppCache before LoginActivity opens.
                    AppCache.isAccountBan=true;
                    AppCache.accountBanTip=msg;
                }else {
                    toast("message: "+msg+"\n code: "+code);
                }
                toLogin();
            }
        });
    }

    /**
     * Finishing after the start removes this activity from the back stack, so Back does not return
     * to it.
     */
    private void toMain(){
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        finish();
    }

    private void toLogin(){
        // This is the common exit for every denial, cancel and error path in the authorization
        // flow.
        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);
        finish();
    }
}
