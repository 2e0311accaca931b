/* Stand-in for Samsung's payment screen (not served): it answers unpaid, the purchase comes back cancelled. */
package com.sec.android.iap.lib.helper;

import android.app.Activity;
import android.os.Bundle;

public class PaymentActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
