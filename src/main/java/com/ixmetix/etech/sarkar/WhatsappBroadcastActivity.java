package com.ixmetix.etech.sarkar;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

// Opens with its label as its title, followed by the WHATSAPPTYPE extra that HomeActivity passes.
public class WhatsappBroadcastActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String extra = getIntent().getStringExtra("WHATSAPPTYPE");
        if (extra != null) {
            setTitle(getTitle() + ": " + extra);
        }
    }
}
