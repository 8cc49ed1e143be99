/*
 * At start, loads the REST client's base URL, then installs the Calligraphy default font picked
 * from the current language code.
 */
package com.garlatra.application;

import android.support.multidex.MultiDexApplication;

import com.garlatra.R;
import com.garlatra.data.model.settings.Settings;
import com.garlatra.helpers.api.RestClient;

import uk.co.chrisjenx.calligraphy.CalligraphyConfig;

public class NewLifeApplication extends MultiDexApplication {
    @Override
    public void onCreate() {
        super.onCreate();
        RestClient.loadBaseUrl(this);

        // The checks are substring matches taken in order, so a code containing "hi" wins even if
        // it also contains "ta"; any other code falls through to the last font.
        if (Settings.getInstance().getCurrentLangCode().contains("hi")) {
            CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath("fonts/K010.ttf").setFontAttrId(R.attr.fontPath).build());
        } else if (Settings.getInstance().getCurrentLangCode().contains("ta")) {
            CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath("fonts/SINDHU.ttf").setFontAttrId(R.attr.fontPath).build());
        } else {
            CalligraphyConfig.initDefault(new CalligraphyConfig.Builder().setDefaultFontPath("fonts/Lato-Regular.ttf").setFontAttrId(R.attr.fontPath).build());
        }
    }
}
