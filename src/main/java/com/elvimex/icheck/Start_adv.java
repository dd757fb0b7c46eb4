/*
 * Shows a launch ad over a five-step countdown and then opens MainActivity, unless the user skips
 * or taps the ad first. Ad records come from AppDataHolder, the image comes from the ImageLoader
 * cache, and tapping the image forwards the ad type and parameters to MainActivity. A
 * Handler-posted runnable drives the countdown, and the skip path, the ad path and onDestroy all
 * remove it.
 */
package com.elvimex.icheck;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.elvimex.icheck.entity.AdvertisementRecords;
import com.elvimex.icheck.entity.BaseActivity;
import com.elvimex.icheck.util.AppDataHolder;
import com.elvimex.icheck.util.DateUtil;
import com.elvimex.icheck.util.ImageLoader;
import com.elvimex.icheck.util.PrefUtil;

public class Start_adv extends BaseActivity {

    private TextView skipText;
    private ImageView adImage;
    private ImageLoader imageLoader;
    private Handler handler = new Handler();
    private int countdown;
    private JsonObject adParam;

    private String adType;

    /**
     * The runnable reposts itself every second before checking. With countdown 5, the first run
     * (immediate) through the fifth run show 5, 4, 3, 2, 1; the sixth run, about five seconds in,
     * finds 0 and launches MainActivity.
     */
    private Runnable countdownRunnable = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, 1000);
            if (countdown != 0) {
                skipText.setText("跳过 " + countdown);
                countdown--;
            } else {
                Intent intent = new Intent(Start_adv.this, MainActivity.class);
                startActivity(intent);
                finish();
                // Removing the callback here cancels the repost queued at the top of this same
                // run.
                handler.removeCallbacks(this);
            }
        }
    };



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.start_adv);
        skipText = findViewById(R.id.tv_tiaoguo);
        adImage = findViewById(R.id.img_ad);
        countdown = 5;
        handler.post(countdownRunnable);
        imageLoader = new ImageLoader(this);

        recordAdShownDate();
        AdvertisementRecords records = AppDataHolder.getInstance().getAdvertisementRecords();
        if (records != null) {
            // Every record whose show window contains the current time is applied. When several
            // match, the last one decides the type and parameter, and the last one with a cached
            // bitmap decides the image.
            for (int i = 0; i < records.getContent().size(); i++) {
                if (records.getContent().get(i).getShowStartTime().getTime() < System.currentTimeMillis() &&
                        records.getContent().get(i).getShowEndTime().getTime() > System.currentTimeMillis()) {
                    // The cache key is the image URL with every non-word character removed; a
                    // missing bitmap leaves the layout's image.
                    Bitmap adBitmap = imageLoader.getCachedBitmap(records.getContent().get(i).getAdImageUrl().replaceAll("[^\\w]",""));
                    if (adBitmap != null) {
                        adImage.setImageBitmap(adBitmap);
                    }
                    adParam = records.getContent().get(i).getAdParam();
                    adType = records.getContent().get(i).getAdType();

                }
            }
        }



        skipText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handler.removeCallbacks(countdownRunnable);
                Intent intent = new Intent(Start_adv.this, MainActivity.class);
                startActivity(intent);
                finish();
            }
        });

        adImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is detached first so a second tap can't start MainActivity again.
                adImage.setOnClickListener(null);
                handler.removeCallbacks(countdownRunnable);
                Intent intent = new Intent(Start_adv.this, MainActivity.class);
                intent.putExtra("Form", "AD");
                intent.putExtra("AdType", adType);
                // With no ad showing there is no adParam, and the extra is null.
                intent.putExtra("AdParam", adParam == null ? null : adParam.toString());
                startActivity(intent);
                finish();
            }
        });
    }

    private void recordAdShownDate() {
        // Stores today's date as yyyy-MM-dd under SoftInfo / AD_DATE each time this screen is
        // created.
        PrefUtil.putString("SoftInfo", "AD_DATE", DateUtil.format(System.currentTimeMillis(), "yyyy-MM-dd"));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        handler.removeCallbacks(countdownRunnable);
        // Clears the shared records, so later readers of AppDataHolder get null.
        AppDataHolder.getInstance().setAdvertisementRecords(null);
    }
}
