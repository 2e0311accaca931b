/*
 * Stand-in for DraleTia.util.SkuDetails: one item of the Play Store's catalogue, as the store
 * describes it (see IabHelper.catalogue).
 */
package DraleTia.util;

public class SkuDetails
{
    private final String    mSku;

    private final String    mTitle;

    private final String    mDescription;

    private final String    mPrice;

    private final int       mPriceAmountMicros;

    private final String    mPriceCurrencyCode;

    public SkuDetails(String skuIn, String titleIn, String descriptionIn, String priceIn,
                      int priceAmountMicrosIn, String priceCurrencyCodeIn)
    {
        mSku = skuIn;
        mTitle = titleIn;
        mDescription = descriptionIn;
        mPrice = priceIn;
        mPriceAmountMicros = priceAmountMicrosIn;
        mPriceCurrencyCode = priceCurrencyCodeIn;
    }

    public String getTitle()
    {
        return mTitle;
    }

    public String getDescription()
    {
        return mDescription;
    }

    public String getPrice()
    {
        return mPrice;
    }

    public int getPriceAmountMicros()
    {
        return mPriceAmountMicros;
    }

    public String getPriceCurrencyCode()
    {
        return mPriceCurrencyCode;
    }

    @Override
    public String toString()
    {
        return "SkuDetails:" + mSku + " " + mTitle + " " + mPrice;
    }
}
