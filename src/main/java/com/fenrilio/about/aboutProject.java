/*
 * Shows the static about layout and nothing else; it keeps no state and reads nothing from the
 * Intent that starts it.
 */
package com.fenrilio.about;

import android.app.Activity;
import android.os.Bundle;

import com.fenrilio.shafajooarticle.R;

/**
 * The about screen, opened from the side menu.
 */
public class aboutProject extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);
    }
}
