/*
 * Carries one feed's count of new notifiable items from ProcessFeed to FeedService.
 */
package com.braronor.spi.service;

public class ProcessFeedResultEvent {

    private Integer result = null;

    public ProcessFeedResultEvent(Integer result) {
        this.result = result;
    }

    public Integer getResult() {
        return result;
    }
}
