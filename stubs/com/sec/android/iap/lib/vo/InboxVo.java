/*
 * Stand-in for Samsung IAP's inbox entry (not served): an item that the account bought, of a type
 * such as "01"; only a test sets these.
 */
package com.sec.android.iap.lib.vo;

public class InboxVo {
    private final String mItemId;
    private final String mType;

    public InboxVo(String itemId, String type) {
        mItemId = itemId;
        mType = type;
    }

    public String getItemId() {
        return mItemId;
    }

    public String getType() {
        return mType;
    }
}
