/*
 * Stand-in for Samsung's IAP client (com.sec.android.iap.lib.helper.SamsungIapHelper), which is
 * not served. It is plain: whether the IAP package is on the device and genuine, the store's
 * catalogue and the account's purchases are the other side's data, set by a test or a run. The
 * account screen signs in; the payment screen answers unpaid (the purchase comes back cancelled),
 * in every operation mode.
 */
package com.sec.android.iap.lib.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.sec.android.iap.lib.Res;
import com.sec.android.iap.lib.listener.OnGetInboxListener;
import com.sec.android.iap.lib.listener.OnGetItemListener;
import com.sec.android.iap.lib.listener.OnIapBindListener;
import com.sec.android.iap.lib.listener.OnInitIapListener;
import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.InboxVo;
import com.sec.android.iap.lib.vo.ItemVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SamsungIapHelper {
    /** Whether the IAP package is installed, and whether it is genuine. */
    public static boolean sInstalled = true;
    public static boolean sValid = true;
    /** The store's catalogue and the account's purchased items, by item group id, in order. */
    public static final Map<String, List<ItemVo>> sItems = new HashMap<>();
    public static final Map<String, List<InboxVo>> sPurchases = new HashMap<>();

    private OnInitIapListener mOnInitIapListener;
    private OnGetItemListener mOnGetItemListener;
    private OnGetInboxListener mOnGetInboxListener;
    private boolean mBound;

    public static SamsungIapHelper getInstance(Context context, int mode) {
        return new SamsungIapHelper();
    }

    public void setOnInitIapListener(OnInitIapListener listener) {
        mOnInitIapListener = listener;
    }

    public void setOnGetItemListener(OnGetItemListener listener) {
        mOnGetItemListener = listener;
    }

    public void setOnGetInboxListener(OnGetInboxListener listener) {
        mOnGetInboxListener = listener;
    }

    public boolean isInstalledIapPackage(Context context) {
        return sInstalled;
    }

    public boolean isValidIapPackage(Context context) {
        return sValid;
    }

    /** The install prompt. */
    public void installIapPackage(Fragment fragment) {
        Context c = fragment.getActivity();
        showIapDialog(fragment, c.getString(Res.getStringResourceId(c, "IDS_SAPPS_POP_SAMSUNG_IN_APP_PURCHASE")),
            "Install Samsung In-App Purchase to continue.", null);
    }

    public void showIapDialog(Fragment fragment, String title, String message, DialogInterface.OnClickListener onOk) {
        new AlertDialog.Builder(fragment.getActivity()).setTitle(title).setMessage(message)
            .setPositiveButton(android.R.string.ok, onOk).show();
    }

    public void bindIapService(OnIapBindListener listener) {
        mBound = sInstalled && sValid;
        listener.onBindIapFinished(mBound ? 0 : -1);
    }

    public void safeInitIap(Fragment fragment) {
        mOnInitIapListener.onInitIapFinished(mBound);
    }

    public void safeGetItemList(String itemGroupId, int startNum, int endNum, String itemType) {
        mOnGetItemListener.onGetItem(new ErrorVo(), page(sItems.get(itemGroupId), startNum, endNum));
    }

    public void safeGetItemInboxTask(Fragment fragment, String itemGroupId, int startNum, int endNum,
            String startDate, String endDate) {
        mOnGetInboxListener.onGetItemInbox(new ErrorVo(), page(sPurchases.get(itemGroupId), startNum, endNum));
    }

    /** The account screen; its result comes back as request 2. */
    public boolean startAccountActivity(Fragment fragment) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), AccountActivity.class), 2);
        return true;
    }

    public boolean startPaymentActivity(Fragment fragment, int requestCode, String itemGroupId, String itemId) {
        fragment.startActivityForResult(new Intent(fragment.getActivity(), PaymentActivity.class)
            .putExtra("ITEM_GROUP_ID", itemGroupId).putExtra("ITEM_ID", itemId), requestCode);
        return true;
    }

    public void dispose() {
        mBound = false;
    }

    /** Entries startNum to endNum, counted from 1. */
    private static <T> ArrayList<T> page(List<T> all, int startNum, int endNum) {
        ArrayList<T> page = new ArrayList<>();
        for (int i = startNum; all != null && i <= endNum && i <= all.size(); i++) {
            page.add(all.get(i - 1));
        }
        return page;
    }
}
