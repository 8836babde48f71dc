/*
 * Fills an after-call caller card whose views already sit inside a supplied root view, and builds
 * a separate search strip that the host gets through getSearchFromWicView. The constructor stores
 * the caller details, then initViews finds the root's children and runs a fixed sequence of setup
 * steps. Those steps write the name, number, time, icons and gradients into the card and, where it
 * applies, into the strip. The spam flag switches the gradient direction, text colours and the
 * name shown. The search-from-WIC flag picks which layout gets the contact image and app icon.
 * Taps on the phone icons, the glyph and the contact area go to the optional listener.
 */
package com.calldorado.android.ui.CardViews;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.preference.PreferenceManager;
import android.text.InputType;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;

import app.callerid.StringResources;

import com.calldorado.SearchLauncher;
import com.calldorado.analytics.StatsReceiver;
import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.CalldoradoLogger;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.R;
import com.calldorado.android.XMLAttributes;
import com.calldorado.android.contact.Contact;
import com.calldorado.android.ui.views.CalldoradoCircleImageViewHelper;
import com.calldorado.android.ui.views.CircleImageView;
import com.calldorado.android.ui.views.SvgFontView;
import com.calldorado.data.Search;
import com.calldorado.manual_search.CDOPhoneNumber;
import com.calldorado.util.ConsentUtils;

import java.util.Calendar;

/**
 * Adds no children to itself; all work happens on views found in rootView or in the inflated
 * search strip.
 */
public class CardCallerInfo extends LinearLayout {
    /**
     * May be null; each click path checks it before calling, and setClickListeners registers its
     * handlers only when it is set.
     */
    private AcContentViewListener listener;
    private static final String logTag = CardCallerInfo.class.getSimpleName();
    private ViewGroup rootView;

    private LinearLayout callLayout;
    private FrameLayout saveLayout;


    private Context context;
    private CalldoradoApplication app;
    /**
     * Holds the raw number until setContactInfo overwrites it with the formatted text, so
     * setContactImage, which runs earlier, sees the unformatted value.
     */
    private String phoneNumber;

    private TextView phoneNumberView;
    private TextView callStatusView;
    private String callStatusLabel;
    private TextView contactNameView;
    /**
     * For spam calls setContactImage replaces this with the spam label before setContactInfo reads
     * it, so the card shows that label rather than the caller's name.
     */
    private String contactName;
    private boolean hasContactImage;
    private TextView callDurationView;
    /**
     * Cast to int before formatting, so values beyond the int range wrap.
     */
    private long callDurationSeconds;
    private boolean showCompanyName;
    private long callTimeMillis;
    private boolean searchFromWic;
    private boolean isSpam;
    private boolean hideCallDuration;
    private Search search;
    private boolean callerFlag;
    private EditText numberEditText;
    private LinearLayout searchFromWicLayout;
    private RelativeLayout iconLayout;
    private RelativeLayout imageLayout;
    private TextView nameTextView;
    private TextView numberTextView;
    private TextView timeTextView;

    private AppCompatTextView underlineBackground;

    private RelativeLayout phoneImageLayout;
    private RelativeLayout appImageLayout;
    private RelativeLayout contactViewContainer;
    private RelativeLayout phoneIconMiniLayout;

    private boolean ready = false;
    /**
     * Compared against the raw pixel width, not dp; a display 576 px wide or narrower hides the
     * call duration.
     */
    private final int tabletWidthPx = 576;
    private XMLAttributes attributes;

    /**
     * onActionClicked comes from the phone image, the mini phone icon and the added glyph;
     * onContactImageClicked comes from the contact view container.
     */
    public interface AcContentViewListener {
        void onActionClicked();

        void onContactImageClicked();
    }

    /**
     * All setup runs inside this constructor, so rootView must already hold every id that
     * initViews looks up. The context must be an Activity, because isNarrowScreen and the search
     * launch both cast it.
     */
    public CardCallerInfo(ViewGroup rootView, Context context, String callStatusString, String contactName,
                          String phoneNumber, boolean showCompanyName, boolean hasContactImage,
                          long callDuration, boolean searchFromWic, boolean isSpam,
                          boolean hideCallDuration,
                          Search search, boolean callerFlag, long callTimeMillis, AcContentViewListener listener) {
        super(context);
        this.rootView = rootView;
        this.context = context;
        this.contactName = contactName;
        this.phoneNumber = phoneNumber;
        this.hasContactImage = hasContactImage;
        this.callDurationSeconds = callDuration;
        this.searchFromWic = searchFromWic;
        this.isSpam = isSpam;
        this.hideCallDuration = hideCallDuration;
        this.search = search;
        this.callerFlag = callerFlag;
        this.callStatusLabel = callStatusString;
        this.listener = listener;
        this.callTimeMillis = callTimeMillis;
        this.showCompanyName = showCompanyName;

        initViews();
    }

    /**
     * setupSearchView must run first, because later steps write into the strip's views.
     * setContactImage must come before setContactInfo so it gets the raw number and so its spam
     * label is what gets displayed. Calling this again appends the icons and images a second time,
     * since each step adds new views.
     */
    public void initViews() {
        attributes = XMLAttributes.getInstance(context);
        phoneImageLayout = rootView.findViewById(R.id.phone_image);
        appImageLayout = rootView.findViewById(R.id.app_image);
        callDurationView = rootView.findViewById(R.id.call_duration);
        contactNameView = rootView.findViewById(R.id.contact_name_mini);
        phoneNumberView = rootView.findViewById(R.id.phonenumber);
        callStatusView = rootView.findViewById(R.id.call_status);
        contactViewContainer = rootView.findViewById(R.id.rl_contactview_container);
        callLayout = rootView.findViewById(R.id.ll_call);
        saveLayout = rootView.findViewById(R.id.ll_save);
        phoneIconMiniLayout = rootView.findViewById(R.id.phone_icon_mini);
        underlineBackground = rootView.findViewById(R.id.ll_underline_bg);

        // Needed by setupSearchView for the strip's background colour.
        app = CalldoradoApplication.getInstance(context);

        setupSearchView();
        applyHeaderGradient();
        setContactImage();
        setContactInfo();
        addAppIcon();
        addLogoIcon();
        addSpamIcon();
        applyBackgroundGradient();
        updateCallTime();
        setClickListeners();
        updateCallDuration();

    }

    private void setupSearchView() {
        // Inflated with no parent, so the strip is not attached anywhere until the host adds the
        // view returned by getSearchFromWicView.
        searchFromWicLayout = (LinearLayout) LinearLayout.inflate(context, R.layout.cdo_search_from_wic, null);
        searchFromWicLayout.setBackgroundColor(app.getColorScheme().getSearchBackgroundColor(isSpam));
        this.iconLayout = searchFromWicLayout.findViewById(R.id.icon_layout);
        this.imageLayout = searchFromWicLayout.findViewById(R.id.image_layout);
        this.nameTextView = searchFromWicLayout.findViewById(R.id.name_text_view);
        this.numberTextView = searchFromWicLayout.findViewById(R.id.number_text_view);
        this.timeTextView = searchFromWicLayout.findViewById(R.id.time_text_view);
        numberEditText = searchFromWicLayout.findViewById(R.id.number_edit_text);

        // 8 dp serves as every margin and as the horizontal padding; the vertical padding is half
        // of it, 4 dp.
        int padding = ConsentUtils.convertDpToPx(context, 8);
        LinearLayout.LayoutParams editTextLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        editTextLayoutParams.topMargin = padding;
        editTextLayoutParams.bottomMargin = padding;
        editTextLayoutParams.leftMargin = padding;
        editTextLayoutParams.rightMargin = padding;
        numberEditText.setHint(StringResources.getInstance(context).enterNumberHint);
        numberEditText.setHintTextColor(Color.GRAY);
        numberEditText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        numberEditText.setTextColor(Color.BLACK);
        numberEditText.setHeight(ConsentUtils.convertDpToPx(context, 20));
        numberEditText.setInputType(InputType.TYPE_CLASS_PHONE);
        numberEditText.setHorizontallyScrolling(true);
        numberEditText.setPadding(padding, padding / 2, padding, padding / 2);
        // The search drawable sits at the right end; the touch handler below treats taps over it
        // as the search button.
        numberEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.cdo_ic_wic_search_2, 0);
        Drawable drawable = getResources().getDrawable(R.drawable.cdo_round_et_background);
        numberEditText.setBackground(drawable);
        numberEditText.setLayoutParams(editTextLayoutParams);
        numberEditText.setSingleLine(true);

        numberEditText.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only ACTION_UP is handled, and only when it lands within 40 dp of the right
                // edge. For example, on a 300 px field where 40 dp is 120 px, x of 180 or more
                // starts the search and consumes the event. Any other touch returns false, so
                // normal focus and cursor handling still happen.
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (event.getX() >= (numberEditText.getWidth() - ConsentUtils.convertDpToPx(context, 40))) {
                        // your action for drawable click event
                        PreferenceManager.getDefaultSharedPreferences(context)
                                .edit()
                                .putBoolean("triggeredFromWic", true)
                                .commit();
                        // Passes whatever text is typed, including an empty string; the context
                        // cast requires an Activity.
                        SearchLauncher.launchSearch((Activity) context, new CDOPhoneNumber(numberEditText.getText().toString()), null, true);
                        StatsReceiver.sendEvent(context, "aftercall_search_commited", null);

                        return true;
                    }
                }
                return false;
            }
        });

        numberEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action starts a search; other IME actions return false and get
                // default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    PreferenceManager.getDefaultSharedPreferences(context)
                            .edit()
                            .putBoolean("triggeredFromWic", true)
                            .commit();
                    SearchLauncher.launchSearch((Activity) context, new CDOPhoneNumber(numberEditText.getText().toString()), null, true);
                    StatsReceiver.sendEvent(context, "aftercall_search_commited", null);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Spam calls get the spam colour pair running right to left; other calls get the normal pair
     * left to right.
     */
    private void applyHeaderGradient() {
        if (!isSpam) {
            GradientDrawable headerDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[] {
                            CalldoradoApplication.getInstance(context).getColorScheme().getGradientStartColor(false),
                            CalldoradoApplication.getInstance(context).getColorScheme().getGradientEndColor(false)
                    });
            callLayout.setBackgroundDrawable(headerDrawable);
        } else {
            // have it go other direction
            GradientDrawable headerDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.RIGHT_LEFT,
                    new int[] {
                            CalldoradoApplication.getInstance(context).getColorScheme().getGradientStartColor(true),
                            CalldoradoApplication.getInstance(context).getColorScheme().getGradientEndColor(true)
                    });
            callLayout.setBackgroundDrawable(headerDrawable);
        }
    }

    /**
     * Splits the seconds into hours, minutes and seconds, each padded to two digits; hours above
     * 99 just grow longer. For example, 3725 gives 1 h, 2 min and 5 s, which becomes 01:02:05.
     */
    public static String formatDuration(int secs) {
        int hrs = secs / 3600,
                mins = (secs % 3600) / 60,
                remainingSecs = secs % 60;

        String hrStr, mnStr, secStr;

        if (hrs < 10) {
            hrStr = "0" + hrs;
        } else {
            hrStr = hrs + "";
        }
        if (mins < 10) {
            mnStr = "0" + mins;
        } else {
            mnStr = mins + "";
        }
        if (remainingSecs < 10) {
            secStr = "0" + remainingSecs;
        } else {
            secStr = remainingSecs + "";
        }
        CalldoradoLogger.debug(logTag, "hrStr = " + hrStr + ";     mnStr = " + mnStr + ",     secStr = " + secStr);
        return hrStr + ":" + mnStr + ":" + secStr;
    }

    private void updateCallDuration() {
        // The duration appears only on wider screens and when it is not hidden; otherwise the view
        // is removed from the layout with GONE.
        if (!isNarrowScreen() && !hideCallDuration) {
            callDurationView.setText(formatDuration((int) callDurationSeconds));
            // With no phone number, the duration view drops all its padding.
            if (TextUtils.isEmpty(phoneNumber)) {
                callDurationView.setPadding(0, 0, 0, 0);
            }
        } else {
            callDurationView.setVisibility(GONE);
        }
    }

    /**
     * Uses the default display's width in pixels; getContext() must be an Activity or the cast
     * throws.
     */
    private boolean isNarrowScreen() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        return displayMetrics.widthPixels <= tabletWidthPx;
    }

    /**
     * The glyph is coloured with the contact name colour whatever the spam state. Its click is
     * forwarded to onActionClicked when there is a listener.
     */
    private void addSpamIcon() {
        // Added whatever the spam state, using the same glyph as the phone image built in
        // setContactInfo.
        final SvgFontView spamView = new SvgFontView(context);
        spamView.setIcon("\ue91e");
        CalldoradoLogger.debug(logTag, "isSpam = "+isSpam);
        spamView.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme().getContactNameColor());
        spamView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onActionClicked();
                }
            }
        });
        ConsentUtils.adjustView(context, spamView);
        phoneIconMiniLayout.addView(spamView);
    }

    /**
     * Gives the underline bar the same gradient and direction rules as the header in
     * applyHeaderGradient, so the two match.
     */
    private void applyBackgroundGradient() {
        if (!isSpam) {
            GradientDrawable headerDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.LEFT_RIGHT,
                    new int[] {
                            CalldoradoApplication.getInstance(context).getColorScheme().getGradientStartColor(false),
                            CalldoradoApplication.getInstance(context).getColorScheme().getGradientEndColor(false)
                    });
            underlineBackground.setBackgroundDrawable(headerDrawable);
        } else {
            // have it go other direction
            GradientDrawable headerDrawable = new GradientDrawable(
                    GradientDrawable.Orientation.RIGHT_LEFT,
                    new int[] {
                            CalldoradoApplication.getInstance(context).getColorScheme().getGradientStartColor(true),
                            CalldoradoApplication.getInstance(context).getColorScheme().getGradientEndColor(true)
                    });
            underlineBackground.setBackgroundDrawable(headerDrawable);
        }
    }

    private void setClickListeners() {
        // Content descriptions are set every time, but without a listener both icons stay without
        // click handlers.
        phoneImageLayout.setContentDescription(StringResources.getInstance(context).contentDescription);
        phoneIconMiniLayout.setContentDescription(StringResources.getInstance(context).contentDescription);
        if (listener != null) {
            phoneImageLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onActionClicked();
                }
            });
            phoneIconMiniLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onActionClicked();
                }
            });
        }
    }

    /**
     * Formats callTimeMillis with the device's time format, which follows its 12- or 24-hour
     * setting. The label and the time are joined by a space and written to both the card and the
     * strip.
     */
    private void updateCallTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(callTimeMillis);
        String timeFormat = DateFormat.getTimeFormat(context).format(calendar.getTime());
        callStatusView.setText(callStatusLabel + " " + timeFormat);
        timeTextView.setText(callStatusLabel + " " + timeFormat);
    }

    /**
     * Builds a 19 dp square icon from one of two sources: a named drawable resource, or raw image
     * bytes from the attributes. The icon goes into the strip's icon layout when searchFromWic is
     * set, and into the card's app image layout otherwise.
     */
    private void addAppIcon() {

        CalldoradoLogger.debug(logTag, "addAppIcon()");
        XMLAttributes xmlValues = XMLAttributes.getInstance(context);
        ImageView iconView = new ImageView(context);
        RelativeLayout.LayoutParams iconLayoutParams = new RelativeLayout.LayoutParams(ConsentUtils.convertDpToPx(context, 19), ConsentUtils.convertDpToPx(context, 19));
        iconView.setLayoutParams(iconLayoutParams);

        if (xmlValues.hasAppIconResource()) {
            Resources resources = getResources();
            String iconName = xmlValues.getAppIconResourceName();
            String resourcePackage;
            // the package for the resource lookup is obtained reflectively through encoded names
            try {
                byte first = (byte) (cipherTable[5] - 1);
                byte second = (byte) -first;
                resourcePackage = (String) Class.forName(decodeString(first, second, (byte) -second))
                        .getMethod(decodeString(cipherTable[38], (byte) -cipherTable[4], cipherTable[38]), null)
                        .invoke(context, null);
            } catch (Throwable e) {
                // When a reflective call fails, the failure is wrapped, so the cause is rethrown
                // in its place; a throwable without a cause is rethrown as is.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw rethrow(cause);
                }
                throw rethrow(e);
            }
            // getIdentifier returns 0 when no drawable by that name exists in the package, and
            // then no icon is added.
            int iconId = resources.getIdentifier(
                    iconName,
                    "drawable",
                    resourcePackage
            );
            if (iconId != 0) {

                CalldoradoLogger.debug(logTag, "adding icon to contentView1");
                iconView.setImageResource(iconId);

                if (searchFromWic) {
                    iconLayout.addView(iconView);
                } else {
                    appImageLayout.addView(iconView);
                }

            }
        } else {
            try {
                CalldoradoLogger.debug(logTag, "adding icon to contentView2");
                // A null byte array makes the length check throw NullPointerException, which is
                // caught and logged, so no icon is added.
                final byte[] imageBytes = XMLAttributes.getInstance(context).getAppIconBytes();
                iconView.setImageBitmap(ConsentUtils.decodeBitmap(attributes.getAppIconBytes()));
                iconView.setScaleType(ImageView.ScaleType.FIT_XY);

                // An empty array leaves the icon unattached even though a bitmap was set on it.
                if (imageBytes.length > 0) {
                    if (searchFromWic) {
                        iconLayout.addView(iconView);
                    } else {
                        appImageLayout.addView(iconView);
                    }

                }
            } catch (NullPointerException e) {
                CalldoradoLogger.error(logTag, "app_icon bitmap is missing!");
            }
        }

    }

    private void addLogoIcon() {
        CalldoradoLogger.debug(logTag, "addLogoIcon()");
        try {
            ClientConfig clientConfig = CalldoradoApplication.getInstance(context).getClientConfig();
            // -1 marks that no brand logo is configured; any failure while decoding or finding the
            // view is logged and skipped.
            if (clientConfig.getBrandLogoResId() != -1) {
                ImageView appLogo = rootView.findViewById(R.id.app_logo);
                appLogo.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), clientConfig.getBrandLogoResId()));
            }
        } catch (Exception e) {
            CalldoradoLogger.error(logTag, "Failed to add BRAND");
            e.printStackTrace();
        }
    }

    private void setContactInfo() {
        // Empty names and names equal to the unknown or private label, ignoring case, all show the
        // unknown label.
        if (TextUtils.isEmpty(contactName) || contactName.equalsIgnoreCase(StringResources.getInstance(context).unknownContactLabel) || contactName.equalsIgnoreCase(StringResources.getInstance(context).privateNumberText)) {
            // The regex strips every Unicode punctuation character, so a label ending in a full
            // stop is shown without it.
            String unknownLabel = StringResources.getInstance(context).unknownContactLabel.replaceAll("\\p{P}", "");
            contactNameView.setText(unknownLabel);
            nameTextView.setText(unknownLabel);
        } else {
            contactNameView.setText(contactName);
            nameTextView.setText(contactName);
        }

        SvgFontView phoneImageView = new SvgFontView(context);
        phoneImageView.setIcon("\ue91e");
        // Only the glyph and the number, duration and status texts change colour with the spam
        // state; the name uses the contact name colour in both branches.
        if (isSpam) {
            phoneImageView.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme()
                    .getTextColor(true));
            contactNameView.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme()
                            .getContactNameColor());
            phoneNumberView.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme()
                    .getTextColor(true));
            callDurationView.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme()
                    .getTextColor(true));
            callStatusView.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme()
                    .getTextColor(true));
        } else {
            phoneImageView.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme()
                    .getTextColor(false));
            contactNameView.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme()
                            .getContactNameColor());
            phoneNumberView.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme()
                    .getTextColor(false));
            callDurationView.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme()
                    .getTextColor(false));
            callStatusView.setTextColor(CalldoradoApplication.getInstance(context).getColorScheme()
                    .getTextColor(false));
        }

        ConsentUtils.adjustView(context, phoneImageView);

        phoneImageLayout.addView(phoneImageView);
        // Overwrites the field, so every later read of phoneNumber sees the formatted text.
        phoneNumber = ConsentUtils.formatPhoneNumber(context, phoneNumber, search, showCompanyName);
        phoneNumberView.setText(phoneNumber);
        ConsentUtils.adjustView(context, phoneNumberView);
        numberTextView.setText(phoneNumber);

    }

    /**
     * Places the round contact image with a 10 dp left inset. Its top margin is 10 dp when a brand
     * logo is configured and 5 dp otherwise.
     */
    private void setContactImage() {
        ClientConfig clientConfig = CalldoradoApplication.getInstance(context).getClientConfig();
        CalldoradoCircleImageViewHelper helper = new CalldoradoCircleImageViewHelper(context);
        CircleImageView contactView = helper.getImageView();
        helper.loadContactImage(isSpam, hasContactImage, phoneNumber, contactName, 3);

        CalldoradoLogger.debug(logTag, "setContactImage: " + isSpam + ", " + hasContactImage + ", " + phoneNumber + ", " + contactName);
        if (isSpam) {
            // Set after loadContactImage has already received the real name.
            contactName = StringResources.getInstance(context).spamCallerLabel;
        }

        // 10 dp rounded up to whole pixels, or 0 when context is null.
        contactViewContainer.setPadding(context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics())) : 0, 0, 0, 0);
        imageLayout.setPadding(context != null ? (int) Math.ceil(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics())) : 0, 0, 0, 0);
        // Copies the helper's layout params so the image keeps its size; only the margins are
        // replaced.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(contactView.getLayoutParams());
        int defaultMargin = ConsentUtils.convertDpToPx(context, 5);
        params.setMargins(0, ((clientConfig.getBrandLogoResId() != -1) ? ConsentUtils.convertDpToPx(context, 10) : defaultMargin), 0, 0);

        if (searchFromWic) {
            CalldoradoLogger.debug(logTag, "setContactImage: searchFromWic");
            imageLayout.addView(contactView, params);
        } else {
            CalldoradoLogger.debug(logTag, "setContactImage: Not searchFromWic");
            contactViewContainer.addView(contactView, params);
        }

        // Registered on the container even when the image itself went into the strip.
        contactViewContainer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onContactImageClicked();
                }
            }
        });

    }

    /**
     * Updates only the card's name view, not the strip's; a null name leaves the text unchanged,
     * and contact itself must be non-null.
     */
    public void setContactName(Contact contact) {
        if (contact.getName() != null) {
            contactNameView.setText(contact.getName());
        }
    }

    /**
     * Returns the unattached strip built in setupSearchView; it is the same instance on every
     * call.
     */
    public LinearLayout getSearchFromWicView() {
        return searchFromWicLayout;
    }

    static {
        // Runs at class load, so the table is filled before addAppIcon or decodeString can read
        // it.
        initCipherTable();
    }

    // Decodes an obfuscated string from the cipher table.
    private static String decodeString(short base, int offset, short lengthFactor) {
        int index = offset + 4;
        int value = 103 - base * 6;
        byte[] table = cipherTable;
        int length = lengthFactor * 9 + 14;
        byte[] out = new byte[length];
        int last = length - 1;
        int pos;
        if (table == null) {
            value = value + -index - 8;
            pos = 0;
        } else {
            pos = 0;
        }

        while (true) {
            out[pos] = (byte) value;
            index++;
            int next = pos + 1;
            if (pos == last) {
                return new String(out, 0);
            }
            value = value + -table[index] - 8;
            pos = next;
        }
    }

    private static byte[] cipherTable;
    private static int cipherSeed;

    private static void initCipherTable() {
        // Read by decodeString and for the reflective lookup arguments in addAppIcon.
        cipherTable =
                new byte[]{(byte) 33, (byte) 73, (byte) 42, (byte) 27, (byte) -21, (byte) 2, (byte) -22, (byte) -5, (byte) -2,
                        (byte) -3, (byte) 46, (byte) -61, (byte) -20, (byte) -7, (byte) -14, (byte) 7, (byte) -17, (byte) -14,
                        (byte) 62, (byte) -29, (byte) -52, (byte) -7, (byte) -14, (byte) 7, (byte) -27, (byte) -4, (byte) -6,
                        (byte) -23, (byte) 28, (byte) -25, (byte) -10, (byte) -16, (byte) 2, (byte) -14, (byte) -6, (byte) 15,
                        (byte) -27, (byte) -20, (byte) 0};
        cipherSeed = 92;
    }

    // Rethrows any throwable without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

}
