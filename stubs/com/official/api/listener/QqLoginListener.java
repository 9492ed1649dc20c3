// Stand-in for the QQ/WeChat sign-in SDK: the QQ sign-in listener.
package com.official.api.listener;

import com.official.api.login.LoginCallback;

public class QqLoginListener {

    public final LoginCallback callback;

    public QqLoginListener(LoginCallback callback) {
        this.callback = callback;
    }
}
