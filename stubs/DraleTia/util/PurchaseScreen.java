/*
 * Stand-in for the Play Store's purchase screen, which IabHelper.launchPurchaseFlow starts for
 * result with the sku and the developer payload. It answers unpaid: the purchase comes back
 * cancelled.
 */
package DraleTia.util;

import android.app.Activity;
import android.os.Bundle;

public class PurchaseScreen extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setResult(RESULT_CANCELED);

        finish();
    }
}
