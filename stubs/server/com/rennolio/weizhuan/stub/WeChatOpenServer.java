/*
 * Stand-in for WeChat's open API (a sign-in service that can't be had here): a plain one, answering
 * from its own state. An account that authorises gets a one-time code; the code gives an access
 * token, a refresh token and the openid; sns/auth, the refresh and userinfo check those tokens.
 * Errors answer with WeChat-style errcode and errmsg.
 */
package com.rennolio.weizhuan.stub;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class WeChatOpenServer extends StubServer {

    private final String appId;
    private final String secret;
    private final Map<String, Map<String, Object>> profiles = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Set<String> usedCodes = new HashSet<>();
    private final Map<String, String> accessTokens = new HashMap<>();
    private final Map<String, String> refreshTokens = new HashMap<>();
    /**
     * Tokens here expire only when expire() names them, and expires_in says 7200 with no clock
     * behind it, unlike WeChat, where an access token lapses after that many seconds.
     */
    private final Set<String> expired = new HashSet<>();
    private int serial;

    public WeChatOpenServer(String appId, String secret) {
        this.appId = appId;
        this.secret = secret;
    }

    /** The WeChat account openid (made on first use) authorises the app: a one-time code. */
    public synchronized String authorize(String openid) {
        if (!profiles.containsKey(openid)) {
            profiles.put(openid, map("openid", openid, "unionid", "union-" + openid, "nickname", "用户" + openid,
                    "sex", 1, "province", "广东", "city", "深圳", "country", "中国", "headimgurl", url() + "head/" + openid));
        }
        String code = "code-" + (++serial);
        codes.put(code, openid);
        return code;
    }

    /** Expires an access or a refresh token. */
    public synchronized void expire(String token) {
        expired.add(token);
    }

    @Override
    protected Object answer(String path, Map<String, String> p) {
        switch (path) {
            case "/sns/oauth2/access_token":
                if (!appId.equals(p.get("appid")) || !"authorization_code".equals(p.get("grant_type"))) {
                    return error(40013, "invalid appid");
                }
                if (!secret.equals(p.get("secret"))) {
                    return error(40125, "invalid appsecret");
                }
                // A code here is one-time but never lapses with time, unlike WeChat, whose codes
                // also expire a short while after issue.
                String openid = codes.remove(p.get("code"));
                if (openid == null) {
                    return usedCodes.contains(p.get("code")) ? error(40163, "code been used") : error(40029, "invalid code");
                }
                usedCodes.add(p.get("code"));
                String refreshToken = "refresh-" + (++serial);
                refreshTokens.put(refreshToken, openid);
                return tokens(openid, refreshToken);
            case "/sns/oauth2/refresh_token":
                if (!appId.equals(p.get("appid")) || !"refresh_token".equals(p.get("grant_type"))) {
                    return error(40013, "invalid appid");
                }
                String owner = refreshTokens.get(p.get("refresh_token"));
                if (owner == null) {
                    return error(40030, "invalid refresh_token");
                }
                if (expired.contains(p.get("refresh_token"))) {
                    return error(42002, "refresh_token expired");
                }
                return tokens(owner, p.get("refresh_token"));
            case "/sns/auth":
            case "/sns/userinfo":
                String user = accessTokens.get(p.get("access_token"));
                if (user == null || !user.equals(p.get("openid"))) {
                    return error(40001, "invalid credential, access_token is invalid or not latest");
                }
                if (expired.contains(p.get("access_token"))) {
                    return error(42001, "access_token expired");
                }
                return path.equals("/sns/auth") ? error(0, "ok") : profiles.get(user);
            default:
                return null;
        }
    }

    private Map<String, Object> tokens(String openid, String refreshToken) {
        String accessToken = "access-" + (++serial);
        accessTokens.put(accessToken, openid);
        return map("access_token", accessToken, "expires_in", 7200, "refresh_token", refreshToken,
                "openid", openid, "scope", "snsapi_userinfo");
    }

    private static Map<String, Object> error(int errcode, String errmsg) {
        return map("errcode", errcode, "errmsg", errmsg);
    }
}
