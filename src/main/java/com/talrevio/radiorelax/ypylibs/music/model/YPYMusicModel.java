package com.talrevio.radiorelax.ypylibs.music.model;

import com.talrevio.radiorelax.ypylibs.model.AbstractModel;

/**
 * A playable item: a stream, or a file on the device when it is offline.
 */
public class YPYMusicModel extends AbstractModel {
    protected boolean offline;

    public boolean isOfflineModel() {
        return offline;
    }
}
