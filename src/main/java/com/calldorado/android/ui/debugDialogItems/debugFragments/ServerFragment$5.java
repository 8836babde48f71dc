package com.calldorado.android.ui.debugDialogItems.debugFragments;

import android.view.View;
import android.widget.Button;

import com.calldorado.android.ui.debugDialogItems.DebugDialogUtils;

final class ServerFragment$5 implements View.OnClickListener {
    final ServerFragment this$0;
    final Button val$button;

    public final void onClick(View view) {
        DebugDialogUtils.sendConfig(this.this$0.getContext(), new ServerFragment$5$4(this));
    }

    ServerFragment$5(ServerFragment fragment, Button button) {
        this.this$0 = fragment;
        this.val$button = button;
    }
}
