/*
 * Retrofit call fetching one YouTube channel's video feed, parsed into RSS.
 */
package com.braronor.spi.network;

import com.braronor.spi.network.dto.RSS;

import retrofit.http.GET;

public interface SPITVFeedService {

	@GET("/feeds/videos.xml?channel_id=UCGk1LitxAZVnqQn0_nt5qxw")
	RSS getFeed();

}
