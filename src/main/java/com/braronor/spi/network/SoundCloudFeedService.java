/*
 * Retrofit call fetching a named file under one SoundCloud user's feed path, sending an RSS
 * content-type header.
 */
package com.braronor.spi.network;

import com.braronor.spi.network.dto.RSS;

import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.Path;

public interface SoundCloudFeedService {

	@GET("/users/soundcloud:users:71129812/{filename}")
	@Headers("Content-Type: application/rss+xml;charset=utf-8")
	RSS getFeed(@Path("filename") String filename);

}
