/* Stand-in for Samsung IAP's service bind listener (not served): 0 when bound. */
package com.sec.android.iap.lib.listener;

public interface OnIapBindListener {
    void onBindIapFinished(int errorCode);
}
