package com.talrevio.radiorelax.itunes.model;

/**
 * A top feed of the podcast directory: {"feed":{"results":[...]}}.
 */
public class TopITunesModel {
    private FeedModel feed;

    public FeedModel getFeedModel() {
        return feed;
    }
}
