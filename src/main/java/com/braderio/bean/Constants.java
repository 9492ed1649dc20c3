/*
 * Shared constants: the portal home page, which is also the Retrofit base URL, a camera bus topic,
 * and the sign-in app ids.
 */
package com.braderio.bean;

public class Constants {

    public static final String HOME_PAGE = "https://user.portal.example/";

    public static final String OPEN_CAMERA_SIGNAL = "open_camera_signal";

    public static final String QQ_APPID = "YOUR_QQ_APP_ID";

    public static final String WECHAT_APPID = com.lanreno.Constants.APP_ID;

}
