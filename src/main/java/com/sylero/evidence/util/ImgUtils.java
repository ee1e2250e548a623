/*
 * Moves captured images and copies videos into evidence folders under the app's files path, and
 * writes bitmaps as JPEG thumbnails, sending a media-scanner broadcast for each thumbnail written.
 * Results are passed back through the static filepath and fileimagepath fields rather than return
 * values, so a caller must read them right after the call, before another call overwrites them.
 * Evidence file names come from the capture time formatted as yyyyMMddHHmmss, so two captures of
 * one type within the same second map to the same name.
 */
package com.sylero.evidence.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;

import com.code19.library.FileUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class ImgUtils {
    private String TAG = "ImgUtils";
    public static String filepath;
    public static String fileimagepath;
    private static String threadType;

    /**
     * Moves the file at oldFilePath into a per-type folder and stores its new path in the static
     * filepath. Returns false, keeping the source, when the copy fails; callers learn the new
     * location only from that field.
     */
    public static boolean saveImageToGallery(String type, Context context, String oldFilePath, long tempTime) {
        File file = null;
        String internalPath = null;
        // Only the three listed types set a folder; any other type leaves internalPath null, and
        // the File constructor below then throws NullPointerException.
        switch (type) {
            case "webEvidence":
                internalPath = context.getFilesDir() + "WebEvidenceData";
                break;
            case "photoEvidence":
                internalPath = context.getFilesDir() + "PhotoEvidenceData";
                break;
            case "newPhotoEvidence":
                internalPath = context.getFilesDir() + "Document";
                break;
        }

        file = new File(internalPath);
        if (!file.exists()) {
            // mkdir creates only the last path segment, and its result is not checked.
            file.mkdir();
        }
        Date tempDate = new Date(tempTime);
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String imageName = null;
        switch (type) {
            case "webEvidence":
                imageName = "web_" + sDateFormat.format(tempDate) + ".jpg";
                break;
            case "photoEvidence":
                imageName = "photo_" + sDateFormat.format(tempDate) + ".jpg";
                break;
            case "newPhotoEvidence":
                // Every newPhotoEvidence call targets this one fixed name, so each such capture
                // writes to the same file as the one before.
                imageName = "photo_temp.jpg";
                break;
        }
        // Set before the copy, so after a failed copy filepath still names the destination that
        // was not written.
        filepath = internalPath + "/" + imageName;
        // Move the source file into the app's evidence directory
        File copyFile = new File(file, imageName);
        File fromFile = new File(oldFilePath);
        try {
            // Only IllegalStateException counts as failure here; the source is deleted only after
            // the copy returns normally.
            FileUtils.copyFileFast(fromFile, copyFile);
        } catch (IllegalStateException e) {
            e.printStackTrace();
            return false;
        }
        // The delete result is not checked, so the method returns true even if the source file
        // stays behind.
        fromFile.delete();
        return true;
    }

    public static boolean saveVideoToGallery(Context context, String videoPath, Bitmap bitmap, long tempTime) {
        String path = context.getFilesDir() + "VideoEvidenceData";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdir();
        }
        Date tempDate = new Date(tempTime);
        SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String videoName = "video_" + sDateFormat.format(tempDate) + ".mp4";
        // The video and its thumbnail share one timestamp, so their names pair up as
        // video_<stamp>.mp4 and videoImage_<stamp>.jpg.
        filepath = path + "/" + videoName;
        String imageName = "videoImage_" + sDateFormat.format(tempDate) + ".jpg";
        fileimagepath = path + "/" + imageName;
        FileUtilStream.copyFile(videoPath, filepath);
        File file2 = new File(dir, imageName);
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file2);
            // Quality 100 is the highest JPEG setting.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // 保存图片后发送广播通知更新数据库
            Uri uri = Uri.fromFile(file2);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Reached whenever no exception escapes; a thumbnail IOException is only logged.
        return true;
    }

    public static String getPathImg(Context context, Bitmap bitmap) {
        // Unlike the other methods this writes to shared external storage under one fixed file
        // name, so each call writes to the same thumbnail file.
        String path = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "tempEvidence";
        File dir = new File(path);
        if (!dir.exists()) {
            dir.mkdir();
        }
        fileimagepath = path + "/" + "videoImage.jpg";
        File file2 = new File(dir, "videoImage.jpg");
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file2);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            // 保存图片后发送广播通知更新数据库
            Uri uri = Uri.fromFile(file2);
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // The path is returned even when writing failed, since both exceptions are only logged.
        return fileimagepath;
    }
}
