/*
 * A playable item: a station or an episode filled from server data, or a recorded file built from
 * a File. Its art and link are made absolute through resolve, except the link of an offline file,
 * which is already a device path. A separate constructor makes the footer item that list screens
 * append while more pages can load.
 */
package com.talrevio.radiorelax.model;

import android.text.TextUtils;

import com.talrevio.radiorelax.ypylibs.music.model.YPYMusicModel;

import java.io.File;
import java.util.ArrayList;

/**
 * A station, a podcast episode or a recorded file. Paths that are not absolute URLs (art, link)
 * are resolved against the server's end point.
 */
public class RadioModel extends YPYMusicModel {
    private String name;
    private String tags;
    private String bitRate;
    private String art;
    private String link;
    private String metaData;
    private ArrayList<Integer> genreIds;
    private int isFav;
    private boolean favorite;
    private boolean uploaded;
    private boolean podCast;
    private long duration;
    /**
     * transient keeps this UI-only flag out of serialized copies.
     */
    private transient boolean footer;

    public RadioModel() {
    }

    /**
     * Footer items carry no data; list screens add them at the end while more pages can load.
     */
    public RadioModel(boolean footer) {
        this.footer = footer;
    }

    /**
     * A recorded file, played from the device; its id is its time of last change.
     */
    public RadioModel(File file) {
        // The modification time serves as the id, so sorting by id orders recordings by age.
        id = file.lastModified();
        name = file.getName();
        link = file.getAbsolutePath();
        // offline comes from YPYMusicModel; it makes getLinkRadio return the path unchanged.
        offline = true;
    }

    public String getName() {
        return name;
    }

    public String getTags() {
        return tags;
    }

    public String getBitRate() {
        return bitRate;
    }

    public String getMetaData() {
        return metaData;
    }

    public void setMetaData(String metaData) {
        this.metaData = metaData;
    }

    public ArrayList<Integer> getListGenreIds() {
        return genreIds;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    public void setIsFav(int isFav) {
        this.isFav = isFav;
    }

    public boolean isUploaded() {
        return uploaded;
    }

    public void setUploaded(boolean uploaded) {
        this.uploaded = uploaded;
    }

    public boolean isFooter() {
        return footer;
    }

    public boolean isPodCast() {
        return podCast;
    }

    public boolean isOfflineFile() {
        return isOfflineModel();
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public String getArtWork(String urlEndPoint) {
        return resolve(urlEndPoint, art);
    }

    public String getLinkRadio(String urlEndPoint) {
        // An offline file's link is an absolute device path, so it is never joined to the end
        // point.
        return isOfflineFile() ? link : resolve(urlEndPoint, link);
    }

    /**
     * Joins by plain concatenation, so the end point must end with "/": end point E and path a.png
     * give E + "a.png". Paths starting with "http" (https too), empty paths and an empty end point
     * come back unchanged.
     */
    private static String resolve(String urlEndPoint, String path) {
        if (TextUtils.isEmpty(path) || path.startsWith("http") || TextUtils.isEmpty(urlEndPoint)) {
            return path;
        }
        return urlEndPoint + path;
    }
}
