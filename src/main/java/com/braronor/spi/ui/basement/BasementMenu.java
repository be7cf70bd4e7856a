/*
 * Builds a fixed stack of layers: a full-size background image, then a hidden scroll view with the
 * menu items, a link header and links, and, once attachToActivity runs, the activity's former
 * content on top. Opening scales the content around a pivot outside the view, so it shrinks and
 * slides to one side while the menu below is shown; closing scales it back and hides the menu when
 * the animation ends. dispatchTouchEvent turns a mostly horizontal drag past the threshold into an
 * open or a close and cancels that gesture for the children. openMenu does nothing until
 * attachToActivity has set content.
 */
package com.braronor.spi.ui.basement;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.braronor.spi.core.Constants;
import com.braronor.spi.util.UIUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A menu that lies behind the activity's content. Opening it shrinks the content to scaleValue and
 * moves it aside, uncovering the entries and links; a tap on the content or a swipe back closes
 * it. Direction 0 is the menu on the left (opened by a swipe to the right), 1 the one on the right.
 */
public class BasementMenu extends FrameLayout {

    public static final int DIRECTION_LEFT = 0;
    public static final int DIRECTION_RIGHT = 1;

    /**
     * In milliseconds, shared by the open and close animations.
     */
    private static final int ANIMATION_DURATION = 250;

    public interface OnMenuListener {
        void openMenu();

        void closeMenu();
    }

    private final ImageView background;
    private final ScrollView menuScroll;
    private final LinearLayout itemsLayout;
    private final LinearLayout linksLayout;
    private final TextView linkHeader;
    private View content;

    private final List<BasementMenuItem> menuItems = new ArrayList<BasementMenuItem>();
    /**
     * A touch that starts inside one of these views passes straight through and never starts a
     * swipe.
     */
    private final List<View> ignoredViews = new ArrayList<View>();
    /**
     * Indexed by DIRECTION_LEFT and DIRECTION_RIGHT; true stops a swipe in that direction from
     * opening the menu, but does not stop closing.
     */
    private final boolean[] swipeDisabled = new boolean[2];
    private OnMenuListener menuListener;
    /**
     * Scale of the content while the menu is open; 0.5 halves its width and height.
     */
    private float scaleValue = 0.5f;
    private boolean opened = false;
    private int openDirection = DIRECTION_LEFT;

    private float downX;
    private float downY;
    private boolean swiping;
    /**
     * Set on ACTION_DOWN when the touch starts in an ignored view; the swipe test is then skipped
     * for the rest of that gesture.
     */
    private boolean passThrough;
    /**
     * Minimum horizontal travel in pixels, computed from 30 by UIUtils.convertDpToPixel.
     */
    private final float swipeThreshold;

    public BasementMenu(Context context) {
        super(context);
        swipeThreshold = UIUtils.convertDpToPixel(30, context);

        background = new ImageView(context);
        background.setScaleType(ImageView.ScaleType.CENTER_CROP);
        // Added first, so it is drawn beneath the menu and the content.
        addView(background, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        menuScroll = new ScrollView(context);
        LinearLayout menuLayout = new LinearLayout(context);
        menuLayout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) UIUtils.convertDpToPixel(30, context);
        // The top padding is twice the padding on the other sides.
        menuLayout.setPadding(padding, padding * 2, padding, padding);

        itemsLayout = new LinearLayout(context);
        itemsLayout.setOrientation(LinearLayout.VERTICAL);
        menuLayout.addView(itemsLayout);

        linkHeader = new TextView(context);
        linkHeader.setTextColor(Color.LTGRAY);
        linkHeader.setTextSize(13);
        linkHeader.setPadding(0, padding, 0, padding / 3);
        linkHeader.setTypeface(Constants.Font.ProximaNovaBold(context));
        menuLayout.addView(linkHeader);

        linksLayout = new LinearLayout(context);
        linksLayout.setOrientation(LinearLayout.VERTICAL);
        menuLayout.addView(linksLayout);

        menuScroll.addView(menuLayout);
        // Hidden until openMenu, so a closed menu shows only the content.
        menuScroll.setVisibility(GONE);
        addView(menuScroll, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setBackground(int resId) {
        background.setImageResource(resId);
    }

    /**
     * Moves the activity's content into this menu and puts the menu in its place.
     */
    public void attachToActivity(Activity activity) {
        // The decor view's first child is taken as the window's content; the menu takes index 0,
        // so it stands where that content was.
        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        content = decor.getChildAt(0);
        // A view must be removed from its parent before addView accepts it elsewhere.
        decor.removeViewAt(0);
        addView(content);
        decor.addView(this, 0);
    }

    public void setMenuListener(OnMenuListener menuListener) {
        this.menuListener = menuListener;
    }

    /**
     * Read on each openMenu, so a change applies from the next opening.
     */
    public void setScaleValue(float scaleValue) {
        this.scaleValue = scaleValue;
    }

    public void addMenuItem(BasementMenuItem item, int direction) {
        menuItems.add(item);
        itemsLayout.addView(item);
    }

    public void addMenuLink(BasementMenuLink link, int direction) {
        linksLayout.addView(link);
    }

    public void setLinkHeader(String header, int direction) {
        linkHeader.setText(header);
    }

    public void setSwipeDirectionDisable(int direction) {
        swipeDisabled[direction] = true;
    }

    /**
     * Compared by identity; passing null makes every item inactive.
     */
    public void setActiveMenuItem(BasementMenuItem activeItem) {
        for (BasementMenuItem item : menuItems) {
            item.setActive(item == activeItem);
        }
    }

    public void addIgnoredView(View view) {
        ignoredViews.add(view);
    }

    public void clearIgnoredViewList() {
        ignoredViews.clear();
    }

    public void openMenu(int direction) {
        if (content == null) {
            return;
        }
        opened = true;
        openDirection = direction;
        menuScroll.setVisibility(VISIBLE);
        // The pivot lies outside the view: 1.4 times the width for the left menu, so shrinking
        // pulls the content right and uncovers the left; -0.4 times the width mirrors this. With
        // width 1000 and scale 0.5, the left edge moves to 1400 - 0.5 × 1400 = 700 and the right
        // edge to 1200.
        content.setPivotX(direction == DIRECTION_LEFT ? getWidth() * 1.4f : getWidth() * -0.4f);
        content.setPivotY(getHeight() / 2f);
        // The animator starts from the current scale, so opening during a close turns the content
        // back from where it is.
        content.animate().scaleX(scaleValue).scaleY(scaleValue).setDuration(ANIMATION_DURATION).start();
        // The listener is told when the animation starts, not when it ends.
        if (menuListener != null) menuListener.openMenu();
    }

    public void closeMenu() {
        // Repeated closes are ignored, while openMenu has no such check and simply animates again
        // with the new pivot.
        if (!opened) {
            return;
        }
        opened = false;
        content.animate().scaleX(1f).scaleY(1f).setDuration(ANIMATION_DURATION).withEndAction(new Runnable() {
            @Override
            public void run() {
                // The check skips hiding the menu if openMenu ran again before this close
                // animation finished.
                if (!opened) menuScroll.setVisibility(GONE);
            }
        }).start();
        if (menuListener != null) menuListener.closeMenu();
    }

    private boolean isInIgnoredView(MotionEvent ev) {
        Rect rect = new Rect();
        for (View view : ignoredViews) {
            // Raw coordinates are screen-based, matching the global rect, so ignored views nested
            // deep inside the content are still hit correctly.
            if (view.getGlobalVisibleRect(rect) && rect.contains((int) ev.getRawX(), (int) ev.getRawY())) {
                return true;
            }
        }
        return false;
    }

    private boolean isOnContent(MotionEvent ev) {
        Rect rect = new Rect();
        // The hit rect is in this view's coordinates and includes the content's current scale, so
        // only the visible shrunken area counts as the content.
        content.getHitRect(rect);
        return rect.contains((int) ev.getX(), (int) ev.getY());
    }

    /**
     * Watches every touch for a horizontal swipe; what is not a swipe or a tap that closes the
     * menu goes on to the views as usual.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // The down position is kept so every later move can measure the drag from it.
                downX = ev.getX();
                downY = ev.getY();
                swiping = false;
                passThrough = isInIgnoredView(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Once a gesture is decided, as a swipe or as a pass-through, later moves are not
                // tested again.
                if (passThrough || swiping) break;
                float dx = ev.getX() - downX;
                float dy = ev.getY() - downY;
                // Horizontal travel must pass the threshold and be more than twice the vertical:
                // with a threshold of 30 px, dx 40 and dy 15 qualifies, but dx 40 and dy 25 does
                // not.
                if (Math.abs(dx) > swipeThreshold && Math.abs(dx) > Math.abs(dy) * 2) {
                    // A drag to the right gives DIRECTION_LEFT, the menu on the left.
                    int direction = dx > 0 ? DIRECTION_LEFT : DIRECTION_RIGHT;
                    // While open, only a drag opposite to the opening direction closes the menu; a
                    // drag the same way does nothing.
                    if (opened && direction != openDirection) {
                        swiping = true;
                        closeMenu();
                    } else if (!opened && !swipeDisabled[direction]) {
                        swiping = true;
                        openMenu(direction);
                    }
                    if (swiping) {
                        // The children have already received the down and the moves, so a
                        // cancelled copy tells them the gesture is over before the menu takes it.
                        MotionEvent cancel = MotionEvent.obtain(ev);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.dispatchTouchEvent(cancel);
                        cancel.recycle();
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // The up that ends a swipe is consumed, so the children never see it as a click.
                if (swiping) return true;
                // While the menu is open, a tap on the content closes it instead of reaching the
                // content.
                if (opened && isOnContent(ev)) {
                    closeMenu();
                    return true;
                }
                break;
            default:
                break;
        }
        // After a swipe is decided, the rest of its events are consumed, so the children get
        // nothing more than the cancel.
        if (swiping) return true;
        // While the menu is open, the content takes no touches at all; only the menu around it can
        // be reached.
        if (opened && isOnContent(ev)) return true;
        return super.dispatchTouchEvent(ev);
    }
}
