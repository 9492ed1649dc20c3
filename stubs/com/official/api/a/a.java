// Stand-in for the QQ/WeChat sign-in SDK: the QQ sign-in listener.
package com.official.api.a;

import com.official.api.b.a_2;

public class a {

    public final a_2 callback;

    public a(a_2 callback) {
        this.callback = callback;
    }
}
