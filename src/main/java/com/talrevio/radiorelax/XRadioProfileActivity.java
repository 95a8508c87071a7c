/*
 * Profile screen in the layout-id style: the base binds it with ButterKnife, initViews shows the
 * saved user name and avatar, and back opens the main screen.
 */
package com.talrevio.radiorelax;

import android.content.Intent;
import android.widget.ImageView;
import android.widget.TextView;

import com.talrevio.radiorelax.ypylibs.imageloader.GlideImageLoader;

import unnamed.SettingManager;

/**
 * Shows who is signed in. Back returns to the main screen.
 */
public class XRadioProfileActivity extends XRadioFragmentActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_profile;
    }

    @Override
    public void initViews() {
        // super runs setupViews before the toolbar and profile views are filled.
        super.initViews();
        setUpActionBar(0, true);
        setActionBarTitle(R.string.title_profile);
        ((TextView) findViewById(R.id.tv_user_name)).setText(SettingManager.getUserName(this, true));
        // The launcher icon is passed as the fallback image for the avatar.
        GlideImageLoader.displayImage(this, (ImageView) findViewById(R.id.img_avatar),
                SettingManager.getAvatarUrl(this), R.mipmap.ic_launcher);
    }

    @Override
    public boolean onBackAction() {
        // Starts a new main screen instead of returning to whatever opened the profile, then
        // finishes this one.
        startActivity(new Intent(this, XMultiRadioMainActivity.class));
        finish();
        return true;
    }
}
