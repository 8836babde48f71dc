package app.callerid;

import android.content.Context;
import android.content.pm.PackageManager;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.CalldoradoLogger;
import com.calldorado.android.ClientConfig;
import com.calldorado.data.Competitor;
import com.calldorado.data.PackageData;

import java.util.ArrayList;
import java.util.Date;

/**
 * After a package change, drops the apps carrying this component that are no longer installed
 * from the stored list, and makes the first one left the first competitor.
 */
public class PackageChangeProcessor {
	private static final String TAG = "PackageChangeProcessor";

	public static void process(Context context) {
		CalldoradoApplication app = CalldoradoApplication.getInstance(context);
		PackageStore store = app.getPackageStore();
		PackageData data = store.getPackageData();
		if (data == null) {
			CalldoradoLogger.debug(TAG, "no package list to update");
			return;
		}
		PackageManager packageManager = context.getPackageManager();
		ArrayList<Competitor> installed = new ArrayList<>();
		for (Competitor competitor : data.getCompetitors()) {
			try {
				packageManager.getPackageInfo(competitor.getPackageName(), 0);
				installed.add(competitor);
			} catch (PackageManager.NameNotFoundException e) {
				CalldoradoLogger.info(TAG, "removed: " + competitor.getPackageName());
			}
		}
		store.setPackageData(new PackageData(new Date(), installed));
		ClientConfig config = app.getClientConfig();
		config.setFirstCompetitor(installed.isEmpty() ? null : installed.get(0).getPackageName());
	}
}
