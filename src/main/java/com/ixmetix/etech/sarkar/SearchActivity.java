package com.ixmetix.etech.sarkar;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

// Opens with its label as its title, followed by the nextForm extra that HomeActivity passes.
public class SearchActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String extra = getIntent().getStringExtra("nextForm");
        if (extra != null) {
            setTitle(getTitle() + ": " + extra);
        }
    }
}
