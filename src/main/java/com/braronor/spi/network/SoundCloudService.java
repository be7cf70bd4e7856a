/*
 * Spice service that registers SoundCloudFeedService on creation and resolves its user feed path
 * against SoundCloud's feed host.
 */
package com.braronor.spi.network;

public class SoundCloudService extends RetrofitXMLSpiceService {

	private static final String BASE_URL = "https://feeds.soundcloud.com";

	@Override
	public void onCreate() {
		super.onCreate();
		addRetrofitInterface(SoundCloudFeedService.class);
	}

	@Override
	protected String getServerUrl() {
		return BASE_URL;
	}
}
