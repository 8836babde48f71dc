/*
 * Decides consent from the device's first locale: isConsentRequired looks its country up in a
 * fixed list. hasConsent, and isAdPersonalizationEnabled through it, pass when no consent is
 * required or the client config reports the user's consent. areConditionsAccepted compares two
 * comma-separated lists. The remaining helpers are independent of one another: logging, lookups by
 * class name, dp conversion, the overlay window type, bitmaps, and number cleaning and formatting.
 * formatPhoneNumber picks its country from a search result's first address.
 */
package com.calldorado.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Build;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.CalldoradoLogger;
import com.calldorado.data.Address;
import com.calldorado.data.Item;
import com.calldorado.data.Search;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;

/**
 * Consent rules of the caller-ID component (where consent is required, whether the user gave it,
 * which conditions are accepted) and the small view and number helpers its screens share.
 */
public final class ConsentUtils {
	private static final String TAG = "ConsentUtils";
	/** Countries of the European Economic Area and the UK, where consent is required. */
	private static final List<String> CONSENT_COUNTRIES = Arrays.asList("AT", "BE", "BG", "HR", "CY", "CZ", "DK",
			"EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT", "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI",
			"ES", "SE", "IS", "LI", "NO", "GB");

	/** Where an event is reported to. */
	public enum Source {
		crashlytics
	}

	private ConsentUtils() {
	}

	/** Consent is required when the device's country is in the EEA or the UK. */
	public static boolean isConsentRequired(Context context) {
		// getLocales() needs API 24 and gives the user's preferred locales, so the country comes
		// from the language settings, not the SIM or network. A locale without a country gives "",
		// which is not in the list, so no consent is then required.
		Locale locale = context.getResources().getConfiguration().getLocales().get(0);
		return CONSENT_COUNTRIES.contains(locale.getCountry());
	}

	/** The user may be served: no consent is required, or it was given. */
	public static boolean hasConsent(Context context) {
		// Short-circuit: the client config is read only when consent is required.
		return !isConsentRequired(context) || CalldoradoApplication.getInstance(context).getClientConfig().getUserConsent();
	}

	public static boolean isAdPersonalizationEnabled(Context context) {
		return hasConsent(context);
	}

	public static boolean combineConsent(boolean userConsent, boolean accepted) {
		return userConsent && accepted;
	}

	/** True when every comma-separated condition in required is among the accepted ones. */
	public static boolean areConditionsAccepted(String accepted, String required) {
		HashSet<String> acceptedSet = new HashSet<>();
		// Each accepted part is trimmed, so "a, b" gives the set {a, b}.
		for (String condition : (accepted == null ? "" : accepted).split(",")) acceptedSet.add(condition.trim());
		for (String condition : (required == null ? "" : required).split(",")) {
			// Example: with accepted "a, b", required "b,c" fails on "c", while required "b"
			// passes. A null or empty required string splits into [""], which is skipped, so it
			// always passes.
			if (!condition.trim().isEmpty() && !acceptedSet.contains(condition.trim())) return false;
		}
		return true;
	}

	public static void logEvent(Context context, String event, Source source, String value) {
		// Only writes a log line, naming the source by its enum name, for example "crashlytics
		// event: call_started". An empty value adds nothing after the event.
		CalldoradoLogger.info(TAG, source + " event: " + event + (TextUtils.isEmpty(value) ? "" : " " + value));
	}

	public static void logCallStarted(Context context) {
		logEvent(context, "call_started", Source.crashlytics, "");
	}

	public static boolean isClassPresent(String name) {
		return getClassByName(name) != null;
	}

	public static Class getClassByName(String name) {
		try {
			// An empty or null name gives null without a lookup. Class.forName also initialises
			// the class when it is found.
			return TextUtils.isEmpty(name) ? null : Class.forName(name);
		} catch (ClassNotFoundException e) {
			return null;
		}
	}

	public static int getTargetSdkVersion(Context context) {
		return context.getApplicationInfo().targetSdkVersion;
	}

	public static String getAppName(Context context) {
		ApplicationInfo info = context.getApplicationInfo();
		// String.valueOf turns the CharSequence label into a String.
		return String.valueOf(context.getPackageManager().getApplicationLabel(info));
	}

	public static int convertDpToPx(Context context, int dp) {
		// Rounds up, so at density 1.5, 3 dp gives 4.5 and then 5 px, and any positive dp gives at
		// least 1 px.
		return (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics()));
	}

	public static int getOverlayWindowType() {
		// From API 26 overlays must use TYPE_APPLICATION_OVERLAY. Older versions use TYPE_PHONE.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
				: WindowManager.LayoutParams.TYPE_PHONE;
	}

	/** Shrinks a view's text on screens narrower than 360dp, so the aftercall header fits. */
	public static void adjustView(Context context, TextView view) {
		if (context.getResources().getConfiguration().screenWidthDp < 360) {
			// Fixed at 14sp. On screens 360dp or wider the view keeps whatever size it already
			// has.
			view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		}
	}

	/** Draws a detached view at its measured size. */
	public static Bitmap viewToBitmap(View view) {
		view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
		// At least 1 pixel each way, because createBitmap throws for a zero width or height, for
		// example for an empty view.
		int width = Math.max(1, view.getMeasuredWidth());
		int height = Math.max(1, view.getMeasuredHeight());
		view.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		view.draw(new Canvas(bitmap));
		return bitmap;
	}

	public static Bitmap decodeBitmap(byte[] bytes) {
		// The bytes must be non-null. BitmapFactory returns null when they are not a decodable
		// image.
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/** The number with digits only (and a leading +), then the number as given. */
	public static String[] cleanNumber(Context context, String number) {
		// Keeps only digits and plus signs, wherever they are: "+45 12-34 56" becomes "+45123456".
		String cleaned = number.replaceAll("[^0-9+]", "");
		return new String[]{cleaned, number};
	}

	/**
	 * The number formatted the way its country writes it: the country of the search result's
	 * first address, else the device's; with the business name in front when asked and known.
	 */
	public static String formatPhoneNumber(Context context, String number, Search search, boolean showCompanyName) {
		if (TextUtils.isEmpty(number)) {
			return number;
		}
		// The device's locale country is the fallback when the search result has no usable address
		// country.
		String country = context.getResources().getConfiguration().getLocales().get(0).getCountry();
		Item item = Search.getFirstItem(search);
		if (item != null && item.getAddresses() != null && !item.getAddresses().isEmpty()) {
			Address address = item.getAddresses().get(0);
			// Uppercased with Locale.ROOT, the two-letter ISO form that formatNumber takes as its
			// country.
			if (!TextUtils.isEmpty(address.getCountryCode())) country = address.getCountryCode().toUpperCase(Locale.ROOT);
		}
		String formatted = PhoneNumberUtils.formatNumber(number, country);
		// formatNumber gives null when it cannot format the number, and then the number is
		// returned as passed in.
		if (formatted == null) formatted = number;
		if (showCompanyName && item != null && item.isBusiness() && item.hasName()) {
			// Only for a business item with a non-empty name, for example "Acme" followed by a
			// space and the formatted number.
			formatted = item.getName() + " " + formatted;
		}
		return formatted;
	}
}
