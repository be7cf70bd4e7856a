/*
 * Retrofit call fetching the blog's all-category feed, parsed into RSS.
 */
package com.braronor.spi.network;

import com.braronor.spi.network.dto.RSS;

import retrofit.http.GET;

public interface SPIFeedService {
	@GET("/category/all/feed/")
	RSS getFeed();
}
