/*
 * Server calls for the signed-in user's favorites: a deferred Observable that adds or removes one
 * radio, and a blocking page fetch. Both send the API key and the user id, which is empty when
 * nobody is signed in, to the "favorites" endpoint.
 */
package com.talrevio.radiorelax.dataMng;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.talrevio.radiorelax.model.RadioModel;
import com.talrevio.radiorelax.ypylibs.model.ResultModel;

import java.io.IOException;

import io.reactivex.Observable;
import unnamed.SettingManager;

/**
 * The signed-in user's favorites on the app's server.
 */
public class FavoriteRepository {

    /**
     * Adds (value 1) or removes (0) the signed-in user's radio on subscribe; emits the server's
     * result or an error.
     */
    public static Observable<ResultModel> syncFavorite(Context context, long radioId, String type, int value) {
        // The application context is captured, so the Observable, which may run later on another
        // thread, does not hold the activity.
        final Context appContext = context.getApplicationContext();
        // fromCallable sends nothing until subscribed, and each subscription sends the request
        // again.
        return Observable.fromCallable(() -> {
            RadioDataManager manager = RadioDataManager.getInstance(appContext);
            String userId = SettingManager.getUserId(appContext);
            ResultModel result = XRadioNetUtils.callJson(manager.getUrlEndPoint() + "favorites", true, ResultModel.class,
                    "api_key", manager.getApiKey(), "user_id", userId != null ? userId : "",
                    "radio_id", radioId, "type", type, "value", value);
            // callJson returns null on any failure; throwing here turns that into onError, since
            // RxJava 2 fromCallable cannot emit null.
            if (result == null) {
                throw new IOException("No answer from " + manager.getUrlEndPoint());
            }
            return result;
        });
    }

    /**
     * The signed-in user's cloud favorites, newest first. Blocking; null on failure.
     */
    public static ResultModel<RadioModel> getCloudFavorites(Context context, int offset, int count) {
        // Runs on the caller's thread and blocks on the network, so it must not be called from the
        // main thread.
        RadioDataManager manager = RadioDataManager.getInstance(context);
        String userId = SettingManager.getUserId(context);
        // Paged by offset and count, sent as query parameters on a GET.
        return XRadioNetUtils.callJson(manager.getUrlEndPoint() + "favorites", false,
                new TypeToken<ResultModel<RadioModel>>(){}.getType(), "api_key", manager.getApiKey(),
                "user_id", userId != null ? userId : "", "offset", offset, "count", count);
    }
}
