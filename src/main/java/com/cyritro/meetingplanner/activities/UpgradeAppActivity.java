package com.cyritro.meetingplanner.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.cyritro.billing.BillingClient;
import com.cyritro.meetingplanner.R;
import com.cyritro.meetingplanner.preferences.AppPreferences;

/**
 * Buys the upgrade through in-app billing. A completed purchase makes the user a paid user;
 * otherwise the screen says that nothing was bought.
 */
public class UpgradeAppActivity extends AppCompatActivity {

    /**
     * The in-app product of the upgrade, also looked for when a purchase is restored.
     */
    static final String PRODUCT_ID = "upgrade";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);

        TextView message = (TextView) findViewById(R.id.billing_message);
        if (new BillingClient().purchase(PRODUCT_ID)) {
            AppPreferences.setBooleanPref(this, "paid-user", true);
            message.setText(R.string.billing_upgrade_done);
        } else {
            message.setText(R.string.billing_upgrade_not_bought);
        }
    }
}
