/*
 * RoboSpice request returning the YouTube channel feed through the SPITVFeedService proxy, which
 * SPITVService registers when it is created.
 */
package com.braronor.spi.network;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;
import com.braronor.spi.network.dto.RSS;

public class SPITVRequest extends RetrofitSpiceRequest<RSS, SPITVFeedService> {

	public SPITVRequest() {
		super(RSS.class, SPITVFeedService.class);
	}

	@Override
	public RSS loadDataFromNetwork() {
		return getService().getFeed();
	}

}
