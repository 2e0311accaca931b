/* Stand-in for Samsung IAP's init listener (not served): whether IAP is ready. */
package com.sec.android.iap.lib.listener;

public interface OnInitIapListener {
    void onInitIapFinished(boolean returnObject);
}
