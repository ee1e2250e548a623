/*
 * Builds evidence the way a capture by the current user would leave it, so list and detail tests
 * have something to show. put writes the content to the type's folder and takes its MD5. It
 * registers the evidence with the fake backend to get an ecCode, then inserts the row into the
 * type's table under that ecCode. kind maps a type code to table, folder, file prefix and suffix,
 * and both put and column rely on it. column reads one field back by ecCode.
 */
package com.sylero.evidence.evidencelist;

import android.database.Cursor;

import com.sylero.evidence.Host;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.database.EDatabaseHelper;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;

/**
 * Evidence as a capture of the current user would have left it: the file in its evidence folder,
 * the backend's record (its ecCode) and the row the capture screen inserts.
 */
public class Captured {
    /**
     * No constant exists for codes 5 and 6; kind treats them, like any other unlisted code, as a
     * call recording.
     */
    public static final int WEB = 0, PHOTO = 1, VIDEO = 2, AUDIO = 3, SCREEN = 4, CALL = 7;

    /** Puts evidence of that type code and content in; returns its ecCode. */
    public static String put(Host host, int type, byte[] content, long time) {
        // kind[0] is the table, kind[1] the folder, kind[2] the file prefix, kind[3] the suffix.
        String[] kind = kind(type);
        // The folder name is appended to the files-dir path as a string with no separator; for a
        // files dir of /d/files a photo goes into /d/filesPhotoEvidenceData.
        File dir = new File(host.app.getFilesDir() + kind[1]);
        dir.mkdirs();
        // For example, a photo at time 1000000 is named photo_1000000.jpg.
        File file = new File(dir, kind[2] + "_" + time + "." + kind[3]);
        HashMap<String, Object> row = new HashMap<>();
        try {
            Files.write(file.toPath(), content);
            // The digest is read as an unsigned number and zero-padded to 32 hex digits, so a
            // digest that starts with 0x0a still prints as "0a…" and is not shortened.
            String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content)));
            // The backend record comes first because its ecCode becomes the row's evidenceId.
            String ecCode = host.server.addEvidence(Constant.getUserid(), type, md5, content.length);
            // Video and screen recordings also get a thumbnail. It holds only the two JPEG
            // start-of-image bytes, and its path goes into pathImage.
            if (type == VIDEO || type == SCREEN) {
                File image = new File(dir, kind[2] + "Image_" + time + ".jpg");
                Files.write(image.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8});
                row.put("pathImage", image.getPath());
            }
            row.put("userId", Constant.getUserid());
            row.put("organization", Constant.getOrganization());
            row.put("evidenceId", ecCode);
            row.put("latitude", 39.91);
            row.put("longitude", 116.40);
            row.put("deviceType", "robolectric");
            row.put("deviceVersion", "15");
            row.put("time", time);
            row.put("netType", 1);
            row.put("ecHash", Constant.formatEcHashStr(md5));
            row.put("path", file.getPath());
            // The cast stores the size as a Long, not an Integer.
            row.put("size", (long) content.length);
            row.put("isaddcart", 0);
            row.put("isselected", 0);
            if (type == WEB) row.put("url", host.server.url() + "/index.php/page");
            // type <= VIDEO covers web, photo and video. Together with SCREEN, these are the kinds
            // that get a frame size.
            if (type <= VIDEO || type == SCREEN) row.put("frame", "720 x 1280");
            // type >= VIDEO covers video, audio, screen and call, so each of these gets a
            // duration.
            if (type >= VIDEO) row.put("duration", 12);
            if (type == CALL) {
                row.put("phoneNo", "13900000000");
                row.put("callType", 1);
                // startTime is in seconds while time is in milliseconds: 1_000_000 becomes 1000.
                row.put("startTime", time / 1000);
            }
            EDatabaseHelper.getInstance().insertData(kind[0], row);
            return ecCode;
        } catch (IOException | NoSuchAlgorithmException e) {
            // A failed write or a missing MD5 turns into an AssertionError, so the test calling
            // put fails.
            throw new AssertionError(e);
        }
    }

    /** The table, folder, file name and suffix a capture of that type code uses. */
    public static String[] kind(int type) {
        // The default branch serves CALL and every other unlisted code.
        switch (type) {
            case WEB: return new String[]{"Evidence_Web", "WebEvidenceData", "web", "jpg"};
            case PHOTO: return new String[]{"Evidence_Photo", "PhotoEvidenceData", "photo", "jpg"};
            case VIDEO: return new String[]{"Evidence_Video", "VideoEvidenceData", "video", "mp4"};
            case AUDIO: return new String[]{"Evidence_Audio", "AudioEvidenceData", "audio", "mp3"};
            case SCREEN: return new String[]{"Evidence_ScreenRec", "ScreenEvidenceData", "screen", "mp4"};
            default: return new String[]{"Evidence_CallRec", "CallRecEvidenceData", "call", "mp3"};
        }
    }

    /** A column of the evidence's row as text, or null when there is no such row. */
    public static String column(int type, String ecCode, String column) {
        // The column and table names are pasted into the SQL and only the ecCode is bound;
        // try-with-resources closes the cursor.
        try (Cursor c = EDatabaseHelper.getInstance().getReadableDatabase().rawQuery(
                "select " + column + " from " + kind(type)[0] + " where evidenceid = ?", new String[]{ecCode})) {
            // Only the first matching row is read. A number comes back as text, so isselected 1
            // reads as "1".
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
