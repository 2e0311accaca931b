/* Stand-in for Samsung's account sign-in screen (not served): a plain sign-in, it comes back signed in. */
package com.sec.android.iap.lib.helper;

import android.app.Activity;
import android.os.Bundle;

public class AccountActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_OK);
        finish();
    }
}
