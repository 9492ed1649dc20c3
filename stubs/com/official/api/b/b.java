// Stand-in for the QQ/WeChat sign-in SDK: the sign-in service is not here, so every sign-in fails.
package com.official.api.b;

import android.app.Activity;

import com.official.api.base.LoginType;

public class b {

    public static void a(Activity activity, com.official.api.a.a listener) {
        listener.callback.onLoginFailed(LoginType.QQ, "QQ登录服务不可用");
    }

    public static void a(Activity activity, com.official.api.a.b listener) {
        listener.callback.onLoginFailed(LoginType.WECHAT, "微信登录服务不可用");
    }
}
