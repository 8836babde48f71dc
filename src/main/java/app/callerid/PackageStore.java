package app.callerid;

import android.content.Context;
import android.content.SharedPreferences;

import com.calldorado.data.PackageData;

import org.json.JSONObject;

/** Keeps the newest list of apps that carry this component. */
public class PackageStore {
	private final SharedPreferences prefs;

	public PackageStore(Context context) {
		prefs = context.getSharedPreferences("cdo_packages", Context.MODE_PRIVATE);
	}

	public PackageData getPackageData() {
		String json = prefs.getString("packageData", null);
		try {
			return json == null ? null : PackageData.fromJson(new JSONObject(json));
		} catch (Exception e) {
			return null;
		}
	}

	public void setPackageData(PackageData data) {
		try {
			prefs.edit().putString("packageData", PackageData.toJson(data).toString()).apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
