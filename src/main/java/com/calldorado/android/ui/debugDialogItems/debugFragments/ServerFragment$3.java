package com.calldorado.android.ui.debugDialogItems.debugFragments;

import android.content.DialogInterface;

final class ServerFragment$3 implements DialogInterface.OnCancelListener {
    final ServerFragment this$0;
    final ServerFragment.PasswordCallback val$callback;

    public final void onCancel(DialogInterface dialogInterface) {
        if(this.val$callback != null) {
            this.val$callback.onRejected();
        }

    }

    ServerFragment$3(ServerFragment fragment, ServerFragment.PasswordCallback callback) {
        this.this$0 = fragment;
        this.val$callback = callback;
    }
}
