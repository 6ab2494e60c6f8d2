package com.ixmetix.etech.sarkar;

import android.support.v7.app.AppCompatActivity;

// Opens with its label as its title; the code says nothing more of this screen.
public class GroupCreationActivity extends AppCompatActivity {
}
