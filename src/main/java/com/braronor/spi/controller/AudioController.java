/*
 * A MediaController whose hide() does nothing, so calls to hide it leave it shown.
 */
package com.braronor.spi.controller;

import android.content.Context;
import android.widget.MediaController;

public class AudioController extends MediaController {

    public AudioController(Context ctx) {
        super(ctx);
    }

    @Override
    public void hide() {
        // Do nothing.
    }
}
