package com.calldorado.android.ui.debugDialogItems.debugFragments;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.calldorado.android.CalldoradoApplication;
import com.calldorado.android.CalldoradoLogger;
import com.calldorado.android.ad.AdLoadingJobService;
import com.calldorado.android.ad.AdLoadingService;
import com.calldorado.android.ui.debugDialogItems.DebugActivity;

final class ServerFragment$1$4 implements ServiceConnection {

    final ServerFragment$1 this$1;

    ServerFragment$1$4(ServerFragment$1 parent) {

        this$1 = parent;
    }

    @Override
    public final void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        CalldoradoLogger.debug(ServerFragment.logTag, "binding to AdLoadingService to set debug time");

        DebugActivity.adServiceBound = true;
        CalldoradoApplication.getInstance(this$1.this$0.context).getAdCache().clear();
        CalldoradoApplication.getInstance(this$1.this$0.context).getAdCache().applyConfig(this$1.this$0.config);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            AdLoadingJobService.startAdLoading(this$1.this$0.context, "REBOOT_INTENT");

        } else {
            AdLoadingService.startAdLoading(this$1.this$0.context, "REBOOT_INTENT");
            this$1.this$0.context.unbindService(this);
        }
    }

    @Override
    public final void onServiceDisconnected(ComponentName componentName) {
        DebugActivity.adServiceBound = false;
        CalldoradoLogger.debug(ServerFragment.logTag, "unbinding from AdLoadingService");
    }
}
