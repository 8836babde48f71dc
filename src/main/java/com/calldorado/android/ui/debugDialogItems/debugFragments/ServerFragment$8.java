package com.calldorado.android.ui.debugDialogItems.debugFragments;

import android.view.View;
import android.widget.Button;

import com.calldorado.android.ui.debugDialogItems.DebugDialogUtils;

final class ServerFragment$8 implements View.OnClickListener {
    final ServerFragment this$0;
    final Button val$updateServerConfigButton;

    public final void onClick(View view) {
        DebugDialogUtils.updateConfig(this.this$0.getContext(), new ServerFragment$8$4(this));
    }

    ServerFragment$8(ServerFragment fragment, Button button) {
        this.this$0 = fragment;
        this.val$updateServerConfigButton = button;
    }
}
