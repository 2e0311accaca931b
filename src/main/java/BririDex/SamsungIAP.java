/*
 * Connects an Android app, or native code through the JNI callbacks, to the in-app purchase helper
 * library (SamsungIapHelper). Constructing SamsungIAP registers it as the static sInstance.
 * samsungIAP_init then adds a retained HelperFragment with no view, and that fragment owns the
 * helper. The fragment binds the service and drives account sign-in, IAP init, item-list queries,
 * paged inbox reads and purchases. A request that arrives before its prerequisites are met is
 * stored as a pending flag. doPendingTasks replays it when a prerequisite succeeds, and
 * cancelPendingTasks drops it when one fails. Results go back through Listener, which defaults to
 * the native callbacks. Shared state is guarded by the static LOCK, and helper calls that need the
 * UI thread are posted with runOnUiThread.
 */
package BririDex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sec.android.iap.lib.Res;
import com.sec.android.iap.lib.helper.SamsungIapHelper;
import com.sec.android.iap.lib.listener.OnGetInboxListener;
import com.sec.android.iap.lib.listener.OnGetItemListener;
import com.sec.android.iap.lib.listener.OnIapBindListener;
import com.sec.android.iap.lib.listener.OnInitIapListener;
import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.InboxVo;
import com.sec.android.iap.lib.vo.ItemVo;
import com.sec.android.iap.lib.vo.PurchaseVo;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SamsungIAP {
    private static final String TAG = SamsungIAP.class.getSimpleName();
    /**
     * Single monitor shared by the outer class, the fragment and most of the posted runnables. It
     * is reentrant, so nested calls such as getItemsInbox from onGetItemInbox can take it again.
     */
    static final Object LOCK = new Object();
    /**
     * The most recently constructed SamsungIAP. The fragment reaches the listener and
     * checkIapPackage through it. onAttach uses a null value to discard a fragment that has no
     * owner.
     */
    static SamsungIAP sInstance = null;
    private static int sInitCounter = 0;

    /**
     * A second construction replaces sInstance, so the fragment then reports to the newest
     * instance only.
     */
    public SamsungIAP() {
        Log.d(TAG, "SamsungIAP() begin");
        synchronized (LOCK) {
            Log.d(TAG, "ctor begin sInitCounter=" + sInitCounter);
            sInstance = this;
            ++sInitCounter;
            Log.d(TAG, "ctor end");
        }
        Log.d(TAG, "SamsungIAP() end");
    }

    /**
     * Listener methods are often called while LOCK is held. An implementation should not block on
     * another thread that also needs LOCK.
     */
    public interface Listener {
        void onItemDataReceived(String sku, String itemName, String formattedPrice);
        void onPurchaseFinished(String sku, boolean success);
        void onItemRevoked(String sku);
        void onGetItemsInboxFinished();
    }

    /**
     * Set by samsungIAP_init, which substitutes NativeListener when it is given null.
     */
    Listener mListener = null;
    /**
     * Assigned in samsungIAP_init, reassigned by the fragment's onCreate, and cleared by its
     * onDestroy. Outer calls treat null as "no fragment" and fail or skip.
     */
    private HelperFragment mFragment = null;

    /**
     * FragmentTransaction.commit only schedules the add, so mFragment.mHelper stays null until the
     * fragment's onCreate runs. For example, samsungIAP_getItemList called right after init only
     * sets the pending flag. onCreate's bind then ends in onBindIapFinished, whose doPendingTasks
     * starts the query. mOperationMode is handed unchanged to SamsungIapHelper.getInstance.
     */
    public void samsungIAP_init(FragmentActivity act, Listener listener, String itemGroupID, int mOperationMode) {
        Log.d(TAG, "samsungIAP_init " + itemGroupID);
        mFragment = new HelperFragment();
        mFragment.mItemGroupId = itemGroupID;
        mFragment.mMode = mOperationMode;
        mListener = listener;
        if (null == mListener) {
            mListener = new NativeListener();
        }
        FragmentManager fm = act.getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        // Added without a container or tag, because the fragment has no UI and exists only for
        // lifecycle and activity results.
        ft.add(mFragment, null);
        ft.commit();
    }

    /**
     * No package check here. The fragment itself decides whether to query now or mark the request
     * pending.
     */
    public void samsungIAP_getItemList() {
        synchronized (LOCK) {
            Log.d(TAG, "samsungIAP_getItemList");
            if (mFragment != null) {
                mFragment.getItemList();
            }
        }
    }

    /**
     * Each call restarts the inbox from index 1. When the package check fails or no fragment
     * exists, completion is reported at once, so the caller is not left waiting for
     * onGetItemsInboxFinished.
     */
    public void samsungIAP_getItemsInbox() {
        Log.d(TAG, "samsungIAP_getItemsInbox");
        synchronized (LOCK) {
            boolean success = false;
            // checkIapPackage(true) may post an install prompt or an invalid-package dialog. The
            // request still counts as failed for this call.
            if (checkIapPackage(true) && mFragment != null) {
                mFragment.getItemsInbox(1);
                success = true;
            }
            if (!success) {
                mListener.onGetItemsInboxFinished();
            }
        }
    }

    /**
     * The same gating as the inbox call. A failed check reports the purchase of this sku as
     * unsuccessful right away.
     */
    public void samsungIAP_startPurchase(String sku) {
        Log.d(TAG, "samsungIAP_startPurchase " + sku);
        synchronized (LOCK) {
            boolean success = false;
            if (checkIapPackage(true) && mFragment != null) {
                mFragment.startPurchase(sku);
                success = true;
            }
            if (!success) {
                mListener.onPurchaseFinished(sku, false);
            }
        }
    }

    /**
     * Only logs the SKU and changes no state.
     */
    public void samsungIAP_finishSuccessfulPayment(String SKU) {
        Log.d(TAG, "samsungIAP_finishSuccessfulPayment " + SKU);
    }

    /**
     * Returns true only when the fragment, its helper and its activity all exist and the helper
     * reports the package as both installed and valid. With allowInstall set, a missing package
     * posts an install request and an invalid one posts a dialog. The result stays false in both
     * cases.
     */
    private boolean checkIapPackage(boolean allowInstall) {
        boolean result = false;
        synchronized (LOCK) {
            if (mFragment != null) {
                if (mFragment.mHelper != null) {
                    final FragmentActivity activity = mFragment.getActivity();
                    if (activity != null) {
                        if (!mFragment.mHelper.isInstalledIapPackage(activity)) {
                            if (allowInstall) {
                                // The runnable reads mFragment again when it runs, since the
                                // fragment may be destroyed or detached before the UI thread
                                // reaches it.
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (mFragment != null && mFragment.isAdded()) {
                                            mFragment.mHelper.installIapPackage(mFragment);
                                        }
                                    }
                                });
                            }
                        } else if (!mFragment.mHelper.isValidIapPackage(activity)) {
                            if (allowInstall) {
                                activity.runOnUiThread(new Runnable() {
                                    public void run() {
                                        if (mFragment != null && mFragment.isAdded()) {
                                            Activity activity2 = mFragment.getActivity();
                                            mFragment.mHelper.showIapDialog(mFragment,
                                                activity2.getString(Res.getStringResourceId(activity2, "IDS_SAPPS_POP_SAMSUNG_IN_APP_PURCHASE")),
                                                activity2.getString(Res.getStringResourceId(activity2, "IDS_SAPPS_POP_YOUR_PURCHASE_VIA_SAMSUNG_IN_APP_PURCHASE_IS_INVALID_A_FAKE_APPLICATION_HAS_BEEN_DETECTED_CHECK_THE_APP_MSG")),
                                                null);
                                        }
                                    }
                                });
                            }
                        } else {
                            // Installed and valid; the only path that yields true.
                            result = true;
                        }
                    }
                }
            }
        }
        return result;
    }

    /**
     * Default listener that forwards each event to the native method of the same meaning on this
     * SamsungIAP instance.
     */
    private class NativeListener implements Listener {
        @Override
        public void onItemDataReceived(String sku, String itemName, String formattedPrice) {
            SamsungIAP.this.CallbackItemDataReceived(sku, itemName, formattedPrice);
        }
        @Override
        public void onPurchaseFinished(String sku, boolean success) {
            SamsungIAP.this.CallbackPurchaseFinished(sku, success);
        }
        @Override
        public void onItemRevoked(String sku) {
            SamsungIAP.this.CallbackItemRevoked(sku);
        }
        @Override
        public void onGetItemsInboxFinished() {
            SamsungIAP.this.CallbackGetItemsInboxFinished();
        }
    }

    /**
     * These have no Java body. The JNI implementation must be loaded before any callback fires, or
     * the call throws UnsatisfiedLinkError.
     */
    private native void CallbackItemDataReceived(String sku, String itemName, String formattedPrice);
    private native void CallbackPurchaseFinished(String sku, boolean success);
    private native void CallbackItemRevoked(String sku);
    private native void CallbackGetItemsInboxFinished();

    /**
     * Headless fragment that holds the helper and the whole request state machine. Each
     * prerequisite (account, bind, init) has an in-progress flag, which stops duplicate starts,
     * and a done flag, which gates requests. Each request kind has a pending flag and an
     * in-progress flag.
     */
    public static class HelperFragment extends Fragment
        implements OnGetInboxListener, OnGetItemListener, OnIapBindListener, OnInitIapListener {
        /**
         * Item group id and mode survive state restore through onSaveInstanceState and onCreate.
         */
        String mItemGroupId = null;
        private int mMode = 0;
        SamsungIapHelper mHelper = null;
        /**
         * Account and IAP init are required by inbox reads and purchases only. Binding is required
         * by all three request kinds.
         */
        private boolean mIsAccountInProgress = false;
        private boolean mIsAccountDone = false;
        private boolean mIsBindInProgress = false;
        private boolean mIsBindDone = false;
        private boolean mIsInitIAPInProgress = false;
        private boolean mIsInitIAPDone = false;
        /**
         * Pending flags mark requests waiting on a prerequisite. doPendingTasks and
         * cancelPendingTasks each clear a flag before acting on it.
         */
        private boolean mIsGetItemListPending = false;
        boolean mIsGetItemListInProgress = false;
        private boolean mIsGetItemsInboxPending = false;
        /**
         * One-based index of the next inbox entry to request. It is advanced by each page's size
         * and saved in instance state.
         */
        int mInboxStartIndex = 1;
        /**
         * Page size of the inbox. A request covers start to start+14, so the first page is 1..15
         * and the next is 16..30.
         */
        private final int INBOX_ITEMS_NUM_PER_REQUEST = 15;
        boolean mIsGetItemsInboxInProgress = false;
        private boolean mIsStartPurchasePending = false;
        /**
         * SKU of the pending or running purchase. It is used to report failure when no purchase
         * result carries an id.
         */
        private String mPurchaseItemId = null;
        boolean mIsStartPurchaseInProgress = false;

        public HelperFragment() {
            Log.d(TAG, "HelperFragment()");
        }

        /**
         * A fragment re-added by the FragmentManager while no SamsungIAP exists removes itself
         * here. Its onCreate then also skips helper creation.
         */
        @Override
        public void onAttach(Activity activity) {
            Log.d(TAG, "onAttach " + activity);
            super.onAttach(activity);
            synchronized (LOCK) {
                if (null == sInstance) {
                    Log.w(TAG, "onAttach, removing old fragment");
                    getActivity().getSupportFragmentManager().beginTransaction().remove(this).commit();
                }
            }
        }

        /**
         * setRetainInstance keeps this object across configuration changes, so the helper and
         * flags persist. onCreate registers this fragment with sInstance, restores saved fields,
         * wires the listeners and starts binding, which is the first prerequisite.
         */
        @Override
        public void onCreate(Bundle bundle) {
            super.onCreate(bundle);
            setRetainInstance(true);
            synchronized (LOCK) {
                if (null != sInstance) {
                    Log.d(TAG, "onCreate begin " + bundle);
                    sInstance.mFragment = this;
                    if (bundle != null) {
                        mItemGroupId = bundle.getString("mItemGroupId");
                        mMode = bundle.getInt("mMode", 0);
                        mInboxStartIndex = bundle.getInt("mInboxStartIndex");
                    }
                    // Giving the helper the application context keeps it from referencing an
                    // activity that may be destroyed while the retained fragment lives on.
                    mHelper = SamsungIapHelper.getInstance(getActivity().getApplicationContext(), mMode);
                    mHelper.setOnInitIapListener(this);
                    mHelper.setOnGetItemListener(this);
                    mHelper.setOnGetInboxListener(this);
                    // On a new fragment no inbox request is pending yet, so bind checks the
                    // package without prompting an install.
                    bind();
                    Log.d(TAG, "onCreate end");
                }
            }
        }

        /**
         * Saves the three fields that onCreate reads back from the bundle.
         */
        @Override
        public void onSaveInstanceState(Bundle bundle) {
            Log.d(TAG, "onSaveInstanceState");
            super.onSaveInstanceState(bundle);
            synchronized (LOCK) {
                bundle.putString("mItemGroupId", mItemGroupId);
                bundle.putInt("mMode", mMode);
                bundle.putInt("mInboxStartIndex", mInboxStartIndex);
            }
        }

        /**
         * Disposes the helper and unlinks this fragment from sInstance, so later outer calls see
         * no fragment and report failure instead of using a disposed helper.
         */
        @Override
        public void onDestroy() {
            Log.d(TAG, "onDestroy begin");
            synchronized (LOCK) {
                if (null != mHelper) {
                    mHelper.dispose();
                    mHelper = null;
                }
                if (null != sInstance) {
                    sInstance.mFragment = null;
                }
            }
            super.onDestroy();
            Log.d(TAG, "onDestroy end");
        }

        /**
         * Returning null keeps the fragment view-less, which matches its being added without a
         * container.
         */
        @Override
        public View onCreateView(LayoutInflater layoutinflater, ViewGroup viewgroup, Bundle bundle) {
            Log.d(TAG, "onCreateView");
            return null;
        }

        @Override
        public void onDetach() {
            Log.d(TAG, "onDetach");
            super.onDetach();
        }

        /**
         * Dispatches on request code under LOCK. Unrecognised codes fall through to the
         * superclass.
         */
        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            Log.d(TAG, "onActivityResult begin " + requestCode + " " + resultCode);
            synchronized (LOCK) {
                switch (requestCode) {
                default:
                    super.onActivityResult(requestCode, resultCode, data);
                    break;

                // account sign-in result
                case 2:
                    // Cleared first so a later request can start sign-in again whatever the
                    // outcome.
                    mIsAccountInProgress = false;
                    if (resultCode == Activity.RESULT_OK) {
                        Log.d(TAG, "onActivityResult, account ok");
                        mIsAccountDone = true;
                        // Replays waiting requests. Each one may then move on to bind or init if
                        // those are still missing.
                        doPendingTasks();
                    } else {
                        Log.d(TAG, "onActivityResult, account cancelled");
                        mHelper.showIapDialog(this, 
                            getString(Res.getStringResourceId(getActivity(), "IDS_SAPPS_POP_SAMSUNG_IN_APP_PURCHASE")), 
                            getString(Res.getStringResourceId(getActivity(), "IDS_SAPPS_POP_PAYMENT_CANCELLED")), null);
                        // Reports the waiting inbox read as finished and any waiting purchase as
                        // failed.
                        cancelPendingTasks();
                    }
                    break;

                // payment result
                case 1:
                    // Cleared before reporting, so the listener may start another purchase from
                    // inside its callback.
                    mIsStartPurchaseInProgress = false;
                    PurchaseVo vo = handlePayment(resultCode, data);
                    if (vo != null) {
                        Log.d(TAG, "onActivityResult, purchased " + vo.getItemId());
                        sInstance.mListener.onPurchaseFinished(vo.getItemId(), true);
                    } else {
                        Log.d(TAG, "onActivityResult, purchase failed");
                        // With no parsed result, the SKU saved by startPurchase is the only id
                        // available for the failure report.
                        sInstance.mListener.onPurchaseFinished(mPurchaseItemId, false);
                    }
                    break;
                }
            }
            Log.d(TAG, "onActivityResult end");
        }

        /**
         * Returns a PurchaseVo only when the activity result is RESULT_OK, extras exist and
         * STATUS_CODE is 0. Every other case shows a dialog and returns null. For example,
         * RESULT_OK with STATUS_CODE 0 parses RESULT_OBJECT, while RESULT_OK with a non-zero code
         * shows ERROR_STRING.
         */
        private PurchaseVo handlePayment(int resultCode, Intent data) {
            PurchaseVo vo = null;
            if (resultCode != Activity.RESULT_OK) {
                mHelper.showIapDialog(this, 
                    getString(Res.getStringResourceId(getActivity(), "IDS_SAPPS_POP_SAMSUNG_IN_APP_PURCHASE")), 
                    getString(Res.getStringResourceId(getActivity(), "IDS_SAPPS_POP_PAYMENT_CANCELLED")), null);
            } else {
                if (data != null && data.getExtras() != null) {
                    Bundle extras = data.getExtras();
                    int statusCode = extras.getInt("STATUS_CODE");
                    String errorString = extras.getString("ERROR_STRING");
                    String itemID = extras.getString("ITEM_ID");
                    Log.i(TAG, "ItemId      : " + itemID + "\nStatusCode  : " + statusCode + "\nerrorString : " + errorString);
                    if (statusCode != 0) {
                        mHelper.showIapDialog(this, getString(Res.getStringResourceId(getActivity(), "IDS_SAPPS_POP_SAMSUNG_IN_APP_PURCHASE")), errorString, null);
                    } else {
                        vo = new PurchaseVo(extras.getString("RESULT_OBJECT"));
                    }
                } else {
                    String unknownError = getString(Res.getStringResourceId(getActivity(), "IDS_SAPPS_POP_UNKNOWN_ERROR_OCCURRED"));
                    mHelper.showIapDialog(this, 
                        getString(Res.getStringResourceId(getActivity(), "IDS_SAPPS_POP_SAMSUNG_IN_APP_PURCHASE")), 
                        new StringBuilder(String.valueOf(unknownError)).append("[Lib_Payment]").toString(), null);
                }
            }
            return vo;
        }

        /**
         * Starts sign-in at most once at a time. The helper call is posted to the UI thread and
         * re-checked there. If the helper refuses, or the fragment or activity is gone,
         * cancelAccountActivity drops the waiting requests.
         */
        private void startAccountActivity() {
            synchronized (LOCK) {
                if (!mIsAccountInProgress) {
                    Log.d(TAG, "startAccountActivity, started");
                    mIsAccountInProgress = true;
                    final Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                synchronized (LOCK) {
                                    if (mHelper != null && isAdded()) {
                                        if (!mHelper.startAccountActivity(HelperFragment.this)) {
                                            cancelAccountActivity();
                                        }
                                    } else {
                                        cancelAccountActivity();
                                    }
                                }
                            }
                        });
                    } else {
                        cancelAccountActivity();
                    }
                }
            }
        }

        /**
         * Called with LOCK already held on every path shown. It resets the progress flag so
         * sign-in can be retried.
         */
        final void cancelAccountActivity() {
            mIsAccountInProgress = false;
            cancelPendingTasks();
        }

        /**
         * Binds once, skipping when a bind is running or finished. A failed package check cancels
         * the waiting requests, and onBindIapFinished handles the outcome.
         */
        private void bind() {
            synchronized (LOCK) {
                if (!mIsBindInProgress && !mIsBindDone) {
                    // An install prompt is allowed only while an inbox read is waiting.
                    boolean flag = mIsGetItemsInboxPending;
                    if (sInstance.checkIapPackage(flag)) {
                        mIsBindInProgress = true;
                        Log.d(TAG, "bind, started");
                        mHelper.bindIapService(this);
                    } else {
                        cancelPendingTasks();
                    }
                }
            }
        }

        /**
         * Same pattern as account sign-in. safeInitIap runs on the UI thread and reports back
         * through onInitIapFinished.
         */
        private void initIAP() {
            synchronized (LOCK) {
                if (!mIsInitIAPInProgress && !mIsInitIAPDone) {
                    mIsInitIAPInProgress = true;
                    Log.d(TAG, "initIAP, started");
                    final Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                synchronized (LOCK) {
                                    if (mHelper != null && isAdded()) {
                                        mHelper.safeInitIap(HelperFragment.this);
                                    } else {
                                        cancelInitIAP();
                                    }
                                }
                            }
                        });
                    } else {
                        cancelInitIAP();
                    }
                }
            }
        }

        final void cancelInitIAP() {
            mIsInitIAPInProgress = false;
            cancelPendingTasks();
        }

        /**
         * Called after each prerequisite succeeds. Each flag is cleared before its retry, so a
         * retry that still lacks a prerequisite sets it again rather than looping. For example, a
         * purchase requested early waits through sign-in, then init, and starts on the last
         * replay.
         */
        private void doPendingTasks() {
            synchronized (LOCK) {
                if (mIsGetItemListPending) {
                    mIsGetItemListPending = false;
                    Log.d(TAG, "trying pending getItemList");
                    getItemList();
                }
                if (mIsGetItemsInboxPending) {
                    mIsGetItemsInboxPending = false;
                    Log.d(TAG, "trying pending getItemsInbox");
                    getItemsInbox(mInboxStartIndex);
                }
                if (mIsStartPurchasePending) {
                    mIsStartPurchasePending = false;
                    Log.d(TAG, "trying pending startPurchase");
                    startPurchase(mPurchaseItemId);
                }
            }
        }

        /**
         * A waiting item-list query is dropped without a callback. Inbox and purchase requests are
         * reported finished or failed, so their callers always hear back.
         */
        private void cancelPendingTasks() {
            synchronized (LOCK) {
                if (mIsGetItemListPending) {
                    mIsGetItemListPending = false;
                    Log.d(TAG, "cancelled pending getItemList");
                }
                if (mIsGetItemsInboxPending) {
                    mIsGetItemsInboxPending = false;
                    if (sInstance != null) {
                        sInstance.mListener.onGetItemsInboxFinished();
                    }
                    Log.d(TAG, "cancelled pending getItemsInbox");
                }
                if (mIsStartPurchasePending) {
                    mIsStartPurchasePending = false;
                    Log.d(TAG, "cancelled pending startPurchase");
                    if (sInstance != null) {
                        sInstance.mListener.onPurchaseFinished(mPurchaseItemId, false);
                    }
                }
            }
        }

        /**
         * Needs only the helper and a finished bind. onGetItem clears the in-progress flag when
         * results arrive.
         */
        private void getItemList() {
            synchronized (LOCK) {
                if (mIsGetItemListInProgress) {
                    Log.d(TAG, "getItemList, in progress");
                }
                else if (mHelper != null && mIsBindDone) {
                    Log.d(TAG, "getItemList, started");
                    mIsGetItemListInProgress = true;
                    final Activity activity = getActivity();
                    if (activity != null) {
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                if (mHelper != null && isAdded()) {
                                    mHelper.safeGetItemList(mItemGroupId, 1, 99, "10");
                                } else {
                                    mIsGetItemListInProgress = false;
                                }
                            }
                        });
                    }
                } else {
                    Log.d(TAG, "getItemList, pending");
                    mIsGetItemListPending = true;
                    // When the helper is still null, the bind in onCreate runs later and its
                    // completion replays this request.
                    if (mHelper != null && !mIsBindDone)
                        bind();
                }
            }
        }

        /**
         * The start index is stored even when the read is deferred, so doPendingTasks resumes from
         * it. Only the first missing prerequisite is started, in the order account, bind, init.
         * Each success replays this request, which then starts the next missing one.
         */
        private void getItemsInbox(final int startIndex) {
            synchronized (LOCK) {
                if (mIsGetItemsInboxInProgress) {
                    Log.d(TAG, "getItemsInbox, in progress");
                } else {
                    mInboxStartIndex = startIndex;
                    if (mHelper != null && mIsAccountDone && mIsBindDone && mIsInitIAPDone) {
                        Log.d(TAG, "getItemsInbox, started " + startIndex);
                        final Activity activity = getActivity();
                        if (activity != null) {
                            mIsGetItemsInboxInProgress = true;
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    synchronized (LOCK) {
                                        if (mHelper != null && isAdded()) {
                                            // The query's end date is today, formatted as yyyyMMdd
                                            // in the default locale.
                                            Date d = new Date();
                                            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                                            String today = sdf.format(d);
                                            // Reads the field rather than the parameter. They are
                                            // equal here because the index was stored before
                                            // posting.
                                            mHelper.safeGetItemInboxTask(HelperFragment.this, 
                                                mItemGroupId, mInboxStartIndex, mInboxStartIndex + INBOX_ITEMS_NUM_PER_REQUEST - 1, "20130101", today);
                                        } else {
                                            mIsGetItemsInboxInProgress = false;
                                            sInstance.mListener.onGetItemsInboxFinished();
                                        }
                                    }
                                }
                            });
                        } else {
                            sInstance.mListener.onGetItemsInboxFinished();
                        }
                    } else {
                        Log.d(TAG, "getItemsInbox, pending");
                        mIsGetItemsInboxPending = true;
                        if (mHelper != null) {
                            if (!mIsAccountDone) {
                                startAccountActivity();
                            } else if (!mIsBindDone) {
                                bind();
                            } else if (!mIsInitIAPDone) {
                                initIAP();
                            }
                        }
                    }
                }
            }
        }

        /**
         * Follows the same gating and prerequisite chain as getItemsInbox. It uses request code 1
         * so that the payment branch of onActivityResult receives the result.
         */
        private void startPurchase(final String sku) {
            synchronized (LOCK) {
                if (mIsStartPurchaseInProgress) {
                    Log.d(TAG, "startPurchase, in progress");
                } else {
                    if (mHelper != null && mIsAccountDone && mIsBindDone && mIsInitIAPDone) {
                        Log.d(TAG, "startPurchase, started");
                        mIsStartPurchaseInProgress = true;
                        mPurchaseItemId = sku;
                        final Activity activity = getActivity();
                        if (activity != null) {
                            activity.runOnUiThread(new Runnable() {
                                public void run() {
                                    if (mHelper != null && isAdded()) {
                                        // request code 1 is handled as the payment result in onActivityResult
                                        if (!mHelper.startPaymentActivity(HelperFragment.this, 1, mItemGroupId, sku))
                                            mIsStartPurchaseInProgress = false;
                                    } else {
                                        mIsStartPurchaseInProgress = false;
                                    }
                                    // One check after both branches, so any failure to launch is
                                    // reported exactly once.
                                    if (!mIsStartPurchaseInProgress)
                                        sInstance.mListener.onPurchaseFinished(sku, false);
                                }
                            });
                        } else {
                            sInstance.mListener.onPurchaseFinished(sku, false);
                        }
                    } else {
                        Log.d(TAG, "startPurchase, pending");
                        mIsStartPurchasePending = true;
                        mPurchaseItemId = sku;
                        if (mHelper != null) {
                            if (!mIsAccountDone) {
                                startAccountActivity();
                            } else if (!mIsBindDone) {
                                bind();
                            } else if (!mIsInitIAPDone) {
                                initIAP();
                            }
                        }
                    }
                }
            }
        }

        /**
         * errorCode 0 marks the bind as done and replays waiting requests. Any other code keeps
         * bind undone and cancels them.
         */
        public void onBindIapFinished(int errorCode) {
            Log.d(TAG, "onBindIapFinished, " + errorCode);
            synchronized (LOCK) {
                mIsBindInProgress = false;
                if (errorCode == 0) {
                    mIsBindDone = true;
                    doPendingTasks();
                } else {
                    mIsBindDone = false;
                    cancelPendingTasks();
                }
            }
        }

        /**
         * True marks init as done and replays waiting requests. False cancels them, which leaves
         * init retryable.
         */
        public void onInitIapFinished(boolean returnObject) {
            Log.d(TAG, "onInitIapFinished");
            synchronized (LOCK) {
                mIsInitIAPInProgress = false;
                if (returnObject) {
                    mIsInitIAPDone = true;
                    doPendingTasks();
                } else {
                    mIsInitIAPDone = false;
                    cancelPendingTasks();
                }
            }
        }

        /**
         * Forwards each returned item as sku, name and price string. The in-progress flag is
         * cleared only while an owner exists.
         */
        public void onGetItem(ErrorVo errorVo, ArrayList<ItemVo> itemList) {
            Log.d(TAG, "onSucceedGetItemList, " + itemList.size());
            synchronized (LOCK) {
                if (sInstance != null) {
                    mIsGetItemListInProgress = false;
                    for (ItemVo v : itemList) {
                        String sku = v.getItemId();
                        String itemName = v.getItemName();
                        String price = v.getItemPriceString();
                        sInstance.mListener.onItemDataReceived(sku, itemName, price);
                    }
                }
            }
        }

        @Override
        public void onGetItemInbox(ErrorVo errorVo, ArrayList<InboxVo> inboxList) {
            int c = inboxList.size();
            Log.d(TAG, "OnSucceedGetInboxList, " + c);
            synchronized (LOCK) {
                if (sInstance != null) {
                    mInboxStartIndex += c;
                    for (InboxVo v : inboxList) {
                        if (v.getType().equals("01")) {
                            final String sku = v.getItemId();
                            sInstance.mListener.onPurchaseFinished(sku, true);
                        }
                    }
                    // Must be cleared before the next page is requested, or getItemsInbox would
                    // see a read in progress and skip it.
                    mIsGetItemsInboxInProgress = false;
                    // a full page means more inbox entries may follow
                    if (c >= INBOX_ITEMS_NUM_PER_REQUEST) {
                        getItemsInbox(mInboxStartIndex);
                    } else {
                        sInstance.mListener.onGetItemsInboxFinished();
                    }
                }
            }
        }

    }
}
