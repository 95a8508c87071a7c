/*
 * Launcher activity with no content of its own: it loads the configuration on a disk thread, sets
 * the podcast base URL, then opens either the single-radio or the multi-radio main screen and
 * finishes.
 */
package com.talrevio.radiorelax;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.talrevio.radiorelax.dataMng.RadioDataManager;
import com.talrevio.radiorelax.model.ConfigureModel;

import unnamed.AppExecutors;
import unnamed.ITunesNetUtils;

/**
 * The launcher: loads the configuration off the UI thread, then opens the main screen (the
 * single-radio one when the configuration says so).
 */
public class XRadioSplashActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppExecutors.getInstance().diskIO().execute(() -> {
            RadioDataManager dataManager = RadioDataManager.getInstance(this);
            // The configuration is loaded on the disk-IO thread, not the UI thread.
            dataManager.loadConfig(this);
            ConfigureModel config = dataManager.getConfigModel();
            // With a null config the podcast base URL is left unset and the multi-radio screen
            // opens.
            if (config != null) {
                ITunesNetUtils.setBaseUrl(config.getPodcastUrl());
            }
            // The activity is started and this screen finished back on the UI thread.
            runOnUiThread(() -> {
                boolean single = config != null && config.isSingleRadio();
                startActivity(new Intent(this, single ? XSingleRadioMainActivity.class : XMultiRadioMainActivity.class));
                finish();
            });
        });
    }
}
