/*
 * Builds one basement menu row in code: a 30dp square icon followed by a white title, dimmed to
 * 0.6 alpha unless setActive(true) is called.
 */
package com.braronor.spi.ui.basement;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.braronor.spi.core.Constants;
import com.braronor.spi.util.UIUtils;

/**
 * A menu entry: icon and title. The active entry is drawn at full strength, the others dimmed.
 */
public class BasementMenuItem extends LinearLayout {

    /**
     * Padding is 10dp on the top, right and bottom but zero on the left, so the icon sits flush
     * with the left edge of whatever holds the row.
     */
    public BasementMenuItem(Context context, int icon, String title) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int padding = (int) UIUtils.convertDpToPixel(10, context);
        setPadding(0, padding, padding, padding);

        ImageView iconView = new ImageView(context);
        int size = (int) UIUtils.convertDpToPixel(30, context);
        iconView.setImageResource(icon);
        addView(iconView, new LayoutParams(size, size));

        TextView titleView = new TextView(context);
        titleView.setText(title);
        titleView.setTextColor(Color.WHITE);
        titleView.setTextSize(20);
        titleView.setPadding(padding, 0, 0, 0);
        titleView.setTypeface(Constants.Font.ProximaNovaSemiBold(context));
        addView(titleView);

        // Every row starts dimmed, and the alpha applies to the row as a whole, so the icon and
        // title fade together.
        setActive(false);
    }

    public void setActive(boolean active) {
        setAlpha(active ? 1f : 0.6f);
    }
}
