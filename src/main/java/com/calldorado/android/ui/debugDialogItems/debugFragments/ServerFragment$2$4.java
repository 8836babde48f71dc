package com.calldorado.android.ui.debugDialogItems.debugFragments;

import com.calldorado.android.CalldoradoApplication;

final class ServerFragment$2$4 implements ServerFragment.PasswordCallback {

    final ServerFragment$2 this$1;
    final boolean val$isChecked;

    ServerFragment$2$4(ServerFragment$2 parent, boolean isChecked) {

        this$1 = parent;
        val$isChecked = isChecked;
    }

    @Override
    public final void onAccepted() {
        this$1.val$switchEnviornmentCheckbox.setChecked(val$isChecked);
        String text = "";
        if(val$isChecked) {
            text = "Switch to production";
        } else {
            text = "Switch to staging";
        }
        this$1.val$switchEnviornmentCheckbox.setText(text);
        this$1.this$0.config.setStaging(val$isChecked);
        CalldoradoApplication.serverUrl = (val$isChecked ? "https://staging-traffic.example" : "https://traffic.example");
        this$1.this$0.config.setStatsUrl((val$isChecked ? "https://staging-traffic.example" : "https://stats.example/r/Report.ashx"));
        this$1.this$0.config.setInitialized(false);
    }

    @Override
    public final void onRejected() {
        // The box goes back to the setting still in force, without asking again.
        this$1.val$switchEnviornmentCheckbox.setOnCheckedChangeListener(null);
        this$1.val$switchEnviornmentCheckbox.setChecked(!val$isChecked);
        this$1.val$switchEnviornmentCheckbox.setOnCheckedChangeListener(this$1);
    }
}
