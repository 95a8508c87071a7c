/*
 * Holds one background theme's id, image and name, plus gradient colours and an orientation that
 * are set after construction. createDarkTheme builds the single built-in dark theme, taking its
 * name from a string resource.
 */
package com.talrevio.radiorelax.model;

import android.content.Context;

import com.talrevio.radiorelax.R;
import com.talrevio.radiorelax.ypylibs.model.AbstractModel;

/**
 * A background theme: a gradient between two colours ("#RRGGBB") in one of the
 * GradientDrawable orientations (its ordinal).
 */
public class ThemeModel extends AbstractModel {
    /**
     * Id of the built-in dark theme. AbstractModel equality compares class and id, so any other
     * ThemeModel with this id counts as equal to it.
     */
    public static final int DARK_THEME_ID = -2;
    private String img;
    private String name;
    private String gradStartColor;
    private String gradEndColor;
    /**
     * Stays 0 unless set, which is the first orientation ordinal. createDarkTheme leaves it at 0.
     */
    private int gradOrientation;

    public ThemeModel(int id, String img, String name) {
        this.id = id;
        this.img = img;
        this.name = name;
    }

    public static ThemeModel createDarkTheme(Context context) {
        // An empty image means the dark theme is drawn from its gradient alone.
        ThemeModel model = new ThemeModel(DARK_THEME_ID, "", context.getString(R.string.title_dark_mode));
        model.setGradStartColor("#121212");
        model.setGradEndColor("#2B2B2B");
        return model;
    }

    public String getName() {
        return name;
    }

    public String getGradStartColor() {
        return gradStartColor;
    }

    public void setGradStartColor(String gradStartColor) {
        this.gradStartColor = gradStartColor;
    }

    public String getGradEndColor() {
        return gradEndColor;
    }

    public void setGradEndColor(String gradEndColor) {
        this.gradEndColor = gradEndColor;
    }

    public int getGradOrientation() {
        return gradOrientation;
    }

    public void setGradOrientation(int gradOrientation) {
        this.gradOrientation = gradOrientation;
    }
}
