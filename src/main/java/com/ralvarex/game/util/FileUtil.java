/*
 * Saves images to shared external storage and sends the media scanner a broadcast so they show in
 * the gallery. The Bitmap overload writes a new timestamped JPEG into a folder under the external
 * storage root and also registers it with MediaStore. The path overload decodes an existing file
 * and re-encodes it in place as JPEG.
 */
package com.ralvarex.game.util;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FileUtil {
        //保存图片到图库
    public static String saveImageToGallery(Activity context, Bitmap bmp)
    {
    // 首先保存图片
        File appDir = new File(Environment.getExternalStorageDirectory(), "saiyou");
        // mkdir's result is not checked; if the folder cannot be made, opening the file throws
        // FileNotFoundException, which is printed, and the method still goes on.
        if (!appDir.exists()) {
            appDir.mkdir();
        }
        // Milliseconds since the epoch, e.g. 1234567890123.jpg, so two calls in the same
        // millisecond write to the same file.
        String fileName = System.currentTimeMillis() + ".jpg";
        File file = new File(appDir, fileName);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            // Quality 100 is the highest JPEG setting, and JPEG keeps no alpha channel.
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // 其次把文件插入到系统图库
        try {
            // Adds a MediaStore entry built from the saved file, with fileName as title and no
            // description.
            MediaStore.Images.Media.insertImage(context.getContentResolver(),file.getAbsolutePath(), fileName, null);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // 最后通知图库更新
        context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getPath()))));


        // Returns only the bare name, not the path, and returns it even when the write or insert
        // above failed.
        return fileName;

}

    public static String saveImageToGallery(Activity context, String path)
    {
        long currentTime = System.currentTimeMillis();
        // The pattern puts a space and colons into the name, giving a result of the form
        // yyyy-MM-dd HH:mm:ss.png.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String date = formatter.format(new Date(currentTime));
        String fileName = date + ".png";


        File file = new File(path);
        FileOutputStream fileOutputStream = null;
        //保存图片后发送广播通知更新数据库
        try {
            // 先读取原图，再打开输出流，避免源文件被截断
            InputStream is = new FileInputStream(path);
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            // A file that is not an image is left as it is.
            if (bitmap == null) {
                return "";
            }
            // Opening the stream empties the file at path, and it is then overwritten with JPEG
            // data whatever its extension is.
            fileOutputStream = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fileOutputStream);
            fileOutputStream.flush();

            // 最后通知图库更新
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getPath()))));
            // The file written stays at path; the returned value is only the timestamp name built
            // above.
            return fileName;

        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            // Only the output stream is closed here, and only if it was opened; the input stream
            // was closed inside the try.
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
