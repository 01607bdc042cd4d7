package com.cyritro.meetingplanner.activities;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import com.cyritro.billing.BillingClient;
import com.cyritro.meetingplanner.R;
import com.cyritro.meetingplanner.preferences.AppPreferences;

/**
 * Restores an upgrade bought before, for instance on another device. When the account owns the
 * upgrade the user becomes a paid user again; otherwise the screen says that nothing was bought.
 */
public class RestorePurchaseAppActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);

        TextView message = (TextView) findViewById(R.id.billing_message);
        if (new BillingClient().isPurchased(UpgradeAppActivity.PRODUCT_ID)) {
            AppPreferences.setBooleanPref(this, "paid-user", true);
            message.setText(R.string.billing_restore_done);
        } else {
            message.setText(R.string.billing_restore_not_bought);
        }
    }
}
