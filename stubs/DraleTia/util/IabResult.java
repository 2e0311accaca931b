/*
 * Stand-in for DraleTia.util.IabResult, a result of the client of the Play Store's billing service
 * (see IabHelper): a response code, 0 for success, and its message.
 */
package DraleTia.util;

public class IabResult
{
    private final int       mResponse;

    private final String    mMessage;

    public IabResult(int responseIn, String messageIn)
    {
        mResponse = responseIn;
        mMessage = messageIn + " (response: " + responseIn + ")";
    }

    public int getResponse()
    {
        return mResponse;
    }

    public String getMessage()
    {
        return mMessage;
    }

    public boolean isSuccess()
    {
        return mResponse == 0;
    }

    public boolean isFailure()
    {
        return !isSuccess();
    }
}
