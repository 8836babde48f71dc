package com.calldorado.android.ui.debugDialogItems.debugFragments;

import android.widget.CompoundButton;

class ServerFragment$6 implements CompoundButton.OnCheckedChangeListener {

    final ServerFragment this$0;

    ServerFragment$6(ServerFragment serverFragment) {

        this$0 = serverFragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this$0.config.setDebugConfig(isChecked);
    }
}
