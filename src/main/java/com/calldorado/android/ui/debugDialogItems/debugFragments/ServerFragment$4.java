package com.calldorado.android.ui.debugDialogItems.debugFragments;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import java.text.SimpleDateFormat;
import java.util.Date;

final class ServerFragment$4 implements DialogInterface.OnClickListener {
    final ServerFragment this$0;
    final EditText val$passwordText;
    final ServerFragment.PasswordCallback val$callback;

    public final void onClick(DialogInterface dialog, int which) {
        String password = this.val$passwordText.getText().toString();
        if(!TextUtils.isEmpty(password)) {
            // the expected password is the current date in the "ddMMEyy" format
            StringBuilder expected = new StringBuilder();
            Date date = new Date();
            expected.append((new SimpleDateFormat("ddMMEyy")).format(date));
            if(expected.toString().equals(password)) {
                Toast.makeText(this.this$0.getContext(), "Match!", 0).show();
                if(this.val$callback != null) {
                    this.val$callback.onAccepted();
                }
            } else {
                Toast.makeText(this.this$0.getContext(), "Wrong no match", 0).show();
                if(this.val$callback != null) {
                    this.val$callback.onRejected();
                }
            }
        } else {
            Toast.makeText(this.this$0.getContext(), "Wrong empty", 0).show();
            if(this.val$callback != null) {
                this.val$callback.onRejected();
            }
        }

    }

    ServerFragment$4(ServerFragment fragment, EditText passwordText, ServerFragment.PasswordCallback callback) {
        this.this$0 = fragment;
        this.val$passwordText = passwordText;
        this.val$callback = callback;
    }
}
