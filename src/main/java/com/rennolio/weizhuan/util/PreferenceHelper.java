/*
 * Names the preference keys for login state, cached device ids, WeChat tokens and the signed-in
 * user, and passes each read and write to the PreferenceUtil singleton. The string getters default
 * to "" and isLogin to false, so a missing key does not come back as null.
 */
package com.rennolio.weizhuan.util;

import com.google.gson.Gson;
import com.rennolio.weizhuan.app.AppCache;
import com.rennolio.weizhuan.bean.User;

public class PreferenceHelper {


    private static volatile PreferenceHelper mPreferenceHelper = null;
    private static final Object LOCK_OBJECT = new Object();

    /**
     * Double-checked locking as in PreferenceUtil; the instance holds no state of its own, so
     * every call works on the same shared preference file.
     */
    public static PreferenceHelper getInstance() {
        if (null == mPreferenceHelper) {
            synchronized (LOCK_OBJECT) {
                if (null == mPreferenceHelper) {
                    mPreferenceHelper = new PreferenceHelper();
                }
            }
        }
        return mPreferenceHelper;
    }

    public void setMacAddress(String deviceMac){
        PreferenceUtil.getInstance().put("macAddress",deviceMac);
    }

    public String getMacAddress(){
        // Key names must match between each setter and getter; "macAddress" and "imei" are read by
        // DeviceHelper before it probes the hardware.
        return (String) PreferenceUtil.getInstance().get("macAddress","");
    }

    public void setImei(String deviceImei){
        PreferenceUtil.getInstance().put("imei",deviceImei);
    }

    public String getImei(){
        return (String) PreferenceUtil.getInstance().get("imei","");
    }

    public void setLogin(boolean isLogin){
        PreferenceUtil.getInstance().put("isLogin",isLogin);
    }

    public Boolean isLogin(){
        return (Boolean) PreferenceUtil.getInstance().get("isLogin",false);
    }

    /**
     * 保存微信openid
     *
     */
    public void setWeChatOpenid(String wxOpenid) {
        PreferenceUtil.getInstance().put("openid", wxOpenid);
    }

    /**
     * 获取微信openid
     *
     */
    public String getWeChatOpenid() {
        return (String) PreferenceUtil.getInstance().get("openid", "");
    }


    /**
     * 保存微信access_token
     *
     */
    public void setWeChatAccessToken(String wxAccessToken) {
        PreferenceUtil.getInstance().put("access_token", wxAccessToken);
    }

    /**
     * 获取微信access_token
     *
     */
    public String getWeChatAccessToken() {
        return (String) PreferenceUtil.getInstance().get("access_token", "");
    }

    /**
     * 保存微信refresh_token
     *
     */
    public void setWeChatRefreshToken(String wxRefreshToken) {
        PreferenceUtil.getInstance().put("refresh_token", wxRefreshToken);
    }

    /**
     * 获取微信refresh_token
     *
     */
    public String getWeChatRefreshToken() {
        return (String) PreferenceUtil.getInstance().get("refresh_token", "");
    }

    /**
     * 持有用户数据
     *
     * @param user 用户数据
     */
    public void setUser(User user) {
        // Stored as JSON text; a null user is written as the text "null".
        PreferenceUtil.getInstance().put("user", new Gson().toJson(user));
    }

    /**
     * 获取用户数据
     *
     */
    public User getUser() {
        // Gson turns the empty default into null, so this returns null when no user was saved or
        // after null was saved.
        return new Gson().fromJson((String) PreferenceUtil.getInstance().get("user", ""), User.class);
    }

    /**
     * Clears the in-memory user, the login flag and the saved WeChat access token, so the next
     * sign-in asks WeChat for a new one. The saved user JSON, openid and refresh token stay.
     */
    public void logout() {
        AppCache.user = null;
        setLogin(false);
        setWeChatAccessToken("");
    }
}
