/*
 * Holds one re-engagement message and keeps it as JSON under its name in a private
 * SharedPreferences file. A Builder fills a new instance and save writes it; load reads one back
 * by name, decoding the image from Base64 and the dates from epoch milliseconds.
 */
package com.calldorado.android.ui.views.reengagement;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import org.json.JSONObject;

import java.util.Date;

/**
 * A re-engagement message that another app sends to be shown on the aftercall screen: a name, a
 * link, a text, an image and the dates it runs between. Saved ones are kept by name.
 */
public class DynamicReEngagement {
	static final String PREFS = "cdo_reengagement";
	private final String name;
	private String url;
	private String message;
	private byte[] image;
	private int imageId;
	private Date startDate;
	private Date endDate;

	private DynamicReEngagement(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}

	public String getMessage() {
		return message;
	}

	public byte[] getImage() {
		return image;
	}

	public Date getEndDate() {
		return endDate;
	}

	/** The saved re-engagement of that name, or null. */
	public static DynamicReEngagement load(Context context, String name) {
		// A name never saved returns null here, and malformed JSON returns null from the catch.
		String json = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(name, null);
		if (json == null) return null;
		try {
			JSONObject object = new JSONObject(json);
			DynamicReEngagement saved = new DynamicReEngagement(name);
			// A null url or message was left out when saved, so it comes back as an empty string,
			// and a missing imageId as 0.
			saved.url = object.optString("url");
			saved.message = object.optString("message");
			saved.imageId = object.optInt("imageId");
			if (object.has("image")) saved.image = Base64.decode(object.getString("image"), Base64.NO_WRAP);
			if (object.has("start")) saved.startDate = new Date(object.getLong("start"));
			if (object.has("end")) saved.endDate = new Date(object.getLong("end"));
			return saved;
		} catch (Exception e) {
			return null;
		}
	}

	public static class Builder {
		/**
		 * Setters change this one instance, so the object save returns is also altered by later
		 * setter calls on the same builder.
		 */
		private final DynamicReEngagement engagement;

		public Builder(String name) {
			engagement = new DynamicReEngagement(name);
		}

		public Builder setUrl(String url) {
			engagement.url = url;
			return this;
		}

		public Builder setMessage(String message) {
			engagement.message = message;
			return this;
		}

		public Builder setImage(byte[] image) {
			engagement.image = image;
			return this;
		}

		public Builder setImageId(int imageId) {
			engagement.imageId = imageId;
			return this;
		}

		/**
		 * The array needs at least two elements: index 0 is the start and index 1 the end, either
		 * of which may be null.
		 */
		public Builder setDates(Date[] dates) {
			engagement.startDate = dates[0];
			engagement.endDate = dates[1];
			return this;
		}

		/** Keeps the re-engagement under its name, replacing an older one of that name. */
		public DynamicReEngagement save(Context context) {
			try {
				JSONObject object = new JSONObject().put("url", engagement.url).put("message", engagement.message)
						.put("imageId", engagement.imageId);
				// Only present values are written, so load's has checks leave an absent image and
				// absent dates null.
				if (engagement.image != null) object.put("image", Base64.encodeToString(engagement.image, Base64.NO_WRAP));
				if (engagement.startDate != null) object.put("start", engagement.startDate.getTime());
				if (engagement.endDate != null) object.put("end", engagement.endDate.getTime());
				SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
				// apply writes in the background; String.valueOf turns a null name into the key
				// "null".
				prefs.edit().putString(String.valueOf(engagement.name), object.toString()).apply();
			} catch (Exception e) {
				// On a JSON error nothing is written, yet the unsaved instance is still returned.
				e.printStackTrace();
			}
			return engagement;
		}
	}
}
