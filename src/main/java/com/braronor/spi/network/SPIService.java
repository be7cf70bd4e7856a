/*
 * Spice service for blog feed requests: onCreate registers SPIFeedService, whose relative path
 * resolves against the host returned below.
 */
package com.braronor.spi.network;

public class SPIService extends RetrofitXMLSpiceService {

	private static final String BASE_URL = "https://www.blog-feed.example";

	@Override
	public void onCreate() {
		super.onCreate();
		addRetrofitInterface(SPIFeedService.class);
	}

	@Override
	protected String getServerUrl() {
		return BASE_URL;
	}
}
