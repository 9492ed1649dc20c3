// Stand-in for the QQ/WeChat sign-in SDK (a sign-in service, not rebuilt here): which client a sign-in used.
package com.official.api.base;

public enum LoginType {
    QQ, WECHAT
}
