// Stand-in for the Flurry analytics SDK (com.flurry.android.FlurryAgent): only the calls the app makes.
// Analytics sessions are not recorded or sent anywhere.
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
