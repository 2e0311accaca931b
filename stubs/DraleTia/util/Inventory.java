/*
 * Stand-in for DraleTia.util.Inventory: what a query of the Play Store's billing service found,
 * the catalogue's details of the asked skus and the user's purchases, by sku.
 */
package DraleTia.util;

import java.util.HashMap;
import java.util.Map;

public class Inventory
{
    final Map<String, SkuDetails>   mSkuMap         = new HashMap<String, SkuDetails>();

    final Map<String, Purchase>     mPurchaseMap    = new HashMap<String, Purchase>();

    public SkuDetails getSkuDetails(String skuIn)
    {
        return mSkuMap.get(skuIn);
    }

    public Purchase getPurchase(String skuIn)
    {
        return mPurchaseMap.get(skuIn);
    }
}
