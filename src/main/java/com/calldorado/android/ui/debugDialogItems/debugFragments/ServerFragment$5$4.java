package com.calldorado.android.ui.debugDialogItems.debugFragments;

import com.calldorado.android.ui.debugDialogItems.DebugDialogUtils;

final class ServerFragment$5$4 implements DebugDialogUtils.ProgressListener {

    final ServerFragment$5 this$1;

    ServerFragment$5$4(ServerFragment$5 parent) {

        this$1 = parent;
    }

    @Override
    public final void onStart() {
        this$1.val$button.setEnabled(false);
        this$1.val$button.setText("Sending config...");
    }

    @Override
    public final void onFinish() {
        this$1.val$button.setEnabled(true);
        this$1.val$button.setText("Send config");
    }
}
