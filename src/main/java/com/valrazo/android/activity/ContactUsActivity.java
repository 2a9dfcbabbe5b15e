/*
 * Shows a fixed contact page whose only action is the back control that closes it.
 */
package com.valrazo.android.activity;

import android.os.Bundle;
import android.view.View;

import com.core.BaseActivity;
import com.valrazo.R;

/**
 * 联系我们: a static page with the contact text (R.string.contact_us_text) under the bar.
 */
public class ContactUsActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_us);
        // The back control finishes this activity, returning to whatever started it.
        findViewById(R.id.action_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
