package com.calnotra;

import androidx.appcompat.app.AppCompatActivity;

/** The main screen of the larger program; here it only opens. */
public class MainActivity extends AppCompatActivity {
}
