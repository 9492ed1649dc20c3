// Stand-in for the QQ/WeChat sign-in SDK: what a sign-in answers.
package com.official.api.login;

import com.official.api.base.LoginType;

public interface LoginCallback {

    void onQqLoginSuccess(String openid, String code, String accessToken);

    void onWeChatLoginSuccess(String code);

    void onLoginCancel(LoginType loginType);

    void onLoginFailed(LoginType loginType, String message);
}
