// Stand-in for the JPush push-service SDK (cn.jpush.android.api.JPushInterface, 3.x API): only the calls the app makes.
// init registers the device and hands out a registration id (from ANDROID_ID); setAlias records the alias
// under which the push service would deliver. No network, no real pushes.
package cn.jpush.android.api;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class JPushInterface {

	private static String registrationID = "";
	private static String alias;

	public static void init(Context context) {
		if (registrationID.length() == 0) {
			String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
			registrationID = id != null ? id : UUID.randomUUID().toString().replace("-", "");
		}
	}

	public static String getRegistrationID(Context context) {
		return registrationID;
	}

	public static void setAlias(Context context, int sequence, String alias) {
		JPushInterface.alias = alias;
	}
}
