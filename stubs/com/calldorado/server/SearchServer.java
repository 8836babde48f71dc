package com.calldorado.server;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calldorado.android.CalldoradoLogger;
import com.calldorado.android.actionreceiver.chain.ResponseSender;
import com.calldorado.data.Address;
import com.calldorado.data.Item;
import com.calldorado.data.Phone;
import com.calldorado.data.Search;
import com.calldorado.util.ByteUtils;
import com.calldorado.util.CryptoUtils;
import com.calldorado.util.PhoneUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Stand-in for the number-search server. It takes the component's encrypted SEARCH broadcast,
 * decrypts the number, looks it up in directory.json beside this class (a few made-up entries)
 * and answers with SCRAPPING_COMM_END through {@link ResponseSender}: the entry found, or a
 * search with no result.
 */
public class SearchServer extends BroadcastReceiver {
	private static final String TAG = "SearchServer";

	@Override
	public void onReceive(Context context, Intent intent) {
		byte[] iv = intent.getByteArrayExtra("iv");
		byte[] encrypted = ByteUtils.decode(intent.getStringExtra("phone"));
		byte[] plain = iv == null || encrypted == null ? null : CryptoUtils.decrypt(encrypted, iv);
		if (plain == null) {
			CalldoradoLogger.warning(TAG, "request could not be decrypted");
			return;
		}
		String number = new String(plain, StandardCharsets.UTF_8);
		Search search = lookup(number);
		CalldoradoLogger.info(TAG, "search for " + number + ": " + search);
		new ResponseSender(context).send(null, new ArrayList<Object>(Collections.singletonList(search)),
				intent.getBooleanExtra("manualSearch", false) ? number : null);
	}

	/** The directory entry for the number, or a search with no result. */
	public static Search lookup(String number) {
		Search search = new Search();
		search.setNumber(number);
		String wanted = PhoneUtils.normalizeNumber(number);
		try {
			JSONArray directory = new JSONArray(readDirectory());
			for (int i = 0; i < directory.length(); i++) {
				JSONObject entry = directory.getJSONObject(i);
				if (wanted != null && wanted.replace("+", "").length() >= 6 && entry.getString("number").endsWith(wanted.replace("+", ""))) {
					search.setStatus(Search.STATUS_OK);
					search.getItems().add(toItem(entry));
					return search;
				}
			}
		} catch (Exception e) {
			CalldoradoLogger.error(TAG, "directory unreadable: " + e);
		}
		search.markNoResult();
		return search;
	}

	private static Item toItem(JSONObject entry) {
		Item item = new Item();
		item.setId(entry.optString("number"));
		item.setType(entry.optBoolean("business") ? "business" : "person");
		item.setSource("directory");
		item.setName(entry.optString("name"));
		item.setBusiness(entry.optBoolean("business"));
		item.setSpam(entry.optBoolean("spam"));
		Phone phone = new Phone();
		phone.setNumber(entry.optString("number"));
		phone.setType(entry.optBoolean("business") ? "business" : "mobile");
		item.getPhones().add(phone);
		Address address = new Address();
		address.setStreet(entry.optString("street", null));
		address.setHouseNumber(entry.optString("houseNumber", null));
		address.setZip(entry.optString("zip", null));
		address.setCity(entry.optString("city", null));
		address.setCountry(entry.optString("country", null));
		address.setCountryCode(entry.optString("countryCode", null));
		item.getAddresses().add(address);
		return item;
	}

	private static String readDirectory() throws Exception {
		try (InputStream in = SearchServer.class.getResourceAsStream("directory.json")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int read; (read = in.read(buffer)) > 0; ) out.write(buffer, 0, read);
			return out.toString("UTF-8");
		}
	}
}
