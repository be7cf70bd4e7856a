/*
 * A full-screen introduction that hides the action bar, applies the app's fonts to the title and
 * body, and closes on its button.
 */
package com.braronor.spi.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.braronor.spi.R;
import com.braronor.spi.core.Constants;

/**
 * A short introduction to the app; its button closes it.
 */
public class IntroActivity extends SPIFragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hidden so the intro layout takes the whole screen.
        getSupportActionBar().hide();
        setContentView(R.layout.activity_intro);

        TextView title = (TextView) findViewById(R.id.tv_intro_title);
        title.setTypeface(Constants.Font.ProximaNovaExtraBold(this));
        ((TextView) findViewById(R.id.tv_intro_text)).setTypeface(Constants.Font.ProximaNovaRegular(this));

        findViewById(R.id.btn_intro_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is stored on close, so this activity itself keeps no record that the
                // intro was seen.
                finish();
            }
        });
    }
}
