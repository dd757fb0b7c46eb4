/*
 * Unlike zxing's CaptureActivity, which hands the decoded text back to its caller through
 * setResult, this one returns no result. It starts HealthAppraisalActivity itself and finishes, or
 * stays on screen with a message.
 */
package com.google.zxing.client.android;

/*
 * Stand-in for the app's card scanner (a zxing-based CaptureActivity). Only its camera is replaced:
 * the "frame" is the newest picture (.png / .jpg / .jpeg, by last-modified time) in the folder
 *     new File(context.getExternalFilesDir(null), "scan")      (see pictureDir)
 * The picture is taken as the scanner's guide frame: its four corners are the card's corner marks,
 * i.e. reference point (37,37) is the picture's top-left and (990,560) its bottom-right (a
 * 954 x 524 picture is the reference layout moved by -37,-37). The product code is a 1D barcode
 * (e.g. Code 128) in the strip x 160..865 that PhotoCardDecoder.renderBinary() reads at y 37.
 * The rest is real: zxing core reads the product code from renderBinary(), the card definition
 * (typeCode = the code's first 3 characters) comes from AppState.getCardList(), decodeCard reads
 * the colours, the light / shadow / asymmetry / validity checks run, and an AnalysisResult goes as
 * the "postChickInfo" JSON (its bitname names the picture) to HealthAppraisalActivity; the picture is kept as
 * StoragePaths.bitmapDir + bitName + ".png" for the upload. A picture with no readable product code
 * (or an unknown card type) is not sent: the scanner says so and stays; its button scans again.
 */

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elvimex.icheck.HealthAppraisalActivity;
import com.elvimex.icheck.entity.AnalysisResult;
import com.elvimex.icheck.entity.CardData;
import com.elvimex.icheck.util.AppState;
import com.elvimex.icheck.util.StoragePaths;
import com.elvimex.icheck.util.decode.PhotoCardDecoder;
import com.elvimex.icheck.util.decode.Point;
import com.google.gson.Gson;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.EnumMap;
import java.util.Map;

public class CaptureActivity extends Activity {
    private static final String TAG = "CaptureActivity";

    private TextView statusText;

    /** The folder whose newest picture stands in for the camera frame. */
    public static File pictureDir(Context context) {
        return new File(context.getExternalFilesDir(null), "scan");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        statusText = new TextView(this);
        statusText.setGravity(Gravity.CENTER);
        Button scanButton = new Button(this);
        scanButton.setText("扫描");
        scanButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scan();
            }
        });
        layout.addView(statusText);
        layout.addView(scanButton);
        setContentView(layout);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume scans again, so coming back to the screen rereads the folder without a tap.
        scan();
    }

    /** Reads the newest picture; sends it on, or says why not and stays. */
    void scan() {
        File picture = newestPicture(pictureDir(this));
        if (picture == null) {
            say("没有找到试纸照片: " + pictureDir(this));
            return;
        }
        Bitmap photo = BitmapFactory.decodeFile(picture.getPath());
        if (photo == null) {
            say("无法读取照片: " + picture.getName());
            return;
        }
        // The picture's edge pixels serve as the corner marks, with none detected; a 954 x 524
        // picture gives (953, 523) as its far corner.
        int w = photo.getWidth() - 1;
        int h = photo.getHeight() - 1;
        // Corner order of PhotoCardDecoder: bottom-left, top-left, top-right, bottom-right.
        Point[] corners = {new Point(0, h), new Point(0, 0), new Point(w, 0), new Point(w, h)};
        AnalysisResult result = new AnalysisResult();
        String code;
        try {
            PhotoCardDecoder decoder = new PhotoCardDecoder(photo, corners);
            code = readCode(decoder.renderBinary());
            if (code == null) {
                say("未识别到试纸条码，请重新拍摄");
                return;
            }
            if (findCard(code) == null) {
                say("不支持的试纸: " + code);
                return;
            }
            decoder.decodeCard(code);
            int light = decoder.classifyLight();
            int shadow = decoder.checkShadow();
            int asymmetry = decoder.checkAsymmetry();
            int valid = decoder.getValid();
            String errinfo = (light != 2 ? ",light" : "") + (shadow != 0 ? ",shadow" : "")
                    + (asymmetry != 0 ? ",asymmetry" : "") + (valid != 1 ? ",valid" : "");
            result.setCriterionColors(decoder.getCriColors());
            result.setDetectedColors(decoder.getDeteColors());
            result.setLightValue(light);
            result.setResult(errinfo.isEmpty() ? 0 : 1);
            result.setErrinfo(errinfo.isEmpty() ? "" : errinfo.substring(1));
            result.setProductBatch(code);
        } catch (RuntimeException e) {
            // The decoder reports a missing card definition or a frame it can't sample this way.
            Log.w(TAG, "decode failed", e);
            say("试纸无法识别，请重新拍摄");
            return;
        }

        String bitName = String.valueOf(System.currentTimeMillis());
        result.setBitname(bitName);
        StoragePaths.createDirs();
        try {
            FileOutputStream out = new FileOutputStream(StoragePaths.bitmapDir + bitName + ".png");
            try {
                photo.compress(Bitmap.CompressFormat.PNG, 100, out);
            } finally {
                out.close();
            }
        } catch (IOException e) {
            Log.w(TAG, "picture not kept", e);
        }

        Intent intent = new Intent(this, HealthAppraisalActivity.class);
        intent.putExtra("postChickInfo", new Gson().toJson(result));
        startActivity(intent);
        finish();
    }

    private void say(String message) {
        statusText.setText(message);
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    private static File newestPicture(File dir) {
        File newest = null;
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        for (File f : files) {
            String name = f.getName().toLowerCase();
            if (!f.isFile() || !(name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg"))) {
                continue;
            }
            // Equal times go to the name that comes later in String order, so the choice does not
            // depend on listFiles order.
            if (newest == null || f.lastModified() > newest.lastModified()
                    || (f.lastModified() == newest.lastModified() && f.getName().compareTo(newest.getName()) > 0)) {
                newest = f;
            }
        }
        return newest;
    }

    /** The product code in the binarised strip, or null when zxing finds none. */
    private static String readCode(Bitmap strip) {
        int width = strip.getWidth();
        int height = strip.getHeight();
        int[] pixels = new int[width * height];
        strip.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            return new MultiFormatReader().decode(binary, hints).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    /** The card definition whose typeCode is the code's first 3 characters (as decodeCard finds it). */
    private static CardData findCard(String code) {
        if (code.length() < 3) {
            return null;
        }
        for (CardData card : AppState.getInstance().getCardList()) {
            if (code.substring(0, 3).equals(card.getTypeCode())) {
                return card;
            }
        }
        return null;
    }
}
