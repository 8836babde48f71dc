package com.calldorado.android.ui.debugDialogItems.debugFragments;

import android.view.View;
import android.widget.Button;

import com.calldorado.android.CalldoradoApplication;

final class ServerFragment$7 implements View.OnClickListener {
    final ServerFragment this$0;
    final Button val$fanZoneButton;
    final int val$fanZoneType;

    public final void onClick(View view) {
        if(this$0.fanZoneButton0 != null) {
            this$0.fanZoneButton0.setTextColor(-1);
        }

        if(this$0.fanZoneButton1 != null) {
            this$0.fanZoneButton1.setTextColor(-1);
        }

        if(this$0.fanZoneButton2 != null) {
            this$0.fanZoneButton2.setTextColor(-1);
        }

        if(this$0.fanZoneButton3 != null) {
            this$0.fanZoneButton3.setTextColor(-1);
        }

        if(this$0.fanZoneButton4 != null) {
            this$0.fanZoneButton4.setTextColor(-1);
        }

        if(this$0.fanZoneButton5 != null) {
            this$0.fanZoneButton5.setTextColor(-1);
        }

        this.val$fanZoneButton.setTextColor(-16711936);
        CalldoradoApplication.getInstance(this$0.context).getClientConfig().setFanZone(this.val$fanZoneType);
    }

    ServerFragment$7(ServerFragment fragment, Button button, int fanZoneType) {
        this.this$0 = fragment;
        this.val$fanZoneButton = button;
        this.val$fanZoneType = fanZoneType;
    }
}
