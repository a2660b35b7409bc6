/*
 * Process-wide static fields for the signed-in user and the ban state; they live only in memory
 * and are lost when the process ends.
 */
package com.rennolio.weizhuan.app;

import com.rennolio.weizhuan.bean.User;

/**
 * 内存中的全局数据
 */
public class AppCache {

    // 当前登录用户
    public static User user;

    // 账号是否被封禁, 及后台给出的封禁提示
    public static boolean isAccountBan;
    public static String accountBanTip;
}
