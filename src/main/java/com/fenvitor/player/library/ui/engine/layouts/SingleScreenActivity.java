package com.fenvitor.player.library.ui.engine.layouts;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's launcher activity, which the player's notification opens.
 */
public class SingleScreenActivity extends AppCompatActivity {
}
