package com.cyritro.billing;

/**
 * Stand-in for the Google Play in-app billing service, which is not available to this build.
 * It answers unpaid: no purchase is owned and a purchase flow ends without buying. Only a test's
 * own call to setPaidForTest makes it answer paid.
 */
public class BillingClient {

    private static boolean paid = false;

    /**
     * For tests only: makes every later answer paid (true) or unpaid (false).
     */
    public static void setPaidForTest(final boolean paid) {
        BillingClient.paid = paid;
    }

    /**
     * Runs the purchase flow for the product; true when it ends bought.
     */
    public boolean purchase(final String productId) {
        return paid;
    }

    /**
     * Asks for the purchases the account owns; true when the product is among them.
     */
    public boolean isPurchased(final String productId) {
        return paid;
    }
}
