/*
 * Holds one file upload's settings, namely path, codes, URL and block size, together with its
 * progress: byte size and chunk counts. setCurrentCount recomputes the progress fraction and the
 * size text. It then posts to the main thread a call to whatever callback is set when the post
 * runs. getPercent and getKbStr derive their values from the counts each time, and getKbStr
 * depends on getPercent having run first.
 */
package com.sylero.evidence.homepage.activity.uploadfile;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.sylero.evidence.base.Constant;
import com.sylero.evidence.util.FileSizeUtil;

import java.text.DecimalFormat;
import java.util.HashMap;

public class EUploadModel {
    private String path;
    private String ecCode;
    private String applyId;
    private int type;
    private int blockSize;
    private String urlStr;
    private long totalSize;
    private int totalCount;
    private int currentCount;
    private float percent;
    private String kbStr;
    private UploadCallBack callBack;

    private HashMap<String, Object> mapInfo = new HashMap<>();
    private DecimalFormat decimalFormat = new DecimalFormat(".00");
    /**
     * Bound to the main looper, so callbacks run on the UI thread even though setCurrentCount is
     * called from HTTP response threads.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    public void setCallBack(UploadCallBack callBack) {
        this.callBack = callBack;
    }

    public UploadCallBack getCallBack() {
        return callBack;
    }

    public float getPercent() {
        // Recomputed and stored on each call; for example, 3 of 4 gives 0.75. With a total of 0
        // the float division 0/0 gives NaN.
        percent = (float) currentCount / totalCount;
        return percent;
    }

    /**
     * A value set here is overwritten by the next getPercent call.
     */
    public void setPercent(float percent) {
        this.percent = percent;
    }

    public String getKbStr() {
        // Uses the stored percent field, so call getPercent first. For example, a total size of
        // 2500 at 0.4 gives 1000 bytes, and both sizes are formatted by FileSizeUtil.
        kbStr = FileSizeUtil.FormetFileSize((int) (totalSize * percent)) + "/" + FileSizeUtil.FormetFileSize(totalSize);
        return kbStr;
    }

    public void setKbStr(String kbStr) {
        this.kbStr = kbStr;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public int getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(int totalCount) {
        this.totalCount = totalCount;
    }

    public int getCurrentCount() {
        return currentCount;
    }

    public void setCurrentCount(int currentCount) {
        this.currentCount = currentCount;
        // For example, 2 of 3 chunks gives about 0.667; the same fraction and size text are handed
        // to the callback.
        final float progress = (float) this.currentCount / totalCount;
        kbStr = FileSizeUtil.FormetFileSize((int) (totalSize * progress)) + "/" + FileSizeUtil.FormetFileSize(totalSize);
        // The callback field is read when the runnable runs, so a callback cleared before then
        // receives nothing.
        handler.post(new Runnable() {
            @Override
            public void run() {
                Log.d(Constant.ETag, "progress = " + progress + "    kbStr = " + kbStr);
                /**
                 * progress进度
                 * kb格式字符串
                 */
                if (callBack != null) callBack.uploadProgress(progress, kbStr);
            }
        });
    }

    public HashMap<String, Object> getMapInfo() {
        return mapInfo;
    }

    public void setMapInfo(HashMap<String, Object> mapInfo) {
        this.mapInfo = mapInfo;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getEcCode() {
        return ecCode;
    }

    public void setEcCode(String ecCode) {
        this.ecCode = ecCode;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getBlockSize() {
        return blockSize;
    }

    public void setBlockSize(int blockSize) {
        this.blockSize = blockSize;
    }

    public String getUrlStr() {
        return urlStr;
    }

    public void setUrlStr(String urlStr) {
        this.urlStr = urlStr;
    }

    public String getApplyId() {
        return applyId;
    }

    public void setApplyId(String applyId) {
        this.applyId = applyId;
    }

    /**
     * Called on the main thread with the done fraction from 0 to 1 and the sent-of-total size
     * text.
     */
    public interface UploadCallBack {
        /**
         * 进度回调
         *
         * @param progress
         * @param kbStr
         */
        void uploadProgress(float progress, String kbStr);
    }

}
