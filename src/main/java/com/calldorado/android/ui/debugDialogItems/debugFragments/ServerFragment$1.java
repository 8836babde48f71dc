package com.calldorado.android.ui.debugDialogItems.debugFragments;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.widget.CompoundButton;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.CalldoradoLogger;
import com.calldorado.android.ad.AdLoadingJobService;
import com.calldorado.android.ad.AdLoadingService;

class ServerFragment$1 implements CompoundButton.OnCheckedChangeListener {

    final ServerFragment this$0;

    ServerFragment$1(ServerFragment serverFragment) {

        this$0 = serverFragment;
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        this$0.config.setDemoMode(isChecked);
        if (isChecked) {

            // in demo mode, trigger ad loading right away
            this$0.config.setAdLoadInterval(-1);

            CalldoradoApplication.getInstance(this$0.context).getAdCache().applyConfig(this$0.config);

            for (int i = 0; i < 20; i++) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    AdLoadingJobService.startAdLoading(this$0.context, "REBOOT_INTENT");
                } else {
                    AdLoadingService.startAdLoading(this$0.context, "REBOOT_INTENT");
                }
            }
        } else {
            this$0.config.setAdLoadInterval(0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                CalldoradoLogger.debug(ServerFragment.logTag, "Nothing in demo-mode when above lollipop here");
            } else {

                Intent adLoaderIntent = new Intent(this$0.context, AdLoadingService.class);

                ServiceConnection serviceConnection = new ServerFragment$1$4(this);

                this$0.context.bindService(adLoaderIntent, serviceConnection, Context.BIND_AUTO_CREATE);
            }
        }

    }
}
