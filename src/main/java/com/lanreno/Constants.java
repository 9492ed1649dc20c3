/*
 * Holds app and partner credential strings as public static non-final fields, so any code can
 * reassign them.
 */
package com.lanreno;

public class Constants {

	// **微信开发平台应用的唯一标签
	public static String APP_ID = "YOUR_WECHAT_APP_ID";

	public static String APP_KEY = "YOUR_APP_KEY";

	public static String APP_SECRET = "YOUR_APP_SECRET";

	public static String PARTNER_KEY = "YOUR_PARTNER_KEY";

	public static String PARTNER_ID = "YOUR_PARTNER_ID";

}
