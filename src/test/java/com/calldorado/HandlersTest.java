/*
 * Robolectric tests of the component's broadcast handling. One test sends a re-engagement
 * broadcast and loads it back by name. One passes a package-removal intent to ActionReceiver,
 * which prunes the stored competitor list. One replays the pacemaker broadcast that the start
 * sent, and checks that the receiver leaves the sender's own asset entry unchanged.
 */
package com.calldorado;

import static callid.name.announcer.AppTestSupport.app;
import static com.calldorado.CallerIdTestSupport.config;
import static com.calldorado.CallerIdTestSupport.settle;
import static com.calldorado.CallerIdTestSupport.start;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.actionreceiver.ActionReceiver;
import com.calldorado.android.ui.views.reengagement.DynamicReEngagement;
import com.calldorado.data.Assets;
import com.calldorado.data.Competitor;
import com.calldorado.data.PackageData;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import app.callerid.PackageStore;

@RunWith(RobolectricTestRunner.class)
public class HandlersTest {
	@Test
	public void reEngagementIsSavedAndReadBack() throws Exception {
		// This broadcast goes out through the app, so a registered receiver handles it, and settle
		// gives that receiver time to run before the entry is loaded.
		app().sendBroadcast(new Intent("com.calldorado.android.intent.DYNAMIC_RE_ENGAGEMENT")
				.putExtra("name", "summer").putExtra("url", "http://127.0.0.1/summer").putExtra("message", "Come back")
				.putExtra("image", new byte[]{1, 2, 3}).putExtra("start_date", 1000L).putExtra("end_date", 2000L)
				.putExtra("from", "other.app"));
		settle(Duration.ofMillis(250));

		// The entry is stored under its name extra, so it is loaded back by the same name.
		DynamicReEngagement saved = DynamicReEngagement.load(app(), "summer");
		assertEquals("http://127.0.0.1/summer", saved.getUrl());
		assertEquals("Come back", saved.getMessage());
		assertArrayEquals(new byte[]{1, 2, 3}, saved.getImage());
		// The end date comes from the end_date extra, read as milliseconds: 2000 becomes new
		// Date(2000).
		assertEquals(new Date(2000L), saved.getEndDate());
	}

	@Test
	public void removedPackageIsDroppedFromTheList() throws Exception {
		start();
		PackageStore store = CalldoradoApplication.getInstance(app()).getPackageStore();
		// There are two competitors, the package about to be removed and the app's own package.
		store.setPackageData(new PackageData(new Date(), new ArrayList<>(Arrays.asList(
				new Competitor("com.example.gone", 1), new Competitor(app().getPackageName(), 2)))));

		// onReceive is called directly and synchronously, so no settling is needed; the removed
		// package's name is the part of the URI after the package: scheme.
		new ActionReceiver().onReceive(app(), new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.gone")));
		assertEquals(1, store.getPackageData().getCompetitors().size());
		// Once the first entry has been removed, the app's own package becomes the first
		// competitor held in the config.
		assertEquals(app().getPackageName(), config().getFirstCompetitor());
	}

	@Test
	public void pacemakerFromThisInstallIsIgnored() throws Exception {
		start();
		Intent pacemaker = null;
		// Of all broadcasts sent since the start, the last one with the pacemaker action is kept,
		// and it must carry this install's client id.
		for (Intent intent : shadowOf(app()).getBroadcastIntents()) {
			if ("com.calldorado.android.intent.PACEMAKER".equals(intent.getAction())) pacemaker = intent;
		}
		assertEquals("the start tells the other apps", config().getClid(), pacemaker.getStringExtra("CALLDORADO_PACKAGES_EXTRA_3"));

		String clid = config().getClid();
		// The assets get an entry under this install's own client id, with timestamp 5; if the
		// pacemaker were treated as coming from another install, that timestamp would be replaced.
		config().setAssets(Assets.fromJson(new JSONObject().put("date", 1L)
				.put("entries", new JSONObject().put(clid, new JSONObject().put("timestamp", 5L)))));
		new ActionReceiver().onReceive(app(), pacemaker);
		assertEquals("its own entry is not refreshed", 5L,
				Assets.toJson(config().getAssets()).getJSONObject("entries").getJSONObject(clid).getLong("timestamp"));
	}
}
