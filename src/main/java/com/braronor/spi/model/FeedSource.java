/*
 * Origin of each feed item, stored with every FeedItem row.
 */
package com.braronor.spi.model;

/**
 * Where a feed item comes from. SPI is the blog feed as downloaded; its items are stored as
 * SPI_BLOG or SPI_PODCAST.
 */
public enum FeedSource {
    SPI,
    SPI_BLOG,
    SPI_PODCAST,
    AP_PODCAST,
    SPITV
}
