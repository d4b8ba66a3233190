/*
 * Passes a Play purchase's product id and token to Adjust for verification. When Adjust answers,
 * it logs the verification status, code and message together with the order id and price.
 */
package app.notif;

import android.util.Log;

import com.adjust.sdk.Adjust;
import com.adjust.sdk.AdjustPlayStorePurchase;

/**
 * Asks Adjust to verify a Play purchase; the outcome is logged.
 */
public class PurchaseVerifier {
    public void adjustPurchaseVerification(String productId, String purchaseToken, String developerPayload, String orderId, Double price) {
        Adjust.verifyPlayStorePurchase(new AdjustPlayStorePurchase(productId, purchaseToken),
                result -> Log.i("WordConnectAssocaitons", "Adjust purchase verification for " + orderId + " (" + productId
                        + ", " + price + "): " + result.getVerificationStatus() + " " + result.getCode() + " " + result.getMessage()));
    }
}
