/*
 * Encodes qrContent into a QR bitmap with a logo, saves it under the name QrCode in
 * AppConfig.storageDir and shows it. The long-press and share-button listeners both read that
 * saved file by the same path, not the in-memory bitmap. They are attached only when encoding
 * succeeds. Null or empty content returns early and leaves the dialog blank and inert.
 */
package com.elvimex.icheck.Dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.WriterException;
import com.elvimex.icheck.R;
import com.elvimex.icheck.util.AppConfig;
import com.elvimex.icheck.util.BitmapLoader;
import com.elvimex.icheck.util.ImageFileSaver;
import com.elvimex.icheck.util.QrCodeEncoder;
import com.elvimex.icheck.util.UriHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Shows a QR code for qrContent and saves it to storage, so a long press can add it to the
 * gallery and the button can send it.
 */
public class ShareToDocDialog extends Dialog {
    private Context mContext;
    private TextView tv_share_doc_btn;
    private ImageView img_share_to_doc;
    /**
     * The text to encode; null or empty makes initQr return before any view is set.
     */
    private String  qrContent;
    /**
     * 点击分享外部跳转
     *
     * @param context
     */
    public ShareToDocDialog( Context context, String qrContent) {
        super(context);
        this.mContext = context;
        this.qrContent=qrContent;
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_to_doc_dialog);
        tv_share_doc_btn=findViewById(R.id.tv_share_doc_btn);
        img_share_to_doc=findViewById(R.id.img_share_to_doc);

        initQr(qrContent);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * 初始化二维码
     */
    private void initQr(String qrContent) {
        // Returning here leaves the image empty and the button without a click listener.
        if (qrContent==null){
            return;
        }
        if (qrContent.isEmpty()){
            return;
        }
        Bitmap qrBitmap = null;
        QrCodeEncoder codeEncoder = new QrCodeEncoder();
        try {
            Bitmap logoBitmap = BitmapLoader.load(mContext.getResources(), R.drawable.elvimex_qr_logo);
            qrBitmap = codeEncoder.encode(qrContent, logoBitmap);

            try {
                // The file is written before the bitmap is shown. On an IOException the image
                // stays empty, but the listeners below are still attached.
                ImageFileSaver.save("QrCode", qrBitmap, AppConfig.storageDir);
                img_share_to_doc.setImageBitmap(qrBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }

            img_share_to_doc.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {

                    try {
                        // Inserts the file written by ImageFileSaver into the media store. The
                        // toast below is shown even when this throws FileNotFoundException.
                        MediaStore.Images.Media.insertImage(mContext.getContentResolver(), AppConfig.storageDir + "QrCode", "QrCode", "QrCode");
                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                    }
                    Toast.makeText(mContext, "二维码图片已保存到相册!", Toast.LENGTH_SHORT).show();
                    return true;
                }
            });


            tv_share_doc_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Same path the saver and long-press handler use, so all three refer to one
                    // file.
                    File file = new File(AppConfig.storageDir + "QrCode");
                    Uri uri = UriHelper.getUri(file);
                    // When UriHelper gives no Uri, the raw path string is parsed into a Uri and
                    // sent as the stream instead.
                    if (uri == null) {
                        String path = AppConfig.storageDir + "QrCode";
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(path));
                        mContext.startActivity(Intent.createChooser(shareIntent, "分享"));
                    } else {
                        Intent shareIntent = new Intent();
                        shareIntent.setAction(Intent.ACTION_SEND);
                        shareIntent.setType("image/*");
                        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                        mContext.startActivity(Intent.createChooser(shareIntent, "分享"));
                    }

                }
            });
        } catch (WriterException e) {
            // A failed encoding skips the save, the display and both listeners.
            e.printStackTrace();
        }
    }

}
