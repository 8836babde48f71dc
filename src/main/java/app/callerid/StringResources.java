/*
 * Hands each screen the text object for the language of the device's first locale, building it
 * once per language code and keeping it for the rest of the process. getInstance reads the
 * language from the context and picks a translated subclass or the English base. It stores the
 * result in a static map that later calls read from. LanguageStrings is a set of public mutable
 * fields that callers read directly. Any field that neither a subclass nor a caller sets stays
 * null, unless the base gives it an English default.
 */
package app.callerid;

import android.content.Context;

import java.util.HashMap;
import java.util.Locale;

/**
 * Texts of the caller-ID screens in the device's language: Spanish, Lithuanian, Bulgarian and
 * Latvian have their own class; any other language gets the English defaults below (only the
 * texts that the code reads have one).
 */
public final class StringResources {
	/**
	 * Keyed by the bare language code, not the full locale, so es-ES and es-MX share one object.
	 * Entries are never removed, so at most one object per language lives as long as the class.
	 * The static lock on getInstance is what guards this map.
	 */
	private static final HashMap<String, LanguageStrings> cache = new HashMap<>();

	/**
	 * No instances: everything here goes through the static getInstance.
	 */
	private StringResources() {
	}

	/** The texts for the language of the context's current locale. */
	public static synchronized LanguageStrings getInstance(Context context) {
		// Only the first locale in the user's list counts, so a device set to French first and
		// Spanish second gets the default texts, not the Spanish ones.
		Locale locale = context.getResources().getConfiguration().getLocales().get(0);
		// getLanguage drops the region, so a locale such as lt-LT yields lt.
		String language = locale.getLanguage();
		// On a hit, every caller gets the same object back, so a field that one caller overwrites
		// is seen by all later callers of that language.
		LanguageStrings strings = cache.get(language);
		if (strings == null) {
			// The match is on the exact code; any code not listed here falls through to the
			// default branch.
			switch (language) {
				case "es":
					strings = new SpanishStrings();
					break;
				case "lt":
					strings = new LithuanianStrings();
					break;
				case "bg":
					strings = new BulgarianStrings();
					break;
				case "lv":
					strings = new LatvianStrings();
					break;
				// Every other language, for example de or fr, gets the English base, whose unset
				// fields are null, so a screen that reads such a field has to cope with null.
				default:
					strings = new LanguageStrings();
					break;
			}
			// The default object is cached under the unlisted language's own key, so each such
			// language gets its own separate base instance.
			cache.put(language, strings);
		}
		// Never null, because every branch of the switch assigns strings before it is cached.
		return strings;
	}

	/** All texts; a language class overwrites those it translates. */
	public static class LanguageStrings {
		public String showRemindersLabel;
		public String finalStepAutostartText;
		public String finalStepStartupAppsText;
		public String finalStepAutorunText;
		public String finalStepProtectedAppsText;
		public String getMostOutOfAppTitle;
		public String completeInstallIntroText;
		public String skipInstallWarningText;
		public String completeInstallButton;
		public String noInstallWarningText;
		public String activateButton;
		public String noSettingsWarningText;
		public String activateSettingsText;
		public String skipSettingsText;
		public String seeWhoIsCallingTitle;
		public String dontFearText;
		public String whoIsCallingTitle;
		public String freeCallerDataText;
		public String callLogPermissionText;
		public String callLogLabel;
		public String learnMoreButton;
		public String contactCallInfoText;
		public String betterServiceTitle;
		public String locationQuestion;
		public String thanksTitle;
		public String precedeLabel;
		public String gotItLabel;
		public String goodMorningLabel;
		public String goodAfternoonLabel;
		public String goodEveningLabel;
		public String callBackLabel;
		public String quickReplyHint;
		public String addCallerToContactsLabel;
		public String sendSmsLabel;
		public String changeSettingsLabel;
		public String sunTimesText;
		public String summaryLabel;
		public String lastCallLabel;
		public String tapToCallHint;
		public String tapToViewMapHint;
		public String tapToEmailHint;
		public String tapForMoreHint;
		public String tapToReturnToCallHint;
		public String editContactLabel;
		public String altBusinessLabel;
		public String errorRetryText;
		public String licensesLabel;
		public String callCountTodayText;
		public String callCountWeekText;
		public String callCountMonthText;
		public String callMinutesTodayText;
		public String callMinutesWeekText;
		public String callMinutesMonthText;
		public String callMinutesTotalText;
		public String weatherClearLabel;
		public String weatherCloudyLabel;
		public String weatherFoggyLabel;
		public String weatherMistyLabel;
		public String weatherIcyLabel;
		public String weatherRainyLabel;
		public String weatherSnowyLabel;
		public String weatherStormyLabel;
		public String weatherWindyLabel;
		public String weatherUnknownLabel;
		public String swipeToStartHint;
		public String stayInformedTitle;
		public String contactInfoFeatureText;
		public String contactsAccessQuestion;
		public String precedeLabel2;
		public String whoIsCallingQuestion;
		public String freeInstantInfoText;
		public String manageCallsQuestion;
		public String whoIsNearbyQuestion;
		public String nearbyRealtimeText;
		public String locationQuestion2;
		public String newFeatureTitle;
		public String tryCallerIdTitle;
		public String noThanksLabel;
		public String newFeatureFormat;
		public String identifiesCallsFormat;
		public String allowLabel;
		public String denyLabel;
		/**
		 * One of the few fields with a default. In the English base this is the text shown, and a
		 * language class keeps it unless it assigns its own.
		 */
		public String spamCallerLabel = "Spam caller";
		public String searchResultLabel = "Search result";
		public String unknownContactLabel = "Unknown caller";
		public String writeEmailLabel;
		public String setReminderLabel;
		public String deleteAlertsLabel;
		public String contactWhatsappLabel;
		public String contactSkypeLabel;
		public String searchGoogleLabel;
		public String warnFriendsLabel;
		public String missedCallNoticeText;
		public String unansweredCallLabel;
		public String callBackQuestion;
		public String callAgainQuestion;
		public String alternativesLabel;
		public String detailsLabel;
		public String sponsoredLabel;
		public String installLabel;
		public String endCallButton;
		public String identifyContactLabel;
		public String enterNameHint;
		public String cancelLabel;
		public String reminderLabel;
		public String callBackNumberLabel;
		public String avoidSpamCallsLabel;
		public String spamShareMessage;
		public String contactShareMessage;
		public String contactSuggestionLabel;
		public String undoLabel;
		public String numberBlockedText;
		public String numberUnblockedText;
		public String reminderSetText;
		public String chooseTimeLabel;
		public String fiveMinutesLabel;
		public String thirtyMinutesLabel;
		public String oneHourLabel;
		public String customTimeLabel;
		public String cantTalkCallLaterText;
		public String cantTalkTextMeText;
		public String onTheWayLabel;
		public String customMessageLabel;
		public String smsLabel;
		public String dragLabel;
		public String dismissLabel;
		public String readMoreLabel;
		public String noResultsNetworkText;
		/**
		 * Default English texts that stay in any language class that does not overwrite them, so a
		 * translated screen can still show these in English.
		 */
		public String privateNumberText = "Private number";
		public String searchingLabel = "Searching...";
		public String callCompleteLabel = "Call completed";
		public String noAnswerLabel = "No answer";
		public String otherLabel;
		public String redialLabel;
		public String callNowLabel;
		public String saveLabel;
		public String missedCallAtText;
		public String contactSavedLabel;
		public String newContactLabel;
		public String sendLabel;
		public String foundInLabel;
		public String foundInContactsLabel;
		public String writeReviewOptionalLabel;
		public String writeReviewLabel;
		public String ratingSentLabel;
		public String rateCompanyLabel;
		public String confirmBlockContactText;
		public String settingsWordLower;
		public String callerIdSettingsTitle;
		/**
		 * Same text as screenNameOther below. The two fields are set independently, so a language
		 * class may translate one and leave the other in English.
		 */
		public String missedCallLabel = "Missed call";
		public String missedCallScreenText;
		public String endedCallLabel;
		public String endedCallScreenText;
		public String noAnswerLabel2;
		public String unansweredCallScreenText;
		public String realtimeCallerIdTitle;
		public String realtimeCallerIdDescText;
		public String extrasLabel;
		public String showForContactsText;
		public String realtimeCallerIdLocationTitle;
		public String locationLabel;
		public String topLabel;
		public String centerLabel;
		public String bottomLabel;
		public String aboutLabel;
		public String readTermsText;
		public String versionLabel;
		public String currentScreenLabel;
		public String changesDelayText;
		public String noteLabel;
		public String realtimeRequiresOtherText;
		public String unknownContactCallLabel;
		public String unknownContactScreenText;
		public String reportProblemLabel;
		public String freeCallerIdTitle;
		public String freeCallerIdPromoText;
		public String welcomeFormat;
		public String welcomeDetailFormat;
		public String settingsWordLower2;
		public String freeCallerIdAcceptText;
		public String goToAppLabel;
		public String blockLabel;
		public String mapLabel;
		public String likeLabel;
		public String unknownContactLabel2;
		public String editPhoneInfoLabel;
		public String helpIdentifyNumberText;
		public String sureHelpLabel;
		public String thanksHelpText;
		public String workNumberLabel;
		public String categoryLabel;
		public String businessNameLabel;
		public String saveUpperLabel;
		public String nameLabel;
		public String surnameLabel;
		public String addressLabel;
		public String zipCodeLabel;
		public String cityLabel;
		public String fillAllFieldsText;
		public String dontShowAgainForNumberText;
		public String okLabel;
		public String requiredPermissionsText;
		public String permissionsExplainedLabel;
		public String overwritePermissionsLabel;
		public String overwritePermissionText;
		public String changesSavedLabel;
		public String locationSearchHint;
		public String enableAllPermissionsText;
		public String enableOneScreenText;
		public String dontAskAgainLabel;
		public String callBlockingLabel;
		public String manageBlockedNumbersLabel;
		public String manageNumbersThatPrefix;
		public String blocksForYouSuffix;
		public String manageNumbersFormat;
		public String blockedNumbersLabel;
		public String callLogLabel2;
		public String selectCountryLabel;
		public String whatToBlockLabel;
		public String howToBlockLabel;
		public String myBlockedNumbersLabel;
		public String hiddenNumbersLabel;
		public String internationalNumbersLabel;
		public String addManuallyLabel;
		public String unknownNumberCallsText;
		public String differentPrefixCallsText;
		public String myListLabel;
		public String myContactsLabel;
		public String blockPrefixLabel;
		public String blockPrefixHint;
		public String enterPrefixHint;
		public String filterCountryOrNumberHint;
		public String blockNumberLabel;
		/**
		 * The only hint field with a default; the other hints are null in the English base.
		 */
		public String enterNumberHint = "Enter a number";
		public String searchByCountryHint;
		public String waitLabel;
		public String blockContactCallsLabel;
		public String prefixLabel;
		public String manualLabel;
		public String contactLabel;
		public String dataSectionTitle;
		public String personalizeAdsTitle;
		public String personalizeAdsSummary;
		public String deleteDataTitle;
		public String deleteDataSummary;
		public String personalizeAdsDialogTitle;
		public String personalizeAdsDialogMessage;
		public String deleteDataConfirmMessage;
		public String confirmButtonText;
		public String cancelButtonText;
		public String preparingAppText;
		public String preparingTermsText;
		public String welcomeTitle;
		public String welcomeMessage;
		public String privacyNotice;
		public String termsUpdatedTitle;
		public String termsUpdatedMessage;
		public String acceptRequiredMessage;
		public String retryButtonText;
		public String declineButtonText;
		public String secondaryButtonText;
		public String agreeButtonText;
		public String acceptButtonText;
		/**
		 * From here to the end every field has an English default, so unlike most fields above,
		 * none of these is null in any language.
		 */
		public String noResultLabel = "No result";
		public String contentDescription = "Call";
		public String screenNameAftercall = "Aftercall";
		public String screenNameOther = "Missed call";
		public String screenNameDefault = "Call reminder";
		/**
		 * Keeps the literal token #APP_NAME, and nothing in this class fills it in, so a screen
		 * that shows the text unchanged would display the token itself.
		 */
		public String reoptinTitleTemplate = "Turn #APP_NAME caller ID on again";
		public String defaultButtonText = "Turn on";
		public String alternateButtonText = "Accept and turn on";
		public String defaultReoptinText = "#APP_NAME no longer identifies your calls. Turn the caller ID on again to see who is calling.";
		public String alternateReoptinText = "Accept the terms to let #APP_NAME identify your calls again.";

		/**
		 * Protected, so only subclasses and this package can build one; other code goes through
		 * getInstance.
		 */
		protected LanguageStrings() {
		}
	}
}
