/*
 * RoboSpice request that loads the blog feed through the SPIFeedService proxy, which SPIService
 * registers on creation.
 */
package com.braronor.spi.network;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;
import com.braronor.spi.network.dto.RSS;

public class SPIRequest extends RetrofitSpiceRequest<RSS, SPIFeedService> {

	public SPIRequest() {
		super(RSS.class, SPIFeedService.class);
	}

	@Override
	public RSS loadDataFromNetwork() {
		return getService().getFeed();
	}

}
