/*
 * Shows two check boxes bound to the two flags of a stored AppConfig and saves the whole config
 * every time either box changes. The config is kept as Gson JSON in its own preferences file.
 * loadConfig is static, so other code can read the same settings with only a Context.
 */
package com.elvimex.icheck;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.elvimex.icheck.entity.AppConfig;
import com.elvimex.icheck.util.PrefKeys;

public class AppConfigActivity extends Activity {
    private CheckBox firstCheckBox;
    private CheckBox secondCheckBox;
    private AppConfig config;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.app_config);
        firstCheckBox = (CheckBox)findViewById(R.id.checkBox1);
        secondCheckBox = (CheckBox)findViewById(R.id.checkBox2);
        // Loading and applying happen before the listeners are attached, so restoring the saved
        // state does not trigger a save.
        config = loadConfig(this);//读取配置
        applyConfig(config);//应用配置到CheckBox

        firstCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The shared config object is changed in place and then written back whole, so
                // both flags are always saved together.
                config.setC1(isChecked);
                saveConfig();
            }
        });

        secondCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                config.setC2(isChecked);
                saveConfig();
            }
        });
    }

    private void saveConfig(){
        // PrefKeys.appConfigKey serves as both the preferences file name and the key within it;
        // loadConfig reads the same pair.
        SharedPreferences prefs = getSharedPreferences(PrefKeys.appConfigKey,Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        editor.putString(PrefKeys.appConfigKey,gson.toJson(config));
        editor.apply();
    }

    private void applyConfig(AppConfig config){
        firstCheckBox.setChecked(config.isC1());
        secondCheckBox.setChecked(config.isC2());
    }

    /**
     * Returns a default AppConfig when nothing has been saved. Otherwise the stored JSON is parsed
     * into a tree, and Gson maps that tree onto AppConfig.
     */
    public static AppConfig loadConfig(Context context){
        AppConfig config = new AppConfig();
        SharedPreferences prefs = context.getSharedPreferences(PrefKeys.appConfigKey,Context.MODE_PRIVATE);
        String configJson = prefs.getString(PrefKeys.appConfigKey,"");

        if(!configJson.equals("")){
            JsonParser parser = new JsonParser();
            JsonElement el = parser.parse(configJson);
            JsonObject rootObj = null;
            if(el.isJsonObject()){
                rootObj = el.getAsJsonObject();
            }
            Gson gson = new Gson();
            config = gson.fromJson(rootObj, AppConfig.class);
        }
        return config;
    }
}
