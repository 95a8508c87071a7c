package com.talrevio.radiorelax.dataMng;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.talrevio.radiorelax.model.GenreModel;
import com.talrevio.radiorelax.model.RadioModel;
import com.talrevio.radiorelax.model.TopRadioModel;
import com.talrevio.radiorelax.ypylibs.model.ResultModel;

import java.lang.reflect.Type;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Blocking calls to the app's server (urlEndPoint ends with "/"): the server's answer (failed when
 * refused), or null on any other failure.
 */
public class XRadioNetUtils {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final Type RADIOS = new TypeToken<ResultModel<RadioModel>>(){}.getType();

    /**
     * Calls url with name/value pairs (a query, or a form when post) and parses the JSON answer as
     * type, whatever the status; null on failure.
     */
    public static <T> T callJson(String url, boolean post, Type type, Object... params) {
        try {
            HttpUrl.Builder query = HttpUrl.get(url).newBuilder();
            FormBody.Builder form = new FormBody.Builder();
            for (int i = 0; i + 1 < params.length; i += 2) {
                String name = (String) params[i];
                String value = String.valueOf(params[i + 1]);
                if (post) {
                    form.add(name, value);
                } else {
                    query.addQueryParameter(name, value);
                }
            }
            Request.Builder request = new Request.Builder().url(query.build());
            if (post) {
                request.post(form.build());
            }
            try (Response response = CLIENT.newCall(request.build()).execute()) {
                return new Gson().fromJson(response.body().charStream(), type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * One model holding the editor's-choice (status -1) and new-release (status -2) sections, each
     * of at most limit radios and titled by its msg.
     */
    public static ResultModel<TopRadioModel> getTopChart(Context context, String urlHost, String apiKey, int limit) {
        return callJson(urlHost + "top_chart", false, new TypeToken<ResultModel<TopRadioModel>>(){}.getType(),
                "api_key", apiKey, "limit", limit);
    }

    /**
     * All radios, most listened first.
     */
    public static ResultModel<RadioModel> getTopRadios(Context context, String urlHost, String apiKey, int offset, int count) {
        return callJson(urlHost + "top_radios", false, RADIOS, "api_key", apiKey, "offset", offset, "count", count);
    }

    /**
     * One chart section, by rank: topType "editor" or "new_release".
     */
    public static ResultModel<RadioModel> getRadiosByTopType(Context context, String urlHost, String apiKey, String topType, int offset, int count) {
        return callJson(urlHost + "top_type", false, RADIOS, "api_key", apiKey, "type", topType,
                "offset", offset, "count", count);
    }

    public static ResultModel<GenreModel> getGenres(Context context, String urlHost, String apiKey) {
        return callJson(urlHost + "genres", false, new TypeToken<ResultModel<GenreModel>>(){}.getType(), "api_key", apiKey);
    }

    public static ResultModel<RadioModel> getRadiosByGenre(Context context, String urlHost, String apiKey, long genreId, int offset, int count) {
        return callJson(urlHost + "radios_by_genre", false, RADIOS, "api_key", apiKey, "cat_id", genreId,
                "offset", offset, "count", count);
    }

    /**
     * Radios whose name or tags contain the query, in any case.
     */
    public static ResultModel<RadioModel> searchRadios(Context context, String urlHost, String apiKey, String query, int offset, int count) {
        return callJson(urlHost + "search", false, RADIOS, "api_key", apiKey, "q", query, "offset", offset, "count", count);
    }
}
