/*
 * Builds the "Server" page of a debug screen: a vertical list that shows third-party consent
 * conditions, buttons that send or refresh the client config, and check boxes and button rows that
 * write straight into the shared ClientConfig. createView reads the application singleton and its
 * config into fields before building anything, and every nested listener reaches back through its
 * fragment reference to those fields. Switching environment goes through a password dialog whose
 * outcome comes back through PasswordCallback. Turning demo mode on rewrites the ad load interval
 * and starts ad loading. The fan rows keep their buttons in fields so that one click can recolour
 * the whole row.
 */
package com.calldorado.android.ui.debugDialogItems.debugFragments;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.CalldoradoLogger;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.ad.AdLoadingJobService;
import com.calldorado.android.ad.AdLoadingService;
import com.calldorado.android.ui.debugDialogItems.DebugActivity;
import com.calldorado.android.ui.debugDialogItems.DebugDialogUtils;
import com.calldorado.util.ConsentUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ServerFragment extends BaseDebugFragment {

    /**
     * Tag for the debug log lines written by the nested listener and service-connection classes.
     */
    public static final String logTag = ServerFragment.class.getSimpleName();

    /**
     * Set at the start of createView; the layout helpers and every listener read it, so nothing
     * here works before createView has run.
     */
    Context context;
    /**
     * Fan zone buttons 0 to 5, filled by createFanZoneLayout and null until then;
     * FanZoneClickListener null-checks each one before recolouring it.
     */
    Button fanZoneButton0;
    Button fanZoneButton1;
    Button fanZoneButton2;
    Button fanZoneButton3;
    Button fanZoneButton4;
    Button fanZoneButton5;
    /**
     * Fan layout buttons 0 to 4, filled by createFanLevelLayout and null-checked the same way by
     * FanLevelClickListener.
     */
    Button fanLevelButton0;
    Button fanLevelButton1;
    Button fanLevelButton2;
    Button fanLevelButton3;
    Button fanLevelButton4;
    CalldoradoApplication application;
    /**
     * The shared config object that every check box and fan button on this page writes into
     * directly, with no local copy.
     */
    ClientConfig config;

    public static ServerFragment newInstance() {
        // The page name stored under PAGE_NAME_KEY matches the value that getPageName returns.
        Bundle args = new Bundle();
        args.putString("PAGE_NAME_KEY", "Server");
        ServerFragment fragment = new ServerFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected View createView(View view) {
        // These three fields must be assigned first, because createConditionsView and the fan
        // layout helpers called below read context and config.
        context = getContext();
        application = CalldoradoApplication.getInstance(context);
        config = application.getClientConfig();
        final ViewGroup viewGroup = DebugDialogUtils.createContainer(context);

        LinearLayout container = new LinearLayout(context);
        LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(containerLayoutParams);
        container.setOrientation(LinearLayout.VERTICAL);
        // If the reflective lookup inside createConditionsView fails, its exception is rethrown
        // unchecked and escapes createView, so the page is not built at all.
        container.addView(createConditionsView());

        container.addView(createSeparator());

        Button sendServerConfigButton = new Button(getContext());
        sendServerConfigButton.setText("Send config");
        // The listener keeps a reference to this button so it can disable it and change its label
        // while the send is in progress.
        sendServerConfigButton.setOnClickListener(new SendConfigClickListener(this, sendServerConfigButton));
        container.addView(sendServerConfigButton);

        //Debug Config Layout
        LinearLayout debugConfigLayout = new LinearLayout(getContext());
        debugConfigLayout.setOrientation(LinearLayout.HORIZONTAL);

        //Debug Config Text
        TextView debugTextView = new TextView(context);
        debugTextView.setTextColor(Color.BLACK);
        debugTextView.setText(" Debug config");

        //Debug Config Checkbox
        final CheckBox debugConfigCheckbox = new CheckBox(getContext());
        // The box starts from the stored debug flag, and any toggle writes the flag back at once
        // without asking for a password.
        debugConfigCheckbox.setChecked(this.config.isDebugConfig());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Both state sets map to dark grey, so the box tint stays the same whether or not it
            // is checked; this is applied only on API 21 and above, where setButtonTintList
            // exists.
            debugConfigCheckbox.setButtonTintList(new ColorStateList(new int[][]{new int[]{0}, new int[]{1}}, new int[]{Color.DKGRAY, Color.DKGRAY}));
        }
        debugConfigCheckbox.setOnCheckedChangeListener(new DebugConfigListener(this));

        //Update Server Config Button
        Button updateServerConfigButton = new Button(getContext());
        updateServerConfigButton.setText("Update config");
        updateServerConfigButton.setOnClickListener(new UpdateConfigClickListener(this, updateServerConfigButton));

        debugConfigLayout.addView(debugTextView);
        debugConfigLayout.addView(debugConfigCheckbox);
        debugConfigLayout.addView(updateServerConfigButton);

        container.addView(debugConfigLayout);

        container.addView(createSeparator());

        LinearLayout switchEnvironmentLayout = new LinearLayout(getContext());
        switchEnvironmentLayout.setOrientation(LinearLayout.HORIZONTAL);

        final CheckBox switchEnvironmentCheckbox = new CheckBox(getContext());
        // Checked means the config is currently on staging, so the label names the other
        // environment as the target: checked gives "Switch to production".
        switchEnvironmentCheckbox.setChecked(this.config.isStaging());
        switchEnvironmentCheckbox.setTextColor(Color.BLACK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            switchEnvironmentCheckbox.setButtonTintList(new ColorStateList(new int[][]{new int[]{0}, new int[]{1}}, new int[]{Color.DKGRAY, Color.DKGRAY}));
        }
        String checkBoxText = "";
        if (switchEnvironmentCheckbox.isChecked()) {
            checkBoxText = "Switch to production";
        } else {
            checkBoxText = "Switch to staging";
        }
        switchEnvironmentCheckbox.setText(checkBoxText);
        // Every toggle, by the user or by code, opens the password dialog;
        // EnvironmentPasswordCallback.onRejected detaches this listener before reverting the box
        // so the revert does not open a second dialog.
        switchEnvironmentCheckbox.setOnCheckedChangeListener(new EnvironmentSwitchListener(this, switchEnvironmentCheckbox));

        switchEnvironmentLayout.addView(switchEnvironmentCheckbox);
        container.addView(switchEnvironmentLayout);
        container.addView(createSeparator());

        LinearLayout demoModeLayout = new LinearLayout(getContext());
        demoModeLayout.setOrientation(LinearLayout.HORIZONTAL);

        final CheckBox demoModeCheckBox = new CheckBox(getContext());
        // Reflects the stored demo flag; DemoModeListener writes the new state and then changes
        // the ad loading settings.
        demoModeCheckBox.setChecked(this.config.isDemoMode());
        demoModeCheckBox.setText("Demo mode ");
        demoModeCheckBox.setTextColor(Color.BLACK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            demoModeCheckBox.setButtonTintList(new ColorStateList(new int[][]{new int[]{0}, new int[]{1}}, new int[]{Color.DKGRAY, Color.DKGRAY}));
        }
        demoModeCheckBox.setOnCheckedChangeListener(new DemoModeListener(this));

        demoModeLayout.addView(demoModeCheckBox);
        container.addView(demoModeLayout);

        container.addView(createSeparator());
        container.addView(createFanLevelLayout());

        container.addView(createSeparator());
        container.addView(createFanZoneLayout());

        container.addView(createSeparator());
        TextView serverConfigText = new TextView(context);
        serverConfigText.setTextColor(Color.BLACK);
        // This is a snapshot of the config taken when the view is built; changes made on this page
        // are not shown until the view is created again.
        serverConfigText.setText(this.config.toString());
        container.addView(serverConfigText);

        viewGroup.addView(container);

        return viewGroup;
    }

    @Override
    public String getPageName() {
        return "Server";
    }

    /**
     * Nothing on this page is reset.
     */
    @Override
    public void onReset() {

    }

    @Override
    protected int getTitleRes() {
        return -1;
    }

    /**
     * Receives the result of showPasswordDialog: onAccepted after a matching password, and
     * onRejected after a wrong or empty password or when the dialog is cancelled.
     */
    interface PasswordCallback {
        void onAccepted();

        void onRejected();
    }

    /**
     * Shows a cancelable dialog containing one text field; tapping OK hands the text to
     * PasswordOkListener, and cancelling with back or an outside tap goes to
     * PasswordCancelListener, so each outcome reaches the callback once.
     */
    static void showPasswordDialog(ServerFragment fragment, PasswordCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
        builder.setTitle("Restricted");
        builder.setMessage("Enter the password");
        EditText passwordText = new EditText(fragment.getContext());
        builder.setView(passwordText);
        builder.setPositiveButton("OK", new PasswordOkListener(fragment, passwordText, callback));
        builder.setCancelable(true);
        builder.setOnCancelListener(new PasswordCancelListener(fragment, callback));
        builder.show();
    }

    /**
     * Stores the demo flag, then either starts eager ad loading or restores the normal interval,
     * depending on the new state of the box.
     */
    static class DemoModeListener implements CompoundButton.OnCheckedChangeListener {

        final ServerFragment fragment;

        DemoModeListener(ServerFragment serverFragment) {

            fragment = serverFragment;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            fragment.config.setDemoMode(isChecked);
            if (isChecked) {

                // in demo mode, trigger ad loading right away
                fragment.config.setAdLoadInterval(-1);

                // The ad cache receives the updated config before any load request is made, so the
                // loads started below already use the new interval.
                CalldoradoApplication.getInstance(fragment.context).getAdCache().applyConfig(fragment.config);

                // Issues twenty start requests in a row, through the job service on API 23 and
                // above and through the plain service on older versions, passing the same reason
                // string every time.
                for (int i = 0; i < 20; i++) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        AdLoadingJobService.startAdLoading(fragment.context, "REBOOT_INTENT");
                    } else {
                        AdLoadingService.startAdLoading(fragment.context, "REBOOT_INTENT");
                    }
                }
            } else {
                // Leaving demo mode sets the interval to 0 instead of -1.
                fragment.config.setAdLoadInterval(0);

                // On API 21 and above this branch only writes a log line; below it, the service is
                // bound and AdServiceConnection clears the cache and restarts loading once the
                // connection is made.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    CalldoradoLogger.debug(ServerFragment.logTag, "Nothing in demo-mode when above lollipop here");
                } else {

                    Intent adLoaderIntent = new Intent(fragment.context, AdLoadingService.class);

                    ServiceConnection serviceConnection = new AdServiceConnection(this);

                    fragment.context.bindService(adLoaderIntent, serviceConnection, Context.BIND_AUTO_CREATE);
                }
            }

        }
    }

    /**
     * Bound only from DemoModeListener when demo mode is turned off below API 21; it reaches the
     * fragment through the listener to get the context and config.
     */
    static final class AdServiceConnection implements ServiceConnection {

        final DemoModeListener listener;

        AdServiceConnection(DemoModeListener parent) {

            listener = parent;
        }

        @Override
        public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            CalldoradoLogger.debug(ServerFragment.logTag, "binding to AdLoadingService to set debug time");

            // Records the bound state in a static flag on DebugActivity; onServiceDisconnected
            // sets it back to false.
            DebugActivity.adServiceBound = true;
            // The cache is cleared before the config is applied and loading is restarted, so
            // nothing loaded under demo mode is kept.
            CalldoradoApplication.getInstance(listener.fragment.context).getAdCache().clear();
            CalldoradoApplication.getInstance(listener.fragment.context).getAdCache().applyConfig(listener.fragment.config);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                AdLoadingJobService.startAdLoading(listener.fragment.context, "REBOOT_INTENT");

            } else {
                AdLoadingService.startAdLoading(listener.fragment.context, "REBOOT_INTENT");
                // On this branch the connection is released right after loading starts; the API 23
                // and above branch leaves it bound.
                listener.fragment.context.unbindService(this);
            }
        }

        @Override
        public final void onServiceDisconnected(ComponentName componentName) {
            DebugActivity.adServiceBound = false;
            CalldoradoLogger.debug(ServerFragment.logTag, "unbinding from AdLoadingService");
        }
    }

    /**
     * The box already shows the new state when this runs, and it stays that way until the password
     * dialog resolves.
     */
    static class EnvironmentSwitchListener implements CompoundButton.OnCheckedChangeListener {

        final ServerFragment fragment;
        final CheckBox switchEnvironmentCheckbox;

        EnvironmentSwitchListener(ServerFragment serverFragment, CheckBox checkBox) {

            fragment = serverFragment;
            switchEnvironmentCheckbox = checkBox;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            // The requested state is captured in the callback so it can be applied if the password
            // is accepted or undone if it is rejected.
            ServerFragment.showPasswordDialog(fragment, new EnvironmentPasswordCallback(this, isChecked));
        }
    }

    /**
     * Applies or reverts an environment change once the password dialog resolves; isChecked is the
     * state the user asked for.
     */
    static final class EnvironmentPasswordCallback implements ServerFragment.PasswordCallback {

        final EnvironmentSwitchListener listener;
        final boolean isChecked;

        EnvironmentPasswordCallback(EnvironmentSwitchListener parent, boolean isChecked) {

            listener = parent;
            this.isChecked = isChecked;
        }

        @Override
        public final void onAccepted() {
            // The label names the opposite environment, because it describes the next switch
            // available.
            listener.switchEnvironmentCheckbox.setChecked(isChecked);
            String text = "";
            if(isChecked) {
                text = "Switch to production";
            } else {
                text = "Switch to staging";
            }
            listener.switchEnvironmentCheckbox.setText(text);
            listener.fragment.config.setStaging(isChecked);
            // The server URL is a static field, so the change is seen across the whole application
            // at once; on staging, the stats URL is set to the same value as the server URL.
            CalldoradoApplication.serverUrl = (isChecked ? "https://staging-traffic.example" : "https://traffic.example");
            listener.fragment.config.setStatsUrl((isChecked ? "https://staging-traffic.example" : "https://stats.example/r/Report.ashx"));
            // The initialized flag is cleared after every accepted switch.
            listener.fragment.config.setInitialized(false);
        }

        @Override
        public final void onRejected() {
            // The box goes back to the setting still in force, without asking again.
            listener.switchEnvironmentCheckbox.setOnCheckedChangeListener(null);
            listener.switchEnvironmentCheckbox.setChecked(!isChecked);
            // The listener is attached again so that later toggles ask for the password again.
            listener.switchEnvironmentCheckbox.setOnCheckedChangeListener(listener);
        }
    }

    /**
     * Treats cancelling the dialog as a rejection, so a cancelled environment switch is undone in
     * the same way as a wrong password.
     */
    static final class PasswordCancelListener implements DialogInterface.OnCancelListener {
        final ServerFragment fragment;
        final ServerFragment.PasswordCallback callback;

        public final void onCancel(DialogInterface dialogInterface) {
            if(this.callback != null) {
                this.callback.onRejected();
            }

        }

        PasswordCancelListener(ServerFragment fragment, ServerFragment.PasswordCallback callback) {
            this.fragment = fragment;
            this.callback = callback;
        }
    }

    /**
     * Checks the typed text against a value built from the current date and reports the result
     * through a toast and the callback.
     */
    static final class PasswordOkListener implements DialogInterface.OnClickListener {
        final ServerFragment fragment;
        final EditText passwordText;
        final ServerFragment.PasswordCallback callback;

        public final void onClick(DialogInterface dialog, int which) {
            String password = this.passwordText.getText().toString();
            // Empty input is rejected with its own toast, without building the expected value.
            if(!TextUtils.isEmpty(password)) {
                // the expected password is the current date in the "ddMMEyy" format
                StringBuilder expected = new StringBuilder();
                Date date = new Date();
                // The pattern is formatted with the device's default locale, clock and time zone,
                // and E gives the day-of-week name in that locale, so the expected text changes
                // with both the locale and the day.
                expected.append((new SimpleDateFormat("ddMMEyy")).format(date));
                // The comparison is exact and case-sensitive, with no trimming of the input.
                if(expected.toString().equals(password)) {
                    Toast.makeText(this.fragment.getContext(), "Match!", Toast.LENGTH_SHORT).show();
                    if(this.callback != null) {
                        this.callback.onAccepted();
                    }
                } else {
                    Toast.makeText(this.fragment.getContext(), "Wrong no match", Toast.LENGTH_SHORT).show();
                    if(this.callback != null) {
                        this.callback.onRejected();
                    }
                }
            } else {
                Toast.makeText(this.fragment.getContext(), "Wrong empty", Toast.LENGTH_SHORT).show();
                if(this.callback != null) {
                    this.callback.onRejected();
                }
            }

        }

        PasswordOkListener(ServerFragment fragment, EditText passwordText, ServerFragment.PasswordCallback callback) {
            this.fragment = fragment;
            this.passwordText = passwordText;
            this.callback = callback;
        }
    }

    /**
     * Starts a config send through DebugDialogUtils and hands it a progress listener that controls
     * this button.
     */
    static final class SendConfigClickListener implements View.OnClickListener {
        final ServerFragment fragment;
        final Button button;

        public final void onClick(View view) {
            DebugDialogUtils.sendConfig(this.fragment.getContext(), new SendConfigProgress(this));
        }

        SendConfigClickListener(ServerFragment fragment, Button button) {
            this.fragment = fragment;
            this.button = button;
        }
    }

    /**
     * Disables the button and shows a busy label in onStart, then enables it and restores "Send
     * config" in onFinish; this depends on sendConfig calling onStart before onFinish.
     */
    static final class SendConfigProgress implements DebugDialogUtils.ProgressListener {

        final SendConfigClickListener listener;

        SendConfigProgress(SendConfigClickListener parent) {

            listener = parent;
        }

        @Override
        public final void onStart() {
            listener.button.setEnabled(false);
            listener.button.setText("Sending config...");
        }

        @Override
        public final void onFinish() {
            listener.button.setEnabled(true);
            listener.button.setText("Send config");
        }
    }

    /**
     * Writes the check box state straight into the debug flag with no confirmation step.
     */
    static class DebugConfigListener implements CompoundButton.OnCheckedChangeListener {

        final ServerFragment fragment;

        DebugConfigListener(ServerFragment serverFragment) {

            fragment = serverFragment;
        }

        @Override
        public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
            fragment.config.setDebugConfig(isChecked);
        }
    }

    /**
     * Makes the zone row behave like radio buttons: every zone button is reset to white, the
     * clicked one is turned green, and its index is stored as the fan zone.
     */
    static final class FanZoneClickListener implements View.OnClickListener {
        final ServerFragment fragment;
        final Button fanZoneButton;
        final int fanZoneType;

        public final void onClick(View view) {
            if(fragment.fanZoneButton0 != null) {
                fragment.fanZoneButton0.setTextColor(Color.WHITE);
            }

            if(fragment.fanZoneButton1 != null) {
                fragment.fanZoneButton1.setTextColor(Color.WHITE);
            }

            if(fragment.fanZoneButton2 != null) {
                fragment.fanZoneButton2.setTextColor(Color.WHITE);
            }

            if(fragment.fanZoneButton3 != null) {
                fragment.fanZoneButton3.setTextColor(Color.WHITE);
            }

            if(fragment.fanZoneButton4 != null) {
                fragment.fanZoneButton4.setTextColor(Color.WHITE);
            }

            if(fragment.fanZoneButton5 != null) {
                fragment.fanZoneButton5.setTextColor(Color.WHITE);
            }

            this.fanZoneButton.setTextColor(Color.GREEN);
            // The value is written to the config obtained again from the application singleton,
            // not to the fragment's config field.
            CalldoradoApplication.getInstance(fragment.context).getClientConfig().setFanZone(this.fanZoneType);
        }

        FanZoneClickListener(ServerFragment fragment, Button button, int fanZoneType) {
            this.fragment = fragment;
            this.fanZoneButton = button;
            this.fanZoneType = fanZoneType;
        }
    }

    /**
     * Starts a config refresh through DebugDialogUtils and hands it a progress listener that
     * controls the "Update config" button.
     */
    static final class UpdateConfigClickListener implements View.OnClickListener {
        final ServerFragment fragment;
        final Button updateServerConfigButton;

        public final void onClick(View view) {
            DebugDialogUtils.updateConfig(this.fragment.getContext(), new UpdateConfigProgress(this));
        }

        UpdateConfigClickListener(ServerFragment fragment, Button button) {
            this.fragment = fragment;
            this.updateServerConfigButton = button;
        }
    }

    /**
     * Disables the button with a busy label in onStart and restores "Update config" in onFinish,
     * like SendConfigProgress.
     */
    static final class UpdateConfigProgress implements DebugDialogUtils.ProgressListener {

        final UpdateConfigClickListener listener;

        UpdateConfigProgress(UpdateConfigClickListener parent) {

            listener = parent;
        }

        @Override
        public final void onStart() {
            listener.updateServerConfigButton.setEnabled(false);
            listener.updateServerConfigButton.setText("Getting config...");
        }

        @Override
        public final void onFinish() {
            listener.updateServerConfigButton.setEnabled(true);
            listener.updateServerConfigButton.setText("Update config");
        }
    }

    /**
     * Does the same as FanZoneClickListener for the five layout buttons, storing the clicked index
     * as the fan layout.
     */
    static final class FanLevelClickListener implements View.OnClickListener {
        final ServerFragment fragment;
        final Button fanLevelButton;
        final int fanLayoutType;

        public final void onClick(View view) {
            if(fragment.fanLevelButton0 != null) {
                fragment.fanLevelButton0.setTextColor(Color.WHITE);
            }

            if(fragment.fanLevelButton1 != null) {
                fragment.fanLevelButton1.setTextColor(Color.WHITE);
            }

            if(fragment.fanLevelButton2 != null) {
                fragment.fanLevelButton2.setTextColor(Color.WHITE);
            }

            if(fragment.fanLevelButton3 != null) {
                fragment.fanLevelButton3.setTextColor(Color.WHITE);
            }

            if(fragment.fanLevelButton4 != null) {
                fragment.fanLevelButton4.setTextColor(Color.WHITE);
            }

            this.fanLevelButton.setTextColor(Color.GREEN);
            CalldoradoApplication.getInstance(fragment.context).getClientConfig().setFanLayout(this.fanLayoutType);
        }

        FanLevelClickListener(ServerFragment fragment, Button button, int fanLayoutType) {
            this.fragment = fragment;
            this.fanLevelButton = button;
            this.fanLayoutType = fanLayoutType;
        }
    }

    /**
     * Builds a title followed by six 40dp buttons labelled 0 to 5; the button whose index equals
     * the stored fan zone starts green, and all the others start white.
     */
    private LinearLayout createFanZoneLayout() {
        LinearLayout fanZoneLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        fanZoneLayout.setLayoutParams(layoutParams);
        fanZoneLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView fanZoneTitle = new TextView(context);
        fanZoneTitle.setLayoutParams(textLayoutParams);
        fanZoneTitle.setText("FAN Zones: ");
        fanZoneTitle.setTextColor(Color.BLACK);
        fanZoneLayout.addView(fanZoneTitle);

        for (int i = 0; i < 6; i++) {
            LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(ConsentUtils.convertDpToPx(context, 40),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            final int fanZoneType = i;

            // Read again on every pass of the loop, but it gives the same value each time because
            // nothing in the loop changes it.
            int fanZone = CalldoradoApplication.getInstance(context).getClientConfig().getFanZone();

            final Button fanZoneButton = new Button(context);
            fanZoneButton.setLayoutParams(buttonLayoutParams);
            fanZoneButton.setText(String.valueOf(i));
            if (fanZone == i) {
                fanZoneButton.setTextColor(Color.GREEN);
            } else {
                fanZoneButton.setTextColor(Color.WHITE);
            }
            fanZoneButton.setOnClickListener(new FanZoneClickListener(this, fanZoneButton, fanZoneType));

            switch (i) {
                case 1:
                    fanZoneButton1 = fanZoneButton;
                    break;
                case 2:
                    fanZoneButton2 = fanZoneButton;
                    break;
                case 3:
                    fanZoneButton3 = fanZoneButton;
                    break;
                case 4:
                    fanZoneButton4 = fanZoneButton;
                    break;
                case 5:
                    fanZoneButton5 = fanZoneButton;
                    break;
                // Index 0 lands here, so fanZoneButton0 is always set as well.
                default:
                    fanZoneButton0 = fanZoneButton;
                    break;
            }

            fanZoneLayout.addView(fanZoneButton);
        }
        return fanZoneLayout;
    }

    /**
     * Builds a title followed by five buttons labelled 0 to 4, marking the stored fan layout in
     * green; if the stored value is outside 0 to 4, every button starts white.
     */
    private LinearLayout createFanLevelLayout() {
        LinearLayout fanLevelLayout = new LinearLayout(context);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        fanLevelLayout.setLayoutParams(layoutParams);
        fanLevelLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams textLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        TextView fanLevelTitle = new TextView(context);
        fanLevelTitle.setLayoutParams(textLayoutParams);
        fanLevelTitle.setText("FAN Layout: ");
        fanLevelTitle.setTextColor(Color.BLACK);
        fanLevelLayout.addView(fanLevelTitle);

        for (int i = 0; i < 5; i++) {
            LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(ConsentUtils.convertDpToPx(context, 40),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            final int fanLayoutType = i;

            // Despite its name, this holds the stored fan layout value, not the fan zone.
            int fanZone = CalldoradoApplication.getInstance(context).getClientConfig().getFanLayout();

            final Button fanLevelButton = new Button(context);
            fanLevelButton.setLayoutParams(buttonLayoutParams);
            fanLevelButton.setText(String.valueOf(i));
            if (fanZone == i) {
                fanLevelButton.setTextColor(Color.GREEN);
            } else {
                fanLevelButton.setTextColor(Color.WHITE);
            }
            fanLevelButton.setOnClickListener(new FanLevelClickListener(this, fanLevelButton, fanLayoutType));

            switch (i) {
                case 0:
                    fanLevelButton0 = fanLevelButton;
                    break;
                case 1:
                    fanLevelButton1 = fanLevelButton;
                    break;
                case 2:
                    fanLevelButton2 = fanLevelButton;
                    break;
                case 3:
                    fanLevelButton3 = fanLevelButton;
                    break;
                case 4:
                    fanLevelButton4 = fanLevelButton;
                    break;
                // Never reached, because the loop index stays within 0 to 4.
                default:
                    break;
            }

            fanLevelLayout.addView(fanLevelButton);
        }
        return fanLevelLayout;
    }

    /**
     * Builds a three-part text: the remote switch values from the config, the user's acceptance
     * combined with the overall user consent, and an install protection result that comes from a
     * reflective call on the context.
     */
    private View createConditionsView() {
        try {
            TextView conditionsTextView = new TextView(context);
            conditionsTextView.setTextColor(Color.BLACK);
            StringBuilder conditionsText = new StringBuilder();

            //Remote Switch
            conditionsText.append("3rd party default conditions:\n\n");
            // Remote switch text
            conditionsText.append("FROM SERVER (remote switch)\n");

            // Value looked up by reflection on the context, compared with the install protection key
            String lookupResult;
            try {
                // The class name and method name are both decoded from encodedNames; the method is
                // looked up with no parameters and invoked on the context, and its result is cast
                // to String.
                byte classIndexSeed = (byte) (nameKey & 3);
                byte classSeed = encodedNames[38];
                Class<?> lookupClass = Class.forName(decodeLookupName(classIndexSeed, classSeed, classSeed));
                byte methodIndexSeed = encodedNames[38];
                byte methodSeed = (byte) (methodIndexSeed + 1);
                lookupResult = (String) lookupClass.getMethod(decodeLookupName(methodIndexSeed, methodSeed, methodSeed)).invoke(context);
            } catch (Throwable e) {
                // A failure inside the invoked method arrives wrapped with a cause, so the cause
                // is thrown instead; any other failure is rethrown as it is, and both reach the
                // outer catch.
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }

            // True only when the looked-up value equals the install protection key; a null result
            // from the invoked method makes this call throw.
            boolean broadcast = lookupResult.equals(config.getInstallProtectionKey());

            conditionsText.append("Tutela: ").append(config.getTutelaRemoteSwitch()).append("\n");
            conditionsText.append("Tenjin: ").append(config.getTenjinRemoteSwitch()).append("\n");
            conditionsText.append("P3: ").append(config.getP3RemoteSwitch()).append("\n");
            conditionsText.append("Cuebiq: ").append(config.getCuebiqRemoteSwitch()).append("\n");
            conditionsText.append("\n");
            conditionsText.append("FROM CLIENT (accepted by user)\n");
            // Each entry combines the overall user consent with that entry's own accepted flag
            // through ConsentUtils.combineConsent.
            conditionsText.append("Tutela: ").append(ConsentUtils.combineConsent(config.getUserConsent(), config.getTutelaAccepted())).append("\n");
            conditionsText.append("Tenjin: ").append(ConsentUtils.combineConsent(config.getUserConsent(), config.getTenjinAccepted())).append("\n");
            conditionsText.append("P3: ").append(ConsentUtils.combineConsent(config.getUserConsent(), config.getP3Accepted())).append("\n");
            conditionsText.append("Cuebiq: ").append(ConsentUtils.combineConsent(config.getUserConsent(), config.getCuebiqAccepted())).append("\n");
            conditionsText.append("\n");
            conditionsText.append("FROM INSTALL PROTECTION (first wins)\n");
            conditionsText.append("Tutela: ").append(broadcast).append("\n");
            // The second entry always shows true, whatever the lookup result is.
            conditionsText.append("Tenjin: ").append("true").append("\n");
            conditionsText.append("P3: ").append(broadcast).append("\n");
            conditionsText.append("Cuebiq: ").append(broadcast);

            conditionsTextView.setText(conditionsText.toString());

            return conditionsTextView;
        } catch (Throwable throwable) {
            // Rethrows anything, checked exceptions included, without wrapping it, so createView
            // does not have to declare them.
            throw sneakyThrow(throwable);
        }
    }

    /**
     * Filled once by the static initializer below, before decodeLookupName can be called.
     */
    private static byte[] encodedNames;
    /**
     * Only its low two bits are used, as the index seed for the class name.
     */
    private static int nameKey;
    static {
        initEncodedNames();
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }

    // Decodes a class or method name used for the reflective lookup
    private static String decodeLookupName(int indexSeed, short valueSeed, int lengthSeed) {
        // Output length falls by 9 for each unit of lengthSeed, so a seed of 1 gives 14 bytes. The
        // first byte is valueSeed * 6 + 97, and reading starts at 25 - indexSeed * 22.
        int length = 23 - lengthSeed * 9;
        int value = valueSeed * 6 + 97;
        int index = 25 - indexSeed * 22;
        byte[] data = encodedNames;
        byte[] result = new byte[length];
        int position;
        if (data == null) {
            value = length + index - 8;
            position = 0;
        } else {
            position = 0;
        }

        while (true) {
            int next = position + 1;
            // Each output byte is the previous byte plus the next table entry minus 8, so the
            // table holds differences between consecutive bytes, not the bytes themselves.
            result[position] = (byte) value;
            index++;
            if (next == length) {
                // This constructor uses 0 as the high byte, so each byte becomes the character
                // with that unsigned value.
                return new String(result, 0);
            }
            value = value + data[index] - 8;
            position = next;
        }
    }

    /**
     * Sets the table and key that decodeLookupName and createConditionsView depend on; it runs
     * once when the class is loaded.
     */
    private static void initEncodedNames() {
        encodedNames = new byte[]{(byte)118, (byte)-122, (byte)-110, (byte)8, (byte)21, (byte)-2, (byte)22, (byte)5, (byte)2, (byte)3, (byte)-46, (byte)61, (byte)20, (byte)7, (byte)14, (byte)-7, (byte)17, (byte)14, (byte)-62, (byte)29, (byte)52, (byte)7, (byte)14, (byte)-7, (byte)27, (byte)4, (byte)6, (byte)23, (byte)-28, (byte)25, (byte)10, (byte)16, (byte)-2, (byte)14, (byte)6, (byte)-15, (byte)27, (byte)20, (byte)0};
        nameKey = 149;
    }
}
