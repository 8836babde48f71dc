package com.calldorado.android.ui.debugDialogItems.debugFragments;

import android.widget.CheckBox;
import android.widget.CompoundButton;

class ServerFragment$2 implements CompoundButton.OnCheckedChangeListener {

    final ServerFragment this$0;
    final CheckBox val$switchEnviornmentCheckbox;

    ServerFragment$2(ServerFragment serverFragment, CheckBox checkBox) {

        this$0 = serverFragment;
        val$switchEnviornmentCheckbox = checkBox;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        ServerFragment.showPasswordDialog(this$0, new ServerFragment$2$4(this, isChecked));
    }
}
