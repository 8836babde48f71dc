/*
 * Builds the aftercall screen from whichever intent arrives. show reads the extras, falls back to
 * the application's live PhoneStateData for anything missing, and takes name, spam and business
 * from contacts and the search's first item. It then rebuilds the caller card and search view.
 * onCreate also wires the reminder button and starts the news poll. scheduleReminder packs the
 * current fields into an alarm, so a reminder can bring the same call back.
 */
package com.calldorado.android.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.R;
import com.calldorado.android.contact.Contact;
import com.calldorado.android.contact.ContactApi;
import com.calldorado.android.notifications.CallReminderNotificationReceiver;
import com.calldorado.android.search_dialog.SearchBadge;
import com.calldorado.android.ui.CardViews.CardCallerInfo;
import com.calldorado.android.ui.CardViews.CardNews;
import com.calldorado.data.Item;
import com.calldorado.data.Search;

import org.json.JSONObject;

import app.callerid.StringResources;
import callerid.PhoneStateData;

/**
 * The aftercall screen: the caller's card (name, number, call status, time and duration), its
 * search field, one news story, and a call reminder. It shows the bundle that the call-state
 * chain, the last-call menu, a reminder notification or a manual search gives it; leaving it
 * puts up the search badge.
 */
public class CallerIdActivity extends AppCompatActivity {
	/**
	 * 5 * 60 * 1000 = 300000 ms, the wait scheduleReminder uses.
	 */
	static final long REMINDER_DELAY_MS = 5 * 60 * 1000;

	/** The screen_type values of the bundle. */
	public enum ScreenType {
		SEARCH(1), COMPLETED(2), MISSED(3), NO_ANSWER(4), UNKNOWN(6);

		public final int value;

		ScreenType(int value) {
			this.value = value;
		}

		/**
		 * A value no constant has, such as 5, falls back to COMPLETED rather than failing.
		 */
		public static ScreenType fromValue(int value) {
			for (ScreenType type : values()) {
				if (type.value == value) return type;
			}
			return COMPLETED;
		}
	}

	CardCallerInfo card;
	CardNews news;
	private Search search;
	private String number;
	private String name;
	private ScreenType screenType;
	private long callTime;
	private long duration;
	private boolean incoming;
	private boolean completed;

	/** The aftercall for a manual search's answer. */
	public static Intent searchIntent(Context context, String number, Search search, boolean fromWic) {
		// A null JSON leaves the search extra null, which show reads as no search.
		JSONObject json = Search.toJson(search);
		// CLEAR_TOP with SINGLE_TOP reuses a running screen through onNewIntent instead of
		// stacking a second one; NEW_TASK lets a non-activity context start it.
		return new Intent(context, CallerIdActivity.class)
				.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP)
				.putExtra("screen_type", ScreenType.SEARCH.value)
				.putExtra("phone", number)
				.putExtra("search", json == null ? null : json.toString())
				.putExtra("fromWic", fromWic);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cdo_aftercall);
		findViewById(R.id.cdo_reminder).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scheduleReminder();
			}
		});
		// The news poll starts only here, once per activity, and not again for a new intent.
		show(getIntent());
		showNews();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Keeps getIntent pointing at the newest call rather than the launch intent.
		setIntent(intent);
		show(intent);
	}

	@Override
	protected void onUserLeaveHint() {
		super.onUserLeaveHint();
		// Runs when the user leaves by Home or the task switcher but not on Back, so the badge
		// appears only then.
		SearchBadge.create(this);
	}

	private void show(Intent intent) {
		// A missing bundle becomes empty, so every read below takes its default.
		Bundle extras = intent.getExtras() == null ? new Bundle() : intent.getExtras();
		PhoneStateData callData = CalldoradoApplication.getInstance(this).getPhoneStateData();
		// Reset first so that a new intent whose search is missing or fails to parse never shows
		// the previous call's result.
		search = null;
		try {
			String json = extras.getString("search");
			search = json == null ? null : Search.fromJson(new JSONObject(json));
		} catch (Exception e) {
			search = null;
		}
		// phone is the key searchIntent sets and phoneNumber the one scheduleReminder sets;
		// failing both, the search's own number is used.
		number = extras.getString("phone", extras.getString("phoneNumber"));
		if (number == null && search != null) number = search.getNumber();
		screenType = ScreenType.fromValue(extras.getInt("screen_type", ScreenType.COMPLETED.value));
		incoming = extras.getBoolean("isIncoming", callData.isIncoming());
		completed = extras.getBoolean("completedCall", callData.isCurrentCallCompleted());
		// A manual search has no call, so its default duration is 0 rather than the live call
		// length.
		duration = extras.getLong("callDuration", screenType == ScreenType.SEARCH ? 0 : callData.getCallLength());
		// Falls back to the live call's start, or to now when no start is recorded (0 or less).
		callTime = extras.getLong("aftercallTime", callData.getCallStartTime() > 0 ? callData.getCallStartTime() : System.currentTimeMillis());

		Item item = Search.getFirstItem(search);
		Contact contact = ContactApi.getInstance().getContact(this, number);
		boolean spam = item != null && item.isSpam();
		name = callerName(contact, item);

		ViewGroup cardContainer = findViewById(R.id.cdo_card_container);
		// Emptied first, so a second show through onNewIntent replaces the card instead of adding
		// another.
		cardContainer.removeAllViews();
		ViewGroup cardRoot = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.cdo_card_caller_info, cardContainer, true);
		card = new CardCallerInfo(cardRoot, this, statusLabel(), name, number, item != null && item.isBusiness(),
				contact != null && contact.getPhotoUri() != null, duration, false, spam, screenType == ScreenType.SEARCH,
				search, incoming, callTime, new CardCallerInfo.AcContentViewListener() {
			@Override
			public void onActionClicked() {
				// ACTION_DIAL only fills the dialer and does not place the call; a hidden number
				// skips it.
				if (!TextUtils.isEmpty(number)) startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
			}

			@Override
			public void onContactImageClicked() {
				startActivity(new Intent(Intent.ACTION_INSERT, ContactsContract.Contacts.CONTENT_URI)
						.putExtra(ContactsContract.Intents.Insert.PHONE, number)
						.putExtra(ContactsContract.Intents.Insert.NAME, name));
			}
		});
		ViewGroup searchContainer = findViewById(R.id.cdo_search_container);
		searchContainer.removeAllViews();
		searchContainer.addView(card.getSearchFromWicView());
	}

	/** The contact's name, else the search result's, else the hidden or unknown caller text. */
	String callerName(Contact contact, Item item) {
		StringResources.LanguageStrings strings = StringResources.getInstance(this);
		if (contact != null && contact.getName() != null) return contact.getName();
		if (item != null && item.hasName()) return item.getName();
		// An empty number means a hidden caller. For example, no contact, an item without a name
		// and number "" give privateNumberText.
		return TextUtils.isEmpty(number) ? strings.privateNumberText : strings.unknownContactLabel;
	}

	String statusLabel() {
		StringResources.LanguageStrings strings = StringResources.getInstance(this);
		// A search outranks the call status. An unfinished incoming call reads as missed, and an
		// unfinished outgoing one reads as no answer.
		if (screenType == ScreenType.SEARCH) return strings.searchResultLabel;
		if (completed) return strings.callCompleteLabel;
		return incoming ? strings.missedCallLabel : strings.noAnswerLabel;
	}

	/** Shows the news story once the card has it; a first fetch arrives after a while. */
	private void showNews() {
		ClientConfig config = CalldoradoApplication.getInstance(this).getClientConfig();
		news = new CardNews(this, config.getNewsUrl(), "News", true);
		news.loadNews();
		// The first check runs at once, and the poll then repeats every 200 ms. It stops after 50
		// checks, about 9.8 seconds, or earlier once the story arrives or the activity is
		// finishing.
		final Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			int tries;

			@Override
			public void run() {
				if (news.getTitle() != null) {
					((TextView) findViewById(R.id.cdo_news_title)).setText(news.getTitle());
					((TextView) findViewById(R.id.cdo_news_body)).setText(news.getBody());
				} else if (++tries < 50 && !isFinishing()) {
					handler.postDelayed(this, 200);
				}
			}
		});
	}

	/** Asks for a reminder notification of this call in five minutes. */
	void scheduleReminder() {
		// Masking keeps the low 24 bits, so the id is always 0 to 16777215 and non-negative. It is
		// also the PendingIntent request code, so reminders set in different milliseconds get
		// separate alarms, and the ids repeat about every 4.66 hours.
		int notificationId = (int) (System.currentTimeMillis() & 0xffffff);
		JSONObject json = Search.toJson(search);
		// Carries the same keys that show reads, so the reminder can rebuild this call's screen;
		// the search becomes "{}" when there is none.
		Intent show = new Intent(this, CallReminderNotificationReceiver.class)
				.setAction("com.calldorado.android.intent.NOTIFICATION_SHOW")
				.putExtra("notificationId", notificationId)
				.putExtra("search", json == null ? "{}" : json.toString())
				.putExtra("screenName", StringResources.getInstance(this).screenNameAftercall)
				.putExtra("screen_type", screenType.value)
				.putExtra("aftercallTime", callTime)
				.putExtra("callDuration", duration)
				.putExtra("isIncoming", incoming)
				.putExtra("completedCall", completed)
				.putExtra("phoneNumber", number)
				.putExtra("contactViewName", name);
		// FLAG_UPDATE_CURRENT replaces the extras of an earlier pending intent with the same id,
		// and FLAG_IMMUTABLE stops other apps from filling in the intent.
		PendingIntent pending = PendingIntent.getBroadcast(this, notificationId, show,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarms = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP wakes the device at wall-clock time, and the system may deliver a set alarm
		// late to batch it with others.
		alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + REMINDER_DELAY_MS, pending);
	}
}
