package fenvedex.tools.newyearcountdown;

import android.content.SharedPreferences;
import android.view.View;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

/**
 * Helpers shared by the screens.
 */
public class Misc {

	/**
	 * Reads the purchase flag stored under key (unpaid by default). Paid hides the ad view, unpaid
	 * shows it and loads an ad. Returns whether the app is paid.
	 */
	public static boolean showAds(AdView adView, String key, SharedPreferences sP,
			String testDevice, boolean testing) {
		boolean purchased = sP.getBoolean(key, false);
		if (purchased) {
			adView.setVisibility(View.GONE);
		} else {
			adView.setVisibility(View.VISIBLE);
			adView.loadAd(new AdRequest.Builder().build());
		}
		return purchased;
	}
}
