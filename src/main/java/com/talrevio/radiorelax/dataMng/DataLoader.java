package com.talrevio.radiorelax.dataMng;

import android.content.Context;

import com.google.gson.Gson;
import com.talrevio.radiorelax.model.ThemeModel;
import com.talrevio.radiorelax.model.UIConfigModel;
import com.talrevio.radiorelax.ypylibs.model.ResultModel;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;

/**
 * Reads the app's data: JSON files bundled in the assets.
 */
public class DataLoader {

    /**
     * Parses assets/<assetName> as the given Gson type. Returns null when it is missing or
     * malformed.
     */
    public static <T> T loadFromAssets(Context context, String assetName, Type type) {
        try (Reader reader = new InputStreamReader(context.getAssets().open(assetName), "UTF-8")) {
            return new Gson().fromJson(reader, type);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public static ResultModel<UIConfigModel> fetchUiConfigs(String urlEndPoint, String apiKey) {
        return null;
    }

    public static ResultModel<ThemeModel> fetchThemes(String urlEndPoint, String apiKey) {
        return null;
    }
}
