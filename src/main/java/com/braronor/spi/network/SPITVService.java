/*
 * Spice service that registers SPITVFeedService on creation and resolves its feed path against
 * YouTube's host.
 */
package com.braronor.spi.network;

public class SPITVService extends RetrofitXMLSpiceService {

	private static final String BASE_URL = "https://www.youtube.com";

	@Override
	public void onCreate() {
		super.onCreate();
		addRetrofitInterface(SPITVFeedService.class);
	}

	@Override
	protected String getServerUrl() {
		return BASE_URL;
	}
}
