/*
 * Styles a TextView entirely in code: white 15sp regular-weight text with 6dp above and below and
 * none at the sides; the caller supplies the title and any click handling.
 */
package com.braronor.spi.ui.basement;

import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.braronor.spi.core.Constants;
import com.braronor.spi.util.UIUtils;

/**
 * A text link below the menu entries.
 */
public class BasementMenuLink extends TextView {

    public BasementMenuLink(Context context, String title) {
        super(context);
        setText(title);
        setTextColor(Color.WHITE);
        setTextSize(15);
        int padding = (int) UIUtils.convertDpToPixel(6, context);
        setPadding(0, padding, 0, padding);
        setTypeface(Constants.Font.ProximaNovaRegular(context));
    }
}
