/*
 * Read-only holder of per-screen layout codes. It has getters but no setters or constructor
 * parameters, so every field stays 0 unless it is filled from outside these methods.
 */
package com.talrevio.radiorelax.model;

import com.talrevio.radiorelax.ypylibs.model.AbstractModel;

/**
 * Layout choices of the screens (0 hides a tab where the main screen says so).
 */
public class UIConfigModel extends AbstractModel {
    private int uiTopChart;
    private int uiGenre;
    private int uiFavorite;
    private int uiThemes;
    private int uiDetailGenre;
    private int uiPlayer;
    private int uiCountry;
    /**
     * An int code rather than a boolean; the getter returns the raw value.
     */
    private int isFullBg;

    public int getUiTopChart() {
        return uiTopChart;
    }

    public int getUiGenre() {
        return uiGenre;
    }

    public int getUiFavorite() {
        return uiFavorite;
    }

    public int getUiThemes() {
        return uiThemes;
    }

    public int getUiDetailGenre() {
        return uiDetailGenre;
    }

    public int getUiPlayer() {
        return uiPlayer;
    }

    public int getUiCountry() {
        return uiCountry;
    }

    public int getIsFullBg() {
        return isFullBg;
    }
}
