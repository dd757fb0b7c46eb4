/*
 * Builds a plain-text ACTION_SEND intent whose text is the brief and the link on separate lines.
 * It starts the intent directly or through a chooser titled with the share title.
 */
package com.elvimex.icheck.util;

import android.content.Context;
import android.content.Intent;

/**
 * 分享：标题、简介和链接交给系统分享选择器
 */
public class ShareHelper {
    /**
     * @param imageUrl 分享图片的网络地址；系统分享只能带本地文件，故不发送
     * @param silent   true 时不弹选择器，直接发出分享意图
     */
    public static void share(Context context, String title, String url, String brief, String imageUrl, boolean silent) {
        StringBuilder text = new StringBuilder();
        // A null or empty brief adds no line. A null url leaves only the brief, and if both are
        // null the text is empty.
        if (brief != null && !brief.isEmpty()) {
            text.append(brief).append("\n");
        }
        if (url != null) {
            text.append(url);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, title);
        intent.putExtra(Intent.EXTRA_TITLE, title);
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        if (silent) {
            context.startActivity(intent);
        } else {
            context.startActivity(Intent.createChooser(intent, title));
        }
    }
}
