package com.rennolio.weizhuan.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.util.Base64;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class FileUtil {

    private static final String FILE_INVITE_POSTER = "/helloRead/InvitePoster.jpg";

    /**
     * dataUrl is a data: URL holding the image. Everything after the first comma is Base64-decoded,
     * or the whole string when there is no comma (indexOf -1 plus 1 is 0). Any earlier poster is
     * overwritten. Returns null when the write fails.
     */
    public static File saveInvitePoster(Context context, String dataUrl) {
        File file = new File(Environment.getExternalStorageDirectory(), FILE_INVITE_POSTER);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }

        // 去掉data URI前缀后解码Base64图片数据
        byte[] bitmapArray = Base64.decode(dataUrl.substring(dataUrl.indexOf(",") + 1), Base64.DEFAULT);

        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(bitmapArray);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        // Asks the media scanner to index the new file so it shows up in galleries.
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        return file;
    }
}
