package unnamed;

import com.google.gson.reflect.TypeToken;
import com.talrevio.radiorelax.dataMng.XRadioNetUtils;
import com.talrevio.radiorelax.itunes.model.TopITunesModel;
import com.talrevio.radiorelax.model.CountryModel;
import com.talrevio.radiorelax.model.RadioModel;
import com.talrevio.radiorelax.ypylibs.model.ResultModel;

/**
 * Calls to the podcast directory at config.json's podcastUrl (set with setBaseUrl once the
 * config is loaded). Blocking; each returns null on failure.
 */
public class ITunesNetUtils {
    private static String baseUrl;

    public static void setBaseUrl(String url) {
        baseUrl = url;
    }

    /**
     * A country's top feed (country by code or name, "" for all).
     */
    public static TopITunesModel getTopModels(String country, String mediaType, String feedType, int limit) {
        return XRadioNetUtils.callJson(baseUrl + "top", false, TopITunesModel.class, "country", country,
                "media", mediaType, "feed", feedType, "limit", limit);
    }

    public static ResultModel<CountryModel> getCountries() {
        return XRadioNetUtils.callJson(baseUrl + "countries", false,
                new TypeToken<ResultModel<CountryModel>>(){}.getType());
    }

    /**
     * A podcast's episodes, newest first, as playable podcast radios (absolute art and link).
     */
    public static ResultModel<RadioModel> getEpisodes(long podcastId) {
        return XRadioNetUtils.callJson(baseUrl + "episodes", false,
                new TypeToken<ResultModel<RadioModel>>(){}.getType(), "id", podcastId);
    }
}
