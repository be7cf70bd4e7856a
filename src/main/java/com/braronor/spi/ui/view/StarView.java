/*
 * A star-shaped toggle button that starts inactive and, on each click, flips between the active
 * and inactive favorite images. Every change, whether clicked or set from code, posts an
 * UpdateFavorite carrying the guid from setGuId, with true for a removal or false for an addition.
 * setGuId should therefore be called before the star changes state.
 */
package com.braronor.spi.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageButton;

import com.braronor.spi.Injector;
import com.braronor.spi.R;
import com.braronor.spi.model.UpdateFavorite;
import com.squareup.otto.Bus;

import javax.inject.Inject;

public class StarView extends ImageButton implements View.OnClickListener{
    private boolean active = false;
    private String guid;
    @Inject Bus bus;

    public StarView(Context context) {
        super(context);
        init();
    }

    public StarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public StarView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
    	// Layout previews skip injection and registration, which leaves bus null.
    	if(!isInEditMode()){
    		Injector.inject(this);
    		bus.register(this);
    	}
        setBackgroundResource(android.R.color.transparent);
        setImageResource(R.drawable.favorite_inactive);
        setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(active)
            setInactive();
        else
            setActive();
    }

    public void setInactive() {
        active = false;
        setImageResource(R.drawable.favorite_inactive);
        removeFromFavorites();
    }

    public void setActive() {
        active = true;
        setImageResource(R.drawable.favorite_active);
        addToFavorites();
    }

    public void setGuId(String guid) {
        this.guid = guid;    
    }

    private void removeFromFavorites() {
        // true marks a removal; addToFavorites sends false.
        bus.post(new UpdateFavorite(guid, true));
    }

    private void addToFavorites() {
    	// With bus null, as in edit mode, adding posts nothing.
    	if(bus != null)
    		bus.post(new UpdateFavorite(guid, false));
    }
}
