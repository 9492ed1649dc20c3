// Stand-in for the QQ/WeChat sign-in SDK: the sign-in service is not here, so every sign-in fails.
package com.official.api.login;

import android.app.Activity;

import com.official.api.base.LoginType;
import com.official.api.listener.QqLoginListener;
import com.official.api.listener.WeChatLoginListener;

public class LoginManager {

    public static void login(Activity activity, QqLoginListener listener) {
        listener.callback.onLoginFailed(LoginType.QQ, "QQ登录服务不可用");
    }

    public static void login(Activity activity, WeChatLoginListener listener) {
        listener.callback.onLoginFailed(LoginType.WECHAT, "微信登录服务不可用");
    }
}
