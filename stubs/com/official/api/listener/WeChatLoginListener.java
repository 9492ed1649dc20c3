// Stand-in for the QQ/WeChat sign-in SDK: the WeChat sign-in listener.
package com.official.api.listener;

import com.official.api.login.LoginCallback;

public class WeChatLoginListener {

    public final LoginCallback callback;

    public WeChatLoginListener(LoginCallback callback) {
        this.callback = callback;
    }
}
