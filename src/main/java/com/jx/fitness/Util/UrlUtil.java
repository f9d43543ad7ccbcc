/*
 * Chooses the server addresses used by the app, switching between a test base and a production
 * base with the isTest flag. The fitness.server system property can override the production base.
 * Each sign page address is the base plus the same page path.
 */
package com.jx.fitness.Util;

import com.jx.fitness.Identity.CurrentUser;

/**
 * 网址获取映射工具
 */
public class UrlUtil {
    static boolean isTest = false;
    private static final String testServerUrlBase = "http://192.168.1.6:3000/";
    private static final String testServerSignUrl = testServerUrlBase + "view/sign.html#/";

    private static final String serverUrlBase = System.getProperty("fitness.server", "http://203.0.113.10:3000/");
    private static final String serverSignUrl = serverUrlBase + "view/sign.html#/";

    public static String GetServerBase() {
        return isTest ? testServerUrlBase : serverUrlBase;
    }

    public static String GetServerSign() {
        return isTest ? testServerSignUrl : serverSignUrl;
    }

    //根据邮箱构建验证链接
    public static String GetServerSignVerfify() {
        // An id of 0 means no user is signed in, so null is returned. Otherwise the current user's
        // email is appended to the verify route.
        if (CurrentUser.GetInstance().GetId() == 0) {
            return null;
        } else {
            return GetServerBase() + "view/sign.html#/signverify/" + CurrentUser.GetInstance().GetEmail();
        }
    }

}
