/*
 * The "results" array of a top feed, returned as its podcast list; getListPodcast may return null.
 */
package com.talrevio.radiorelax.itunes.model;

import java.util.ArrayList;

public class FeedModel {
    private ArrayList<PodCastModel> results;

    public ArrayList<PodCastModel> getListPodcast() {
        return results;
    }
}
