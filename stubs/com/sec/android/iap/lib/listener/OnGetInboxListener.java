/* Stand-in for Samsung IAP's inbox listener (not served): the account's purchased items, a page at a time. */
package com.sec.android.iap.lib.listener;

import com.sec.android.iap.lib.vo.ErrorVo;
import com.sec.android.iap.lib.vo.InboxVo;

import java.util.ArrayList;

public interface OnGetInboxListener {
    void onGetItemInbox(ErrorVo errorVo, ArrayList<InboxVo> inboxList);
}
