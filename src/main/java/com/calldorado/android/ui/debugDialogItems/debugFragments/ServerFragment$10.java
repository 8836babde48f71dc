package com.calldorado.android.ui.debugDialogItems.debugFragments;

import android.view.View;
import android.widget.Button;

import com.calldorado.android.CalldoradoApplication;

final class ServerFragment$10 implements View.OnClickListener {
    final ServerFragment this$0;
    final Button val$fanLevelButton;
    final int val$fanLayoutType;

    public final void onClick(View view) {
        if(this$0.fanLevelButton0 != null) {
            this$0.fanLevelButton0.setTextColor(-1);
        }

        if(this$0.fanLevelButton1 != null) {
            this$0.fanLevelButton1.setTextColor(-1);
        }

        if(this$0.fanLevelButton2 != null) {
            this$0.fanLevelButton2.setTextColor(-1);
        }

        if(this$0.fanLevelButton3 != null) {
            this$0.fanLevelButton3.setTextColor(-1);
        }

        if(this$0.fanLevelButton4 != null) {
            this$0.fanLevelButton4.setTextColor(-1);
        }

        this.val$fanLevelButton.setTextColor(-16711936);
        CalldoradoApplication.getInstance(this$0.context).getClientConfig().setFanLayout(this.val$fanLayoutType);
    }

    ServerFragment$10(ServerFragment fragment, Button button, int fanLayoutType) {
        this.this$0 = fragment;
        this.val$fanLevelButton = button;
        this.val$fanLayoutType = fanLayoutType;
    }
}
