// Stand-in for the QQ/WeChat sign-in SDK: the WeChat sign-in listener.
package com.official.api.a;

import com.official.api.b.a_2;

public class b {

    public final a_2 callback;

    public b(a_2 callback) {
        this.callback = callback;
    }
}
