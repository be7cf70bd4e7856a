/*
 * RoboSpice request that always asks SoundCloudFeedService for sounds.rss, so callers never choose
 * the filename path segment themselves.
 */
package com.braronor.spi.network;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;
import com.braronor.spi.network.dto.RSS;

public class SoundCloudRequest extends RetrofitSpiceRequest<RSS, SoundCloudFeedService> {

	public SoundCloudRequest() {
		super(RSS.class, SoundCloudFeedService.class);
	}

	@Override
	public RSS loadDataFromNetwork() {
		return getService().getFeed("sounds.rss");
	}

}
