// Stands in for the support library's ResultReceiver (android.support.v4.os.ResultReceiver). Only
// the member the app calls, under the library's name; the code is our own.
package android.support.v4.os;

import android.os.Bundle;

public class ResultReceiver {

    /**
     * Delivers a result to onReceiveResult.
     */
    public void send(int resultCode, Bundle resultData) {
        onReceiveResult(resultCode, resultData);
    }

    /**
     * Override to receive results; does nothing here.
     */
    protected void onReceiveResult(int resultCode, Bundle resultData) {
    }
}
