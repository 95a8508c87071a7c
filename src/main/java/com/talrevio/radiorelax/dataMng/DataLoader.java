package com.talrevio.radiorelax.dataMng;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrevio.radiorelax.model.ThemeModel;
import com.talrevio.radiorelax.model.UIConfigModel;
import com.talrevio.radiorelax.ypylibs.model.ResultModel;

import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;

/**
 * Reads the app's data: JSON files bundled in the assets, and lists from the app's server.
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

    /**
     * The server's UI configs; null when it cannot be reached.
     */
    public static ResultModel<UIConfigModel> fetchUiConfigs(String urlEndPoint, String apiKey) {
        return XRadioNetUtils.callJson(urlEndPoint + "ui_configs", false,
                new TypeToken<ResultModel<UIConfigModel>>(){}.getType(), "api_key", apiKey);
    }

    public static ResultModel<ThemeModel> fetchThemes(String urlEndPoint, String apiKey) {
        return XRadioNetUtils.callJson(urlEndPoint + "themes", false,
                new TypeToken<ResultModel<ThemeModel>>(){}.getType(), "api_key", apiKey);
    }
}
