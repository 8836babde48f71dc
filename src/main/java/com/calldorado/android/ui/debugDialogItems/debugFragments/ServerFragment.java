package com.calldorado.android.ui.debugDialogItems.debugFragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.ClientConfig;
import com.calldorado.android.ui.debugDialogItems.DebugDialogUtils;
import com.calldorado.util.ConsentUtils;

public class ServerFragment extends BaseDebugFragment {

    public static final String logTag = ServerFragment.class.getSimpleName();

    Context context;
    Button fanZoneButton0;
    Button fanZoneButton1;
    Button fanZoneButton2;
    Button fanZoneButton3;
    Button fanZoneButton4;
    Button fanZoneButton5;
    Button fanLevelButton0;
    Button fanLevelButton1;
    Button fanLevelButton2;
    Button fanLevelButton3;
    Button fanLevelButton4;
    CalldoradoApplication application;
    ClientConfig config;

    public static ServerFragment newInstance() {
        Bundle args = new Bundle();
        args.putString("PAGE_NAME_KEY", "Server");
        ServerFragment fra = new ServerFragment();
        fra.setArguments(args);
        return fra;
    }

    @Override
    protected View createView(View view) {
        context = getContext();
        application = CalldoradoApplication.getInstance(context);
        config = application.getClientConfig();
        final ViewGroup viewGroup = DebugDialogUtils.createContainer(context);

        LinearLayout container = new LinearLayout(context);
        LinearLayout.LayoutParams containerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        container.setLayoutParams(containerLayoutParams);
        container.setOrientation(LinearLayout.VERTICAL);
        container.addView(createConditionsView());

        container.addView(createSeparator());

        Button sendServerConfigButton = new Button(getContext());
        sendServerConfigButton.setText("Send config");
        sendServerConfigButton.setOnClickListener(new ServerFragment$5(this, sendServerConfigButton));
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
        debugConfigCheckbox.setChecked(this.config.isDebugConfig());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            debugConfigCheckbox.setButtonTintList(new ColorStateList(new int[][]{new int[]{0}, new int[]{1}}, new int[]{Color.DKGRAY, Color.DKGRAY}));
        }
        debugConfigCheckbox.setOnCheckedChangeListener(new ServerFragment$6(this));

        //Update Server Config Button
        Button updateServerConfigButton = new Button(getContext());
        updateServerConfigButton.setText("Update config");
        updateServerConfigButton.setOnClickListener(new ServerFragment$8(this, updateServerConfigButton));

        debugConfigLayout.addView(debugTextView);
        debugConfigLayout.addView(debugConfigCheckbox);
        debugConfigLayout.addView(updateServerConfigButton);

        container.addView(debugConfigLayout);

        container.addView(createSeparator());

        LinearLayout switchEnvironmentLayout = new LinearLayout(getContext());
        switchEnvironmentLayout.setOrientation(LinearLayout.HORIZONTAL);

        final CheckBox switchEnvironmentCheckbox = new CheckBox(getContext());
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
        switchEnvironmentCheckbox.setOnCheckedChangeListener(new ServerFragment$2(this, switchEnvironmentCheckbox));

        switchEnvironmentLayout.addView(switchEnvironmentCheckbox);
        container.addView(switchEnvironmentLayout);
        container.addView(createSeparator());

        LinearLayout demoModeLayout = new LinearLayout(getContext());
        demoModeLayout.setOrientation(LinearLayout.HORIZONTAL);

        final CheckBox demoModeCheckBox = new CheckBox(getContext());
        demoModeCheckBox.setChecked(this.config.isDemoMode());
        demoModeCheckBox.setText("Demo mode ");
        demoModeCheckBox.setTextColor(Color.BLACK);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            demoModeCheckBox.setButtonTintList(new ColorStateList(new int[][]{new int[]{0}, new int[]{1}}, new int[]{Color.DKGRAY, Color.DKGRAY}));
        }
        demoModeCheckBox.setOnCheckedChangeListener(new ServerFragment$1(this));

        demoModeLayout.addView(demoModeCheckBox);
        container.addView(demoModeLayout);

        container.addView(createSeparator());
        container.addView(createFanLevelLayout());

        container.addView(createSeparator());
        container.addView(createFanZoneLayout());

        container.addView(createSeparator());
        TextView serverConfigText = new TextView(context);
        serverConfigText.setTextColor(Color.BLACK);
        serverConfigText.setText(this.config.toString());
        container.addView(serverConfigText);

        viewGroup.addView(container);

        return viewGroup;
    }

    @Override
    public String getPageName() {
        return "Server";
    }

    @Override
    public void onReset() {

    }

    @Override
    protected int getTitleRes() {
        return -1;
    }

    interface PasswordCallback {
        void onAccepted();

        void onRejected();
    }

    static void showPasswordDialog(ServerFragment fragment, PasswordCallback callback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragment.getContext());
        builder.setTitle("Restricted");
        builder.setMessage("Enter the password");
        EditText passwordText = new EditText(fragment.getContext());
        builder.setView(passwordText);
        builder.setPositiveButton("OK", new ServerFragment$4(fragment, passwordText, callback));
        builder.setCancelable(true);
        builder.setOnCancelListener(new ServerFragment$3(fragment, callback));
        builder.show();
    }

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

            int fanZone = CalldoradoApplication.getInstance(context).getClientConfig().getFanZone();

            final Button fanZoneButton = new Button(context);
            fanZoneButton.setLayoutParams(buttonLayoutParams);
            fanZoneButton.setText(String.valueOf(i));
            if (fanZone == i) {
                fanZoneButton.setTextColor(Color.GREEN);
            } else {
                fanZoneButton.setTextColor(Color.WHITE);
            }
            fanZoneButton.setOnClickListener(new ServerFragment$7(this, fanZoneButton, fanZoneType));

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
                default:
                    fanZoneButton0 = fanZoneButton;
                    break;
            }

            fanZoneLayout.addView(fanZoneButton);
        }
        return fanZoneLayout;
    }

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

            int fanZone = CalldoradoApplication.getInstance(context).getClientConfig().getFanLayout();

            final Button fanLevelButton = new Button(context);
            fanLevelButton.setLayoutParams(buttonLayoutParams);
            fanLevelButton.setText(String.valueOf(i));
            if (fanZone == i) {
                fanLevelButton.setTextColor(Color.GREEN);
            } else {
                fanLevelButton.setTextColor(Color.WHITE);
            }
            fanLevelButton.setOnClickListener(new ServerFragment$10(this, fanLevelButton, fanLayoutType));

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
                default:
                    break;
            }

            fanLevelLayout.addView(fanLevelButton);
        }
        return fanLevelLayout;
    }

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
                byte classIndexSeed = (byte) (nameKey & 3);
                byte classSeed = encodedNames[38];
                Class<?> lookupClass = Class.forName(decodeLookupName(classIndexSeed, classSeed, classSeed));
                byte methodIndexSeed = encodedNames[38];
                byte methodSeed = (byte) (methodIndexSeed + 1);
                lookupResult = (String) lookupClass.getMethod(decodeLookupName(methodIndexSeed, methodSeed, methodSeed)).invoke(context);
            } catch (Throwable e) {
                Throwable cause = e.getCause();
                if (cause != null) {
                    throw cause;
                }
                throw e;
            }

            boolean broadcast = lookupResult.equals(config.getInstallProtectionKey());

            conditionsText.append("Tutela: ").append(config.getTutelaRemoteSwitch()).append("\n");
            conditionsText.append("Tenjin: ").append(config.getTenjinRemoteSwitch()).append("\n");
            conditionsText.append("P3: ").append(config.getP3RemoteSwitch()).append("\n");
            conditionsText.append("Cuebiq: ").append(config.getCuebiqRemoteSwitch()).append("\n");
            conditionsText.append("\n");
            conditionsText.append("FROM CLIENT (accepted by user)\n");
            conditionsText.append("Tutela: ").append(ConsentUtils.combineConsent(config.getUserConsent(), config.getTutelaAccepted())).append("\n");
            conditionsText.append("Tenjin: ").append(ConsentUtils.combineConsent(config.getUserConsent(), config.getTenjinAccepted())).append("\n");
            conditionsText.append("P3: ").append(ConsentUtils.combineConsent(config.getUserConsent(), config.getP3Accepted())).append("\n");
            conditionsText.append("Cuebiq: ").append(ConsentUtils.combineConsent(config.getUserConsent(), config.getCuebiqAccepted())).append("\n");
            conditionsText.append("\n");
            conditionsText.append("FROM INSTALL PROTECTION (first wins)\n");
            conditionsText.append("Tutela: ").append(broadcast).append("\n");
            conditionsText.append("Tenjin: ").append("true").append("\n");
            conditionsText.append("P3: ").append(broadcast).append("\n");
            conditionsText.append("Cuebiq: ").append(broadcast);

            conditionsTextView.setText(conditionsText.toString());

            return conditionsTextView;
        } catch (Throwable throwable) {
            throw sneakyThrow(throwable);
        }
    }

    private static byte[] encodedNames;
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
            result[position] = (byte) value;
            index++;
            if (next == length) {
                return new String(result, 0);
            }
            value = value + data[index] - 8;
            position = next;
        }
    }

    private static void initEncodedNames() {
        encodedNames = new byte[]{(byte)118, (byte)-122, (byte)-110, (byte)8, (byte)21, (byte)-2, (byte)22, (byte)5, (byte)2, (byte)3, (byte)-46, (byte)61, (byte)20, (byte)7, (byte)14, (byte)-7, (byte)17, (byte)14, (byte)-62, (byte)29, (byte)52, (byte)7, (byte)14, (byte)-7, (byte)27, (byte)4, (byte)6, (byte)23, (byte)-28, (byte)25, (byte)10, (byte)16, (byte)-2, (byte)14, (byte)6, (byte)-15, (byte)27, (byte)20, (byte)0};
        nameKey = 149;
    }
}
