/*
 * Callback contract through which finished ad loading hands its result set to a listener.
 */
package app.callerid;

import com.calldorado.android.ad.AdResultSet;

public interface AdLoadingListener {
    void onAdLoadingFinished(AdResultSet adResultSet);
}
