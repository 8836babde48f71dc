/*
 * Settings screen for the spoken caller announcement: it loads stored preferences, lets the user
 * edit the before and after messages, repeat count, speech speed, pitch and volume, and writes
 * everything back in onStop. onCreate runs a one-time migration of legacy keys, reads preferences
 * into fields, renders them in updateViews and then attaches listeners. The phone and media
 * buttons choose whether volume and test playback use the ring stream or the music stream. That
 * choice, held in phoneEnabled, drives loadMaxVolume, updateVolumeProgress, updateSilentMode and
 * the test player. Seek bars run 0 to 100 while the stored progress values run 0 to 200, so values
 * are halved or doubled when moving between them.
 */
package callid.name.announcer;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.calldorado.Calldorado;

import callid.name.announcer.dialog.WarningDialog;

/**
 * All state lives in instance fields shared by the listeners, and nothing is saved until onStop
 * calls savePreferences.
 */
public class SettingsActivity extends AppCompatActivity
{

    /**
     * Static, so every instance of this activity shares it; the ads label handler sets it to false
     * before opening the library's settings screen.
     */
    private static boolean adShown;

    /*
     * Data
     */
    private double rateScale = 2; // Scale variable to apply 0 to 2 sound pitch to a 0 to 100 seekBar progress
    /**
     * Floor applied once in onCreate to the stored speed and pitch rates; the seek bar handlers
     * compute rates without it.
     */
    private float minRate = (float) 0.25; // minimum value of text to speech speed/pitch
    private float speedRate, pitchRate; // text to speech speed/pitch values in float given to the Text-to-speech object
    private boolean beforeEnabled, afterEnabled, phoneEnabled, mediaEnabled;  // boolean values describing if a button is on ot of
    private static final String TAG = "SettingsActivity";
    private SharedPreferences prefs;
    private int speedProgress, pitchProgress, volumeProgress; // progress values given in integer [0-200]
    /**
     * Seek bar position when the current volume drag began, replaced by each accepted step; the
     * volume handler rejects any jump of more than 24 from it.
     */
    private int volumeBeforeDrag;


    private boolean defaultEnabled = true;

    private String afterMessage, beforeMessage;


    /*
     * Sound
     */
    private static String KEY_MEDIA_ENABLED = "btn_media_enabled";
    /**
     * These keys hold the stored 0 to 200 progress values, kept apart from the float rates stored
     * under KEY_TTS_SPEED and KEY_TTS_PITCH.
     */
    private static String KEY_SPEED_PROGRESS = "speed_progress";
    private static String KEY_PITCH_PROGRESS = "pitch_progress";

    /**
     * Rates the migration assigns to legacy speed and pitch labels; RATE_FAST and RATE_VERY_HIGH
     * are both 2.
     */
    private static float RATE_NORMAL = (float) 1;
    private static float RATE_SLOW = (float) 0.5;
    private static float RATE_VERY_SLOW = (float) 0.25;
    private static float RATE_FAST = (float) 2;
    private static float RATE_HIGH = (float) 1.5;
    private static float RATE_VERY_HIGH = (float) 2;


    /*
     * Preference keys
     */
    public static String KEY_BEFORE_ENABLED = "btn_before_enabled";
    /**
     * Public, so code outside this class can refer to the same preference entries this screen
     * writes.
     */
    public static String KEY_AFTER_ENABLED = "btn_after_enabled";
    public static String KEY_PHONE_ENABLED = "btn_phone_enabled";
    public static String KEY_SOUND_ENABLED = "sound_enabled";
    public static String KEY_MUTE_ENABLED = "mute_enabled";
    public static String KEY_VIBRATION_ENABLED = "vibration_enabled";
    public static String KEY_BEFORE_MESSAGE = "before_message";
    public static String KEY_AFTER_MESSAGE = "after_message";
    public static String KEY_TTS_PITCH = "tts_pitch";
    public static String KEY_TTS_SPEED = "tts_speed";
    public static String KEY_TTS_REPEAT = "tts_repeat";


    /*
     * UI
     */
    private TextView afterLabel, beforeLabel, volumeLabel, volumeHint, speedPercent, pitchPercent, volumePercent, adsLabel, termsLink;
    private EditText afterMessageText, beforeMessageText, repeatsText;
    private Button testButton, beforeButton, afterButton, phoneButton, mediaButton;
    private SeekBar pitchSeekBar, speedSeekBar, volumeSeekBar;


    WarningDialog warningDialog;

    /*
     * Text to speech objects
     */
    CallSpeaker player;
    /**
     * Maximum step of the stream chosen by phoneEnabled, refreshed by loadMaxVolume; used to
     * convert between device volume steps and the 0 to 100 bar.
     */
    private double maxVolume;
    /**
     * Filled only during migration, from resources, to turn legacy stored indexes into labels.
     */
    String[] speedOptions, pitchOptions;

    /*
     * Sound
     */
    private boolean silentMode = false;
    private AudioManager audioManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);


        adsLabel = findViewById(R.id.textView20);
        termsLink = findViewById(R.id.textView21);
        beforeLabel = findViewById(R.id.textView23);
        afterLabel = findViewById(R.id.textView24);
        volumeLabel = findViewById(R.id.textView5);
        volumeHint = findViewById(R.id.textView6);

        repeatsText = findViewById(R.id.etxt_repeats);
        testButton = findViewById(R.id.btn_test);
        beforeButton = findViewById(R.id.btn_before);
        afterButton = findViewById(R.id.btn_after);
        phoneButton = findViewById(R.id.btn_phone);
        mediaButton = findViewById(R.id.btn_media);
        pitchSeekBar = findViewById(R.id.seekBar_pitch);
        speedSeekBar = findViewById(R.id.seekBar_speed);
        volumeSeekBar = findViewById(R.id.seekBar_volume);
        pitchPercent = findViewById(R.id.pitch_procent);
        speedPercent = findViewById(R.id.speed_procent);
        volumePercent = findViewById(R.id.volume_procent);

        afterLabel.setText(getResources().getString(R.string.after) + ":");
        beforeLabel.setText(getResources().getString(R.string.before) + ":");

        afterMessageText = findViewById(R.id.etxt_after_message);
        beforeMessageText = findViewById(R.id.etxt_before_message);

        // Default shared preferences hold every setting this screen reads and writes; the ads
        // check reads a separate file named inAppAd.
        prefs = PreferenceManager.getDefaultSharedPreferences(this);


        // Must run before the reads below, so values moved from legacy keys are the ones that get
        // loaded.
        migrateOldPreferences();

        // Audio
        audioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);
        // The audio manager has to be set before this call and before every later volume call.
        loadMaxVolume();
        // Repeats
        repeatsText.setText(prefs.getInt(KEY_TTS_REPEAT, 3) + "");
        // Boolean on/off
        beforeEnabled = prefs.getBoolean(KEY_BEFORE_ENABLED, true);
        // These flags must be read before updateVolumeProgress runs, because it reads the ring or
        // music stream according to phoneEnabled and reloads the maximum for that stream.
        afterEnabled = prefs.getBoolean(KEY_AFTER_ENABLED, false);
        phoneEnabled = prefs.getBoolean(KEY_PHONE_ENABLED, true);
        mediaEnabled = prefs.getBoolean(KEY_MEDIA_ENABLED, false);
        /*
         * Progress seekBars values in int / progress will be multiplied by 2 and ranging from 0 to 200
         */
        updateVolumeProgress();
        // A default of 100 matches seek bar position 50, which the handlers map to a rate of 1.0.
        speedProgress = prefs.getInt(KEY_SPEED_PROGRESS, 100);
        pitchProgress = prefs.getInt(KEY_PITCH_PROGRESS, 100);

        // Rates default to 1 and are raised to minRate when lower; for example, a stored 0.1
        // becomes 0.25.
        speedRate = prefs.getFloat(KEY_TTS_SPEED, 1);
        pitchRate = prefs.getFloat(KEY_TTS_PITCH, 1);

        if (pitchRate < minRate)
            pitchRate = minRate;
        if (speedRate < minRate)
            speedRate = minRate;
        // Messages before/after annoucment
        afterMessage = prefs.getString(KEY_AFTER_MESSAGE, "");
        beforeMessage = prefs.getString(KEY_BEFORE_MESSAGE, "");
        Log.d(TAG, "afterMessage = " + afterMessage);
        Log.d(TAG, "beforeMessage = " + beforeMessage);

        // Activity
        if (getSupportActionBar() != null)
        {
            // The up arrow is routed to onBackPressed by onOptionsItemSelected.
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.new_color_bg)));
        }

        // Runs before the listeners are attached, so the setProgress calls made inside updateViews
        // reach no seek bar listener and leave the loaded rates untouched.
        updateViews(); // Update view labels and state of views accordingly to prefs
        setupClickListeners(); // Setup click listeners on all views that trigger a method
        setupSeekBarListeners(); // setup listeners for updating values when seekBars values are changed by user
    }

    /**
     * Sets silentMode to true only when the ringer is silent and the phone track is selected;
     * vibrate, normal, or silent with media selected all give false. A ringer mode not listed
     * leaves the previous value unchanged.
     */
    private void updateSilentMode()
    {
        /*
         * Set silentModeOn when it's appropriate
         */
        switch (audioManager.getRingerMode())
        {
            // Silent
            case AudioManager.RINGER_MODE_SILENT:
                if (!phoneEnabled)
                {
                    silentMode = false;
                    break;
                }
                silentMode = true;
                break;
            // Vibrate
            case AudioManager.RINGER_MODE_VIBRATE:
                silentMode = false;
                break;
            // Ring
            case AudioManager.RINGER_MODE_NORMAL:
                silentMode = false;
                break;
        }
    }

    /**
     * Reads the highest volume step of the ring stream when phoneEnabled is set, otherwise of the
     * music stream.
     */
    private void loadMaxVolume()
    {
        if (phoneEnabled)
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_RING);
        else
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    /**
     * Converts the current device volume of the selected stream to a 0 to 100 percentage and moves
     * the volume bar there. Example: ring volume 5 with a maximum of 7 gives 5 / 7 * 100 = 71.4,
     * rounded to 71.
     */
    private void updateVolumeProgress()
    {
        //volumeProgressValue = volume
        if (phoneEnabled)
        {
            volumeProgress = audioManager.getStreamVolume(AudioManager.STREAM_RING);
            Log.d(TAG, "volumeProgress = " + volumeProgress);
        }
        else
        {
            volumeProgress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        }
        // Reloaded here so the divisor belongs to the stream just read, which matters after a
        // track change.
        loadMaxVolume();
        double volume = (double) volumeProgress / maxVolume;
        volume *= 100;
        volumeProgress = (int) Math.round(volume);
        volumeSeekBar.setProgress(volumeProgress);
    }

    /**
     * Runs while the migrate_old_user flag is missing or true. It copies legacy message keys into
     * the current keys and turns legacy speed and pitch array indexes into rates, and all edits go
     * out in one commit.
     */
    private void migrateOldPreferences()
    {
        boolean needsMigration = prefs.getBoolean("migrate_old_user", true);

        if (needsMigration)
        {
            SharedPreferences.Editor editor = prefs.edit();
            // Migrate pre-made messages
            String storedBeforeMsg = prefs.getString("BeforeMessage", "");
            String storedAfterMsg = prefs.getString("AfterMessage", "");
            // An empty legacy message leaves the current keys untouched; a non-empty one is copied
            // and also turns that message on.
            if (!storedBeforeMsg.isEmpty())
            {
                editor.putBoolean(KEY_BEFORE_ENABLED, true);
                editor.putString(KEY_BEFORE_MESSAGE, storedBeforeMsg);
            }
            if (!storedAfterMsg.isEmpty())
            {
                editor.putBoolean(KEY_AFTER_ENABLED, true);
                editor.putString(KEY_AFTER_MESSAGE, storedAfterMsg);
            }

            // Legacy speed and pitch were stored as indexes into these resource arrays; each index
            // becomes a label, and each label becomes a rate.
            speedOptions = getResources().getStringArray(R.array.arr_speed);
            pitchOptions = getResources().getStringArray(R.array.arr_pitch);


            // Migrate speed
            editor.putBoolean("migrate_old_user", false);
            int oldSpeedIndex = getLegacySpeed();
            // A missing legacy value is read as index 2 of the speed array; a stored 0 is the first
            // entry.
            if (!prefs.contains("voice_speed"))
            {
                oldSpeedIndex = 2;
            }
            else
            {
                oldSpeedIndex = getLegacySpeed();
            }
            // A label that matches none of the branches leaves the speed key unset and stores a
            // progress of 100.
            float speedFloat = 1;
            String speedText = speedOptions[oldSpeedIndex];
            if (speedText.equals("Very Slow"))
            {
                speedFloat = RATE_VERY_SLOW;
                editor.putFloat(KEY_TTS_SPEED, speedFloat);
            }
            else if (speedText.equals("Slow"))
            {
                speedFloat = RATE_SLOW;
                editor.putFloat(KEY_TTS_SPEED, speedFloat);
            }
            else if (speedText.equals("Normal"))
            {
                speedFloat = RATE_NORMAL;
                editor.putFloat(KEY_TTS_SPEED, speedFloat);

            }
            else if (speedText.equals("Fast"))
            {
                speedFloat = RATE_FAST;
                editor.putFloat(KEY_TTS_SPEED, speedFloat);
            }


            // Progress is the rate times 100; for example, Slow at 0.5 gives 50, which updateViews
            // shows at seek bar position 25.
            editor.putInt(KEY_SPEED_PROGRESS, Math.round(speedFloat * 100));
            // Migrate pitch
            int oldPitchIndex;
            // Same rule as speed: a missing legacy value is read as index 2.
            if (!prefs.contains("voice_pitch"))
            {
                oldPitchIndex = 2;
            }
            else
            {
                oldPitchIndex = getLegacyPitch();
            }
            // Pitch labels are matched the same way as speed, with Very High as an extra case
            // mapped to 2; an unmatched label again leaves the key unset and the progress at 100.
            float pitchFloat = 1;
            String pitchText = pitchOptions[oldPitchIndex];
            if (pitchText.equals("Very Slow"))
            {
                pitchFloat = RATE_VERY_SLOW;
                editor.putFloat(KEY_TTS_PITCH, pitchFloat);
            }
            else if (pitchText.equals("Slow"))
            {
                pitchFloat = RATE_SLOW;
                editor.putFloat(KEY_TTS_PITCH, pitchFloat);
            }
            else if (pitchText.equals("Normal"))
            {
                pitchFloat = RATE_NORMAL;
                editor.putFloat(KEY_TTS_PITCH, pitchFloat);
            }
            else if (pitchText.equals("Fast"))
            {
                pitchFloat = RATE_FAST;
                editor.putFloat(KEY_TTS_PITCH, pitchFloat);
            }
            else if (pitchText.equals("Very High"))
            {
                pitchFloat = RATE_VERY_HIGH;
                editor.putFloat(KEY_TTS_PITCH, pitchFloat);

            }


            editor.putInt(KEY_PITCH_PROGRESS, Math.round(pitchFloat * 100));
            // commit writes synchronously, so the migrated values are in place before onCreate
            // goes on to read the keys.
            editor.commit();
        }
    }

    /**
     * Returns the stored legacy index, or 0 if it is absent; the migration checks contains first,
     * so an absent value becomes index 2 instead.
     */
    private int getLegacySpeed()
    {
        return prefs.getInt("voice_speed", 0);
    }

    private int getLegacyPitch()
    {
        return prefs.getInt("voice_pitch", 0);
    }

    /**
     * Pushes the loaded fields into the views. It only applies the on state; buttons and fields
     * for options that are off keep whatever state they already have.
     */
    private void updateViews()
    {
        volumePercent.setText(volumeProgress + "%"); // percent 0 to 100
        speedPercent.setText(speedProgress + "%");
        pitchPercent.setText(pitchProgress + "%");

        pitchSeekBar.setProgress(pitchProgress / 2); // progress can go from 0 to 200 but its set to 0 to 100
        speedSeekBar.setProgress(speedProgress / 2);

        // An empty stored message leaves the field's current text in place.
        if (!beforeMessage.isEmpty())
            beforeMessageText.setText(beforeMessage);
        if (!afterMessage.isEmpty())
            afterMessageText.setText(afterMessage);
        if (beforeEnabled)
        {
            setButtonEnabled(beforeButton);
            setVisible(beforeMessageText, true);
            setVisible(beforeLabel, true);
        }
        if (afterEnabled)
        {
            setButtonEnabled(afterButton);
            setVisible(afterMessageText, true);
            setVisible(afterLabel, true);
        }
        if (phoneEnabled)
            setButtonEnabled(phoneButton);
        if (mediaEnabled)
            setButtonEnabled(mediaButton);


        // Volume
        updateSilentMode();
        // Silent mode is recomputed first because updateVolumeViews styles the volume controls
        // from it.
        updateVolumeViews();
    }

    /**
     * Greys out the volume thumb, labels and test button in silent mode. At 0% the test button is
     * greyed even when not silent, which matches the test handler's refusal to play at 0.
     */
    private void updateVolumeViews()
    {
        if (silentMode)
        {
            volumeSeekBar.setThumb(getResources().getDrawable(R.drawable.seekbar_thump_off));
            volumeLabel.setTextColor(getResources().getColor(R.color.disabled_color));
            volumeHint.setTextColor(getResources().getColor(R.color.disabled_color));
            testButton.setBackground(getResources().getDrawable(R.drawable.button_disabled_background));
        }
        else
        {
            volumeSeekBar.setThumb(getResources().getDrawable(R.drawable.seekbar_thump));
            volumeLabel.setTextColor(Color.BLACK);
            volumeHint.setTextColor(Color.BLACK);
            testButton.setBackground(getResources().getDrawable(R.drawable.button_enabled_background));
        }
        if (volumeProgress == 0)
        {
            testButton.setBackground(getResources().getDrawable(R.drawable.button_disabled_background));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == android.R.id.home)
        {
            onBackPressed();

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds and shows a new dialog only when none is showing, so repeated taps do not stack
     * dialogs. Confirming switches to the media track: phone is turned off, media is turned on,
     * and the volume bar, silent state and styling are refreshed for the music stream.
     */
    private void showWarningDialog(String s, boolean showCancel)
    {
        if (warningDialog == null || !warningDialog.isShowing())
        {
            warningDialog = new WarningDialog(this, s, showCancel, new WarningDialog.ConfirmListener()
            {
                @Override
                public void onConfirm()
                {
                    if (phoneEnabled)
                    {
                        phoneEnabled = false;
                        setButtonDisabled(phoneButton);
                    }
                    mediaEnabled = true;
                    setButtonEnabled(mediaButton);
                    updateVolumeProgress();
                    updateSilentMode();
                    updateVolumeViews();
                }
            });


            warningDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
            // Dismissing the dialog by touching outside it leaves phone and media unchanged, since
            // only onConfirm changes them.
            warningDialog.setCanceledOnTouchOutside(true);
            warningDialog.show();
        }
    }

    /*
     * ####################### Click listeners #####################################################
     */

    private void setupClickListeners()
    {
        // Text views
        adsLabel.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {

                // Opens the library's settings only when the inAppAd flag onAdLeftApplication is
                // false and the app's process is in the foreground.
                if (!getSharedPreferences("inAppAd", Context.MODE_PRIVATE).getBoolean("onAdLeftApplication", false))
                {
                    Log.d(TAG+" ads", "2");
                    if (isAppForeground())
                    {
                        Log.d(TAG+" ads", "3");
                        adShown = false;
                        Calldorado.openSettings(SettingsActivity.this);

                    }
                }
            }
        });

        // Opens the terms page in any app that can view a browsable web link.
        termsLink.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                Intent browserIntent = new Intent();
                browserIntent.setAction(Intent.ACTION_VIEW);
                browserIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                browserIntent.setData(Uri.parse("http://app-vendor.example/terms-conditions/"));
                startActivity(browserIntent);
            }
        });

        // After button
        afterButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Toggling the after message also shows or hides its field and label; the typed
                // text is kept either way and is saved in onStop.
                if (afterEnabled)
                {
                    afterEnabled = false;
                    setVisible(afterMessageText, false);
                    setVisible(afterLabel, false);
                    setButtonDisabled(afterButton);
                }
                else
                {
                    afterEnabled = true;
                    setVisible(afterMessageText, true);
                    setVisible(afterLabel, true);
                    setButtonEnabled(afterButton);

                }
            }
        });

        // before button
        beforeButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Same toggle as the after button, applied to the before message, its label and
                // its button style.
                if (beforeEnabled)
                {
                    beforeEnabled = false;
                    setVisible(beforeMessageText, false);
                    setVisible(beforeLabel, false);
                    setButtonDisabled(beforeButton);
                }
                else
                {

                    beforeEnabled = true;
                    setVisible(beforeMessageText, true);
                    setVisible(beforeLabel, true);
                    setButtonEnabled(beforeButton);
                }
            }
        });

        // Media sound
        mediaButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                Log.d(TAG, "btnMediaEnabled " + mediaEnabled);
                // Turning media on always goes through the warning dialog, whose confirm turns
                // phone off. Turning media off is refused while phone is off, so these handlers
                // keep at least one track selected.
                if (mediaEnabled)
                {
                    // Media can only be switched off while the phone track is on
                    if (phoneEnabled)
                    {
                        mediaEnabled = false;
                        setButtonDisabled(mediaButton);
                    }
                }
                else
                {
                    showWarningDialog(getResources().getString(R.string.media_volume_warning), false);
                }


                Log.d(TAG, "btnMediaEnabled after " + mediaEnabled);
            }
        });

        // Phone sound
        phoneButton.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // Turning phone on turns media off and reloads the volume from the ring stream;
                // turning phone off is allowed only while media is on.
                if (phoneEnabled)
                {
                    // Phone can only be switched off while the media track is on
                    if (mediaEnabled)
                    {
                        phoneEnabled = false;
                        setButtonDisabled(phoneButton);
                    }
                }
                else
                {
                    if (mediaEnabled)
                    {
                        mediaEnabled = false;
                        setButtonDisabled(mediaButton);
                    }
                    phoneEnabled = true;
                    setButtonEnabled(phoneButton);
                    updateVolumeProgress();
                }


                // Runs after either branch, including a refused click, so the silent styling
                // follows the current ringer mode and track.
                updateSilentMode();
                updateVolumeViews();
            }
        });

        // Test button
        testButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Rechecked on every tap because the ringer mode may have changed since the screen
                // was drawn.
                updateSilentMode();
                if (!silentMode && volumeProgress != 0)
                {
                    beforeMessage = beforeMessageText.getText().toString();
                    afterMessage = afterMessageText.getText().toString();
                    // Example: a before message of Hello and an after message of calling give
                    // Hello Contact Person calling; a part that is off or empty is left out.
                    String theMessage = "Contact Person";
                    if (beforeEnabled && !beforeMessage.isEmpty())
                    {
                        theMessage = beforeMessage + " " + "Contact Person";
                    }
                    if (afterEnabled && !afterMessage.isEmpty())
                    {
                        theMessage = theMessage + " " + afterMessage;
                    }
                    // Spaces are stripped before parsing. Any parse failure, or any exception
                    // thrown while building the player, shows the format toast.
                    final String repeat = repeatsText.getText().toString().replace(" ", "");
                    try
                    {
                        int repeatInt = Integer.parseInt(repeat);
                        int streamType;
                        if (phoneEnabled)
                        {
                            streamType = AudioManager.STREAM_RING;
                            Log.d(TAG, "phone track used");
                        }
                        else
                        {
                            streamType = AudioManager.STREAM_MUSIC;
                            Log.d(TAG, "media track used");
                        }
                        // An earlier test's engine is released before a new one takes its place.
                        if (player != null)
                            player.release();
                        // Uses the current seek bar rates and the text typed now, not the saved
                        // preferences.
                        player = new CallSpeaker(SettingsActivity.this, pitchRate, speedRate, repeatInt, theMessage, streamType);

                    } catch (Exception e)
                    {
                        Toast.makeText(SettingsActivity.this, "Repeat: " + repeat + " is not a valid format", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(SettingsActivity.this, getResources().getString(R.string.silent_mode_warning), Toast.LENGTH_SHORT).show();
                }

            }
        });


    }


    /*
     * ######################## SeekBar listeners ###################################################
     */
    private void setupSeekBarListeners()
    {
        // Speed and pitch map a 0 to 100 position to rate = 2 * position / 100 and to a 0 to 200
        // percentage; for example, position 50 gives rate 1.0, shown as 100%.
        speedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                Log.d(TAG, "onProgressChanged = " + progress);
                speedRate = (float) (rateScale * ((double) progress / 100));
                Log.d(TAG, "floatSpeed = " + speedRate);
                speedProgress = progress * 2;
                speedPercent.setText(speedProgress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                // Starting a drag takes focus off the three text fields.
                afterMessageText.clearFocus();
                beforeMessageText.clearFocus();
                repeatsText.clearFocus();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });

        pitchSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                Log.d(TAG, "onProgressChanged = " + progress);
                pitchRate = (float) (rateScale * ((double) progress / 100));
                Log.d(TAG, "floatPitch = " + pitchRate);
                pitchProgress = progress * 2;
                pitchPercent.setText(pitchProgress + "%");
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                afterMessageText.clearFocus();
                beforeMessageText.clearFocus();
                repeatsText.clearFocus();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
            }
        });
        // Only moves made by the user change volumeProgress; the device volume is written once,
        // when the drag ends.
        volumeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener()
        {

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
            {
                Log.d(TAG, "onProgressChanged = " + progress);
                volumePercent.setText(progress + "%");
                if (fromUser)
                {
                    // Rejects a step more than 24 from the last accepted position and snaps back.
                    // Example: an anchor of 40 accepts 16 to 64, while a jump to 70 returns the
                    // bar to 40. Each accepted step becomes the new anchor, so a slow drag can
                    // still cover the whole range.
                    if (!(progress <= (volumeBeforeDrag + 24) && progress >= (volumeBeforeDrag - 24)))
                    {
                        // This setProgress call fires the listener again with fromUser false, and
                        // that call only updates the label.
                        seekBar.setProgress(volumeBeforeDrag);
                        return;
                    }
                    volumeBeforeDrag = progress;
                    volumeProgress = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar)
            {
                afterMessageText.clearFocus();
                beforeMessageText.clearFocus();
                repeatsText.clearFocus();
                volumeBeforeDrag = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar)
            {
                // Writes to the stream chosen by phoneEnabled, then reads it back so the bar snaps
                // to the nearest step the device allows.
                if (phoneEnabled)
                {
                    setSystemVolume(AudioManager.STREAM_RING);
                }
                else
                {
                    setSystemVolume(AudioManager.STREAM_MUSIC);
                }
                updateVolumeViews();
                updateVolumeProgress();
            }
        });
        // On touch down the silent state is refreshed. Returning true while silent consumes the
        // touch so the bar cannot be dragged; returning false lets the seek bar handle the touch.
        volumeSeekBar.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    updateSilentMode();
                    if (!silentMode)
                    {
                        updateVolumeViews();
                        updateVolumeProgress();
                    }
                    else
                    {
                        updateVolumeViews();
                        Toast.makeText(SettingsActivity.this, getResources().getString(R.string.silent_mode_warning), Toast.LENGTH_SHORT).show();
                    }
                }
                return silentMode;
            }
        });
    }

    /**
     * Converts the 0 to 100 progress to a stream step: with a maximum of 7 and progress 71, 7 *
     * 0.71 = 4.97, which rounds to 5. FLAG_PLAY_SOUND asks the system to play a sample at the new
     * level.
     */
    private void setSystemVolume(int mode)
    {
        double maxV = maxVolume;
        int newVolume = (int) Math.round(maxV * ((double) volumeProgress / 100));
        audioManager.setStreamVolume(mode, newVolume, AudioManager.FLAG_PLAY_SOUND);
    }

    /**
     * Setup button view with the "enabled" background.
     */

    private void setButtonEnabled(Button button)
    {
        button.setBackground(getResources().getDrawable(R.drawable.button_enabled_background));
        button.setTextColor(Color.WHITE);
    }

    /**
     * Counterpart of setButtonEnabled: a shaded background and black text mark the option as off.
     */
    private void setButtonDisabled(Button b)
    {
        b.setBackground(getResources().getDrawable(R.drawable.button_shade_shape));
        b.setTextColor(Color.BLACK);
    }

    /**
     * Sets the visibility of a view to either Visible or Gone
     *
     * @param visible T/F
     */
    private void setVisible(View v, boolean visible)
    {
        if (visible)
            v.setVisibility(View.VISIBLE);
        else
            v.setVisibility(View.GONE);
    }

    /**
     * Returns true if any running process with this app's uid reports foreground importance, and
     * false otherwise.
     */
    private boolean isAppForeground()
    {
        ActivityManager am = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo app : am.getRunningAppProcesses())
        {
            if (app.uid == this.getApplicationInfo().uid && app.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
            {
                return true;
            }
        }
        return false;
    }


    /**
     * Writes every setting in one apply. Messages come from the text fields rather than the
     * message fields, so the text currently typed is what gets saved.
     */
    private void savePreferences()
    {
        if (prefs != null)
        {
            SharedPreferences.Editor editor = prefs.edit();
            editor.putBoolean(KEY_BEFORE_ENABLED, beforeEnabled);
            editor.putBoolean(KEY_AFTER_ENABLED, afterEnabled);
            editor.putBoolean(KEY_MEDIA_ENABLED, mediaEnabled);
            editor.putBoolean(KEY_PHONE_ENABLED, phoneEnabled);

            editor.putInt(KEY_PITCH_PROGRESS, pitchProgress);
            editor.putInt(KEY_SPEED_PROGRESS, speedProgress);

            editor.putString(KEY_BEFORE_MESSAGE, beforeMessageText.getText().toString());
            editor.putString(KEY_AFTER_MESSAGE, afterMessageText.getText().toString());

            editor.putFloat(KEY_TTS_SPEED, speedRate);
            editor.putFloat(KEY_TTS_PITCH, pitchRate);

            // An unparsable repeat count shows a toast and leaves the stored count unchanged,
            // while the other keys are still applied.
            String repeatStr = repeatsText.getText().toString().replace(" ", "");
            try
            {

                int repeatInt = Integer.parseInt(repeatStr);
                editor.putInt(KEY_TTS_REPEAT, repeatInt);
            } catch (Exception e)
            {
                Toast.makeText(this, "Repeat not written in valid format", Toast.LENGTH_SHORT).show();
            }

            // apply writes asynchronously, so onStop does not wait for the disk.
            editor.apply();
        }
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        // Saving on every stop keeps the edits however the screen is left; the last test player is
        // released afterward.
        savePreferences();
        if (player != null)
            player.release();

    }
}
