/*
 * Turns a dynamic re-engagement broadcast into a saved DynamicReEngagement built from the intent's
 * extras. Intents with another action, or with no extras, go to the next handler. Unlike the other
 * handlers here, it does not check startedAfterConfig.
 */
package com.calldorado.android.actionreceiver.chain;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.calldorado.android.CalldoradoLogger;
import com.calldorado.android.ui.views.reengagement.DynamicReEngagement;

import java.util.Date;

public class ReEngagementHandler extends BaseIntentHandler {

	//Constants
	private static final String TAG = "";

	public ReEngagementHandler(Context context) {
		super(context);
	}

	@Override
	public final void handleIntent(Intent intent) {
		if (intent.getAction().equals("com.calldorado.android.intent.DYNAMIC_RE_ENGAGEMENT")) {
			CalldoradoLogger.debug(TAG, " processing intent ...");
			currentIntent = intent;

			CalldoradoLogger.debug(TAG, "Intent package: " + intent.getPackage());

			// Even though the action matched, an intent without extras is forwarded rather than
			// handled.
			if (intent.getExtras() == null) {
				if (next != null) {
					next.handleIntent(intent);
					return;
				}
				return;
			}
			Bundle extras = intent.getExtras();

			String name = extras.getString("name");
			String url = extras.getString("url");
			String message = extras.getString("message");
			// Missing ints and longs read as 0, which the checks below treat as not set.
			int imageId = extras.getInt("image_id", 0);
			long startDate = extras.getLong("start_date");
			long endDate = extras.getLong("end_date");
			byte[] image = extras.getByteArray("image");

			DynamicReEngagement.Builder dynamicReEngagement = new DynamicReEngagement.Builder(name);
			if (url != null) {
				dynamicReEngagement = dynamicReEngagement.setUrl(url);
			} else {
				// A missing url or message becomes an empty string rather than null.
				dynamicReEngagement = dynamicReEngagement.setUrl("");
			}

			if (message != null) {
				dynamicReEngagement = dynamicReEngagement.setMessage(message);
			} else {
				dynamicReEngagement = dynamicReEngagement.setMessage("");
			}

			if (image != null && image.length > 0) {
				dynamicReEngagement = dynamicReEngagement.setImage(image);
			}
			if (imageId != 0) {
				dynamicReEngagement = dynamicReEngagement.setImageId(imageId);
			}
			// Both bounds are needed: start 1000 with end 0 sets no date range.
			if (startDate != 0 && endDate != 0) {
				dynamicReEngagement = dynamicReEngagement.setDates(new Date[] {new Date(startDate), new Date(endDate)});
			}

			dynamicReEngagement.save(context.getApplicationContext());

			CalldoradoLogger.info(TAG, "Comes from " + extras.getString("from"));
		} else if (next != null) {
			next.handleIntent(intent);
		}
	}
}
