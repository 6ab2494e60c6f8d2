package com.ixmetix.etech.sarkar;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

// Opens with its label as its title, followed by the SMSTYPE extra that HomeActivity passes.
public class SamparkBroadcastActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String extra = getIntent().getStringExtra("SMSTYPE");
        if (extra != null) {
            setTitle(getTitle() + ": " + extra);
        }
    }
}
