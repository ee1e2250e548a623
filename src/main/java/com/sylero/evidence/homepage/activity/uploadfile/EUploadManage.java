/*
 * Keeps one process-wide list of upload models and sends each model's file to its URL as a series
 * of fixed-size multipart chunks. uploadFile works out the chunk count, opens the file and starts
 * uploadItem. A response with a positive code advances the model's count and starts the next chunk
 * from the same stream and buffer, so chunks go out one at a time, in order. After the last chunk
 * the matching evidence row is marked uploaded and the stream is closed. The list is cleared only
 * when every model in it has finished.
 */
package com.sylero.evidence.homepage.activity.uploadfile;

import android.util.Log;

import com.alibaba.fastjson.JSONObject;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.database.EDatabaseHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class EUploadManage {

    /**
     * The one HTTP client used for all chunks; the constructor builds it with 5-second connect,
     * read and write timeouts.
     */
    private static OkHttpClient client;
    private static EUploadManage eUploadManage;
    private int currentIndex = 0;
    /**
     * Holds the last update statement built by uploadStateSave.
     */
    private String sql;
    /**
     * 上传的文件数组
     */
    public static List<EUploadModel> arrModel;

    private EUploadManage() {
        arrModel = new ArrayList<>();
        //客户端
        client = new OkHttpClient.Builder()
                .connectTimeout(5000, TimeUnit.MILLISECONDS)
                .readTimeout(5000, TimeUnit.MILLISECONDS)
                .writeTimeout(5000, TimeUnit.MILLISECONDS)
                .build();
    }

    /**
     * The instance is created lazily under the class lock and checked again inside the lock, so
     * two first callers still create only one manager.
     */
    public static EUploadManage getInstance() {
        if (eUploadManage == null) {
            synchronized (EUploadManage.class) {
                if (eUploadManage == null) {
                    client = new OkHttpClient();
                    eUploadManage = new EUploadManage();
                    return eUploadManage;
                }
            }
        }
        return eUploadManage;
    }


    /**
     * 上传文件
     */
    public void uploadFile(EUploadModel model) {
        // The model is listed before the file is opened. If the path cannot be read or the block
        // size is zero, it is taken off the list again, so the caller finds nothing queued.
        try {
            /**
             * 添加数组
             */
            arrModel.add(model);
            String path = model.getPath();
            File file = new File(path);
            FileInputStream inputStream = new FileInputStream(file);
            int blockSize = model.getBlockSize();
            model.setTotalSize(file.length());

            // Rounds up so a short last chunk is counted. For example, 2500 bytes in 1000-byte
            // blocks gives 2, and the 500 left over makes 3.
            int totalCount = (int) (file.length() / blockSize);
            if (file.length() % blockSize != 0) totalCount = totalCount + 1;
            model.setTotalCount(totalCount);

            Log.d(Constant.ETag, "size = " + file.length() + "   total = " + totalCount);
            /**
             * 以字节数组为单位，循环上传
             */
            byte sizeBuf[] = new byte[blockSize];
            // With isFirst true the first chunk is read from the stream, and the -1 size is
            // ignored.
            uploadItem(model, file, inputStream, sizeBuf, true, -1);
        } catch (Exception e) {
            arrModel.remove(model);

        }
    }

    /**
     * 每一块文件的上传
     *
     * @param model     文件的基本模式
     * @param file      目标文件
     * @param inputStr  文件输入流
     * @param buf       每块文件的byte数组
     * @param isFirst   是否从输入流读取新的一块
     * @param sizeCount 不读取时使用的块尺寸，没有的话传-1
     */
    public void uploadItem(final EUploadModel model, final File file, final InputStream inputStr, final byte[] buf, boolean isFirst, int sizeCount) {

        try {
            // When isFirst is false, the bytes already in buf are resent, and sizeCount says how
            // many of them are valid.
            int sizeBuf = sizeCount;
            if (isFirst) {
                // read may fill less than the whole buffer, for example on the short last chunk.
                // The request body below takes only the sizeBuf bytes that were read.
                sizeBuf = inputStr.read(buf);
            }

            // The chunk index equals the number of chunks already accepted, so it starts at 0 and
            // rises by one per accepted chunk.
            int current = model.getCurrentCount();
            Log.d(Constant.ETag, "sizeBuf = " + sizeBuf + "   current = " + current);

            MultipartBody.Builder builder = new MultipartBody.Builder().setType(MultipartBody.FORM);
            final RequestBody requestBody = RequestBody.create(MediaType.parse("application/octet-stream"), buf, 0, sizeBuf);
            String fileName = file.getName();
            String ecCode = model.getEcCode();
            String applyId = model.getApplyId();
            // The part's file name is built from the evidence code and apply id, not from the
            // file's real name.
            builder.addFormDataPart("file", "file" + ecCode + applyId, requestBody);

            /**
             * 添加其他参数
             */
            String fileSuf = fileName.substring(fileName.lastIndexOf(".") + 1);
            // The suffix is the text after the last dot, so "a.b.mp4" gives "mp4". A name without
            // a dot is sent whole.
            HashMap<String, Object> map = new HashMap<>();
            map.put("suffix", fileSuf);//后缀
            map.put("chunk", current);//当前块(从0开始)
            map.put("total", model.getTotalCount());//总块数
            map.put("ecCode", ecCode);//证据代码
            map.put("applyId", applyId);//提交id

            // Fields are added in HashMap iteration order, not in the order they were put in.
            Set<Map.Entry<String, Object>> entrys = map.entrySet();
            for (Map.Entry<String, Object> entry : entrys) {
                builder.addFormDataPart(String.valueOf(entry.getKey()), String.valueOf(entry.getValue()));
            }
            /**
             * 构建请求
             */
            Request request = new Request.Builder()
                    .url(model.getUrlStr())
                    .post(builder.build())
                    .build();


            // Kept so a retry can resend the same byte count without reading the stream again.
            final int lenTemp = sizeBuf;
            client.newCall(request).enqueue(new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    Log.d(Constant.ETag, "onFailure current = " + model.getCurrentCount());
                    // A transport failure resends the same buffer once, without rereading the
                    // stream; a second failure ends the chain, as a refused chunk does.
                    if (isFirst) uploadItem(model, file, inputStr, buf, false, lenTemp);
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {

                    // The body is read in full as text before it is parsed, so a body that is not
                    // JSON fails inside the try below.
                    String body = response.body().string();
                    Log.d(Constant.ETag, "onResponse current = " + model.getCurrentCount());
                    try {
                        JSONObject jsonObj = JSONObject.parseObject(body);
                        int code = jsonObj.getIntValue("code");
                        // Only a positive code counts as accepted. setCurrentCount also posts the
                        // new progress to the main thread.
                        if (code > 0) {
                            model.setCurrentCount(model.getCurrentCount() + 1);
                            if (model.getCurrentCount() < model.getTotalCount()) {
                                // isFirst is true here, so the next chunk is read from the stream,
                                // and lenTemp is ignored.
                                uploadItem(model, file, inputStr, buf, true, lenTemp);
                            } else {
                                // The database is marked before the stream is closed, so a close
                                // error cannot stop the mark from being written.
                                uploadStateSave(model);
                                inputStr.close();
                                Log.d(Constant.ETag, "文件上传完成");
                            }
                        } else {
                            // A refused chunk is not retried and the count is not advanced. The
                            // model therefore stays below its total, and the list is not cleared
                            // while it remains.
                            String messsage = jsonObj.getString("message");
                            Log.e(Constant.ETag, messsage);
                            inputStr.close();
                        }

                    } catch (Exception e) {
                        Log.e(Constant.ETag, "222------" + e.toString());
                    }
                }
            });
        } catch (Exception e) {
            Log.e(Constant.ETag, "11111" + e.toString());
        }

    }


    /**
     * 更新数据库，上传状态为1
     *
     * @param model
     */
    private void uploadStateSave(EUploadModel model) {
        String nameStr = model.getEcCode();
        // The type from Constant picks the table. Each handled value maps to the table named in
        // its case, and values without a case, such as 5 or 6, leave the database unchanged.
        int evidenceType = Constant.getEvidenceType(nameStr);
        // 转义单引号，避免拼接进SQL时被注入
        String safeName = nameStr == null ? null : nameStr.replace("'", "''");
        switch (evidenceType) {
            case 7:
                sql = String.format("update Evidence_CallRec set isuploaded = 1 where evidenceid = '%s' ", safeName);
                EDatabaseHelper.getInstance().updateData(sql);
                break;
            case 4:
                sql = String.format("update Evidence_ScreenRec set isuploaded = 1 where evidenceid = '%s' ", safeName);
                EDatabaseHelper.getInstance().updateData(sql);
                break;
            case 3:
                sql = String.format("update Evidence_Audio set isuploaded = 1 where evidenceid = '%s' ", safeName);
                EDatabaseHelper.getInstance().updateData(sql);
                break;
            case 2:
                sql = String.format("update Evidence_Video set isuploaded = 1 where evidenceid = '%s' ", safeName);
                EDatabaseHelper.getInstance().updateData(sql);
                break;
            case 1:
                sql = String.format("update Evidence_Photo set isuploaded = 1 where evidenceid = '%s' ", safeName);
                EDatabaseHelper.getInstance().updateData(sql);
                break;
            case 0:
                sql = String.format("update Evidence_Web set isuploaded = 1 where evidenceid = '%s' ", safeName);
                EDatabaseHelper.getInstance().updateData(sql);
                break;
        }
    }

    /**
     * 上传完成
     */
    private void finishUpload() {

        // Any model with fewer finished chunks than its total keeps the list. An empty list skips
        // the loop and clearing it changes nothing.
        for (EUploadModel item : arrModel) {
            if (item.getCurrentCount() < item.getTotalCount()) {
                return;
            }
        }
        Log.d(Constant.ETag, "清空数组");
        arrModel.clear();
    }

    /**
     * 销毁的时候，检查当前数组
     */
    public void checkTotalUploadclear() {
        // The list screen calls this in its onDestroy. The list is emptied only if no model still
        // has chunks left, so one unfinished or refused upload keeps every entry.
        for (EUploadModel item : arrModel) {
            if (item.getCurrentCount() < item.getTotalCount()) {
                return;
            }
        }
        Log.d(Constant.ETag, "清空数组");
        arrModel.clear();
    }
}
