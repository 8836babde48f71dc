package com.calldorado.android.ui.debugDialogItems.debugFragments;

import com.calldorado.android.ui.debugDialogItems.DebugDialogUtils;

final class ServerFragment$8$4 implements DebugDialogUtils.ProgressListener {

    final ServerFragment$8 this$1;

    ServerFragment$8$4(ServerFragment$8 parent) {

        this$1 = parent;
    }

    @Override
    public final void onStart() {
        this$1.val$updateServerConfigButton.setEnabled(false);
        this$1.val$updateServerConfigButton.setText("Getting config...");
    }

    @Override
    public final void onFinish() {
        this$1.val$updateServerConfigButton.setEnabled(true);
        this$1.val$updateServerConfigButton.setText("Update config");
    }
}
