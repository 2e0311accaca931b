/* Stand-in for Samsung IAP's catalogue item (not served): an item of the store, set by a test or a run. */
package com.sec.android.iap.lib.vo;

public class ItemVo {
    private final String mItemId;
    private final String mItemName;
    private final String mItemPriceString;

    public ItemVo(String itemId, String itemName, String itemPriceString) {
        mItemId = itemId;
        mItemName = itemName;
        mItemPriceString = itemPriceString;
    }

    public String getItemId() {
        return mItemId;
    }

    public String getItemName() {
        return mItemName;
    }

    public String getItemPriceString() {
        return mItemPriceString;
    }
}
