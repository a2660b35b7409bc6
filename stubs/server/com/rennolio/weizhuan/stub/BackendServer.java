/*
 * Stand-in for the app's back end (a small working replacement): authorizationLogin registers or
 * finds the user by openid and unionid and issues a tokenId and a homeurl on this server; an openid
 * it refuses gets that code (10019: banned) and message; bindMaster records a known user's master;
 * /home serves the home page.
 */
package com.rennolio.weizhuan.stub;

import java.util.HashMap;
import java.util.Map;

public class BackendServer extends StubServer {

    public static final int SUCCESS = 200;
    public static final int ACCOUNT_BAN = 10019;

    private final Map<String, Map<String, Object>> refused = new HashMap<>();
    private final Map<String, String> userIds = new HashMap<>();
    private final Map<String, String> tokens = new HashMap<>();
    private final Map<String, String> masters = new HashMap<>();

    /** Refuses this openid's sign-in with code and message (ACCOUNT_BAN and its tip for a ban). */
    public synchronized void refuse(String openid, int code, String message) {
        refused.put(openid, result(code, message));
    }

    /** The id of the user that signed in with this openid and unionid, or null. */
    public synchronized String userId(String openid, String unionid) {
        return userIds.get(openid + "|" + unionid);
    }

    public synchronized String masterOf(String userId) {
        return masters.get(userId);
    }

    @Override
    protected Object answer(String path, Map<String, String> p) {
        switch (path) {
            case "/user/authorizationLogin":
                String openid = p.get("openid");
                if (openid == null || openid.isEmpty()) {
                    return result(400, "缺少openid");
                }
                if (refused.containsKey(openid)) {
                    return refused.get(openid);
                }
                String key = openid + "|" + p.get("unionid");
                if (!userIds.containsKey(key)) {
                    userIds.put(key, String.valueOf(userIds.size() + 1));
                }
                String tokenId = "token-" + (tokens.size() + 1);
                tokens.put(tokenId, userIds.get(key));
                Map<String, Object> answer = result(SUCCESS, "ok");
                answer.put("data", map("tokenId", tokenId, "homeurl", url() + "home"));
                return answer;
            case "/user/bindMaster":
                String user = tokens.get(p.get("tokenid"));
                if (user == null) {
                    return result(401, "tokenid无效");
                }
                String master = p.get("masterId");
                if (!userIds.containsValue(master) || master.equals(user)) {
                    return result(404, "师傅不存在");
                }
                masters.put(user, master);
                return result(SUCCESS, "ok");
            case "/home":
                return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>转发赚钱</title></head><body>"
                        + "<button onclick=\"weizhuan.shareArticle(JSON.stringify({url:location.href,title:'转发赚钱',shareMode:1}))\">分享</button>"
                        + "</body></html>";
            default:
                return null;
        }
    }

    private static Map<String, Object> result(int code, String message) {
        return map("code", code, "message", message);
    }
}
