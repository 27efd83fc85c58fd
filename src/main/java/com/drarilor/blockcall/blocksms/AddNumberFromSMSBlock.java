/*
 * Shows the add_number_sms_layout screen without attaching any listeners or data.
 */
package com.drarilor.blockcall.blocksms;

import android.app.Activity;
import android.os.Bundle;

public class AddNumberFromSMSBlock extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_number_sms_layout);
    }
}
