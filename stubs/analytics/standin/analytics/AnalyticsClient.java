package standin.analytics;

import android.util.Log;

import java.util.List;

/**
 * Stand-in for the analytics service's client, which is not rebuilt here: it only logs the hits
 * that util.CustomTracker hands it.
 */
public class AnalyticsClient {
	public static void send(String accountCode, List<String> hits) {
		for (int i = 0; i < hits.size(); i++) {
			Log.i("Analytics", accountCode + " " + hits.get(i));
		}
	}
}
