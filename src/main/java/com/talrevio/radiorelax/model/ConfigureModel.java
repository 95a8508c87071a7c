/*
 * Read-only holder of the app settings: server end point and key, online or bundled mode,
 * single-radio mode, cache lifetime and podcast base URL. It has only getters, so its values come
 * from whatever fills the fields.
 */
package com.talrevio.radiorelax.model;

import com.talrevio.radiorelax.ypylibs.model.AbstractModel;

/**
 * The app configuration from config.json. cacheExpiration is in hours.
 */
public class ConfigureModel extends AbstractModel {
    private String urlEndPoint;
    private String apiKey;
    private boolean onlineApp;
    private boolean singleRadio;
    private int cacheExpiration;
    private String podcastUrl;

    public String getUrlEndPoint() {
        return urlEndPoint;
    }

    public String getApiKey() {
        return apiKey;
    }

    /**
     * False makes FragmentDetailList search the bundled radios and skip paging.
     */
    public boolean isOnlineApp() {
        return onlineApp;
    }

    public boolean isSingleRadio() {
        return singleRadio;
    }

    public int getCacheExpiration() {
        return cacheExpiration;
    }

    /**
     * The podcast directory's base URL (ends with "/").
     */
    public String getPodcastUrl() {
        return podcastUrl;
    }
}
