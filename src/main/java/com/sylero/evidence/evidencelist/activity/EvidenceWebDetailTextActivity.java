/*
 * Shows the details of one stored evidence record passed in through the launching intent, and lets
 * the user edit its note, pick a tag, add it to or remove it from the pending-notarization list,
 * share a copy of its file, preview it, apply for notarization or delete it. onCreate binds the
 * views, then initData fills them from the EvidenceBean and derives tableName, which every later
 * database write, share and preview branch relies on. Local edits are written as SQL strings whose
 * values go through sqlLiteral, and each successful edit sets the same result code for the caller.
 * The apply and delete actions call the server through EOkHttpHelper, and any local change waits
 * for the success callback.
 */
package com.sylero.evidence.evidencelist.activity;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONObject;
import com.sylero.evidence.R;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.base.EBaseActivity;
import com.sylero.evidence.base.MainActivity;
import com.sylero.evidence.database.EDatabaseHelper;
import com.sylero.evidence.homepage.activity.EWebNativeActivity;
import com.sylero.evidence.homepage.activity.mycert.EMyCertPreviewActivity;
import com.sylero.evidence.homepage.model.EvidenceBean;
import com.sylero.evidence.util.BaiduMapLocateUtil;
import com.sylero.evidence.util.FileSizeUtil;
import com.sylero.evidence.util.FileUtilStream;
import com.sylero.evidence.util.OtherUtils;
import com.sylero.evidence.util.PicassoUtils;
import com.sylero.evidence.util.https.EOkHttpHelper;
import com.sylero.evidence.view.SimpleToolbar;

import gdut.bsx.share2.FileUtil;
import gdut.bsx.share2.Share2;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Most detail rows are a TextView paired with a *_visible layout; initData fills the text and
 * shows or hides the layout according to the record's type.
 */
public class EvidenceWebDetailTextActivity extends EBaseActivity {
    @BindView(R.id.simple_toolbar)
    SimpleToolbar simpleToolbar;
    @BindView(R.id.url)
    TextView url;
    @BindView(R.id.url_visible)
    LinearLayout urlVisible;
    @BindView(R.id.screenshot)
    ImageView screenshot;
    @BindView(R.id.play_icon)
    ImageView playIcon;
    @BindView(R.id.time)
    TextView time;
    @BindView(R.id.filetype)
    TextView filetype;
    @BindView(R.id.time_visible)
    LinearLayout timeVisible;
    @BindView(R.id.location)
    TextView location;
    @BindView(R.id.location_visible)
    LinearLayout locationVisible;
    @BindView(R.id.device)
    TextView device;
    @BindView(R.id.device_visible)
    LinearLayout deviceVisible;
    @BindView(R.id.netType)
    TextView netType;
    @BindView(R.id.netTypevisible)
    LinearLayout netTypevisible;
    @BindView(R.id.mark)
    EditText mark;
    @BindView(R.id.tag)
    TextView tag;
    @BindView(R.id.ec)
    TextView ec;
    @BindView(R.id.ec_visible)
    LinearLayout ecVisible;
    @BindView(R.id.organization)
    TextView organization;
    @BindView(R.id.organization_visible)
    LinearLayout organizationVisible;
    @BindView(R.id.sharefile)
    ImageView sharefile;
    @BindView(R.id.sharefile_Ll)
    LinearLayout sharefileLl;
    @BindView(R.id.notarizedlist_point)
    TextView notarizedlistPoint;
    @BindView(R.id.notarizedlist)
    ImageView notarizedlist;
    @BindView(R.id.notarizedlist_ll)
    RelativeLayout notarizedlistLl;
    @BindView(R.id.addtonotarizedlist)
    TextView addtonotarizedlist;
    @BindView(R.id.applyfornotarized)
    TextView applyfornotarized;
    @BindView(R.id.evidenceId)
    TextView evidenceId;
    @BindView(R.id.evidenceId_visible)
    LinearLayout evidenceIdVisible;
    @BindView(R.id.frame)
    TextView frame;
    @BindView(R.id.frame_visible)
    LinearLayout frameVisible;
    @BindView(R.id.size)
    TextView size;
    @BindView(R.id.size_visible)
    LinearLayout sizeVisible;
    @BindView(R.id.duration)
    TextView duration;
    @BindView(R.id.duration_visible)
    LinearLayout durationVisible;
    @BindView(R.id.phoneNo)
    TextView phoneNo;
    @BindView(R.id.phoneNo_visible)
    LinearLayout phoneNoVisible;
    @BindView(R.id.startTime)
    TextView startTime;
    @BindView(R.id.startTime_visible)
    LinearLayout startTimeVisible;
    @BindView(R.id.callType)
    TextView callType;
    @BindView(R.id.callType_visible)
    LinearLayout callTypeVisible;
    /**
     * Badge count for the pending-notarization list, read from Constant.getNotarySize in initData
     * and again after each toggle.
     */
    private int notarySize;
    /**
     * Path of the evidence file itself: its size is shown, it is previewed for web and photo
     * records, copied when sharing and passed to both preview screens.
     */
    private String evidencePath;
    /**
     * Thumbnail image path, used as the preview for video and screen recordings and passed to the
     * media preview.
     */
    private String evidencePathImg;
    /**
     * Fixed temp destination for shared image copies; onActivityResult deletes the file at this
     * path when the share flow returns.
     */
    private String newPath;
    private EvidenceBean evidenceBean;
    private String tableName;
    /**
     * Filled by shareDetail from the matching case and read right after to build the share; they
     * keep their last values between shares.
     */
    private Uri sharedUri;
    private String sharedType;
    private String sharedTitle;
    private String sharedPath;
    /**
     * Fixed temp destinations for shared video and audio copies; each share of that kind
     * overwrites the same file.
     */
    private String shardPath;
    private String shardAudioPath;
    /**
     * Request code given to the share chooser so onActivityResult can recognise its return.
     */
    private int SHARE_FINISHED = 1;
    /**
     * Tag names shown in the chooser dialog; cleared and rebuilt on every selectTag call.
     */
    private List<String> tagList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evidence_web_detail);
        // Binding must come before initView and initData, which read the bound fields; before bind
        // they are still null.
        ButterKnife.bind(this);
        initView();
        initData();
        initListener();
    }

    protected void initView() {
        simpleToolbar.setMainTitleVisibility(View.VISIBLE);
        simpleToolbar.setMainTitle("证据详情");
        simpleToolbar.setRightTitleVisibility(View.VISIBLE);
        simpleToolbar.setRightTitleDrawable(R.drawable.detail_delete);
        simpleToolbar.setmCheckboxVisibility(View.GONE);
        simpleToolbar.setLeftTitleClickListener(null);
        // The right toolbar item shows the delete icon and opens the delete confirmation below.
        simpleToolbar.setRightTitleClickListener(onDeleteListener);
    }

    protected void initData() {
        // All three temp copies go to the tempEvidence folder on external storage, with one fixed
        // file name per kind of media.
        newPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "tempEvidence/photo.jpg";
        shardPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "tempEvidence/video.mp4";
        shardAudioPath = Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "tempEvidence/audio.mp3";
        evidenceBean = (EvidenceBean) getIntent().getSerializableExtra(Constant.EVIDENCE_DETAIL_BEAN);
        // Without a bean every view keeps its layout defaults and tableName stays null.
        if (evidenceBean != null) {
            if(!TextUtils.isEmpty(evidenceBean.getUrl())){
                urlVisible.setVisibility(View.VISIBLE);
                url.setText(evidenceBean.getUrl());
            }else{
                urlVisible.setVisibility(View.GONE);
            }

            evidencePath = evidenceBean.getPath();
            evidencePathImg = evidenceBean.getPathImage();
            evidenceId.setText(evidenceBean.getEvidenceId());
            //文件大小
            size.setText(FileSizeUtil.getAutoFileOrFilesSize(evidencePath));
            //时长
            if(evidenceBean.getDuration()!=0){
                // A zero duration hides the row; the type switch below can override this, hiding
                // it for web and photo records and forcing it visible for call recordings.
                durationVisible.setVisibility(View.VISIBLE);
                duration.setText(OtherUtils.getduration(evidenceBean.getDuration()));
            }else{
                durationVisible.setVisibility(View.GONE);
            }
            //分辨率
            frame.setText(evidenceBean.getFrame());
            // One formatter serves both the capture time and, for call recordings, the call start
            // time.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // getTime is used directly as milliseconds, while the call start time below is
            // multiplied by 1000, so it is held in seconds; a start time of 90 becomes 90000 ms.
            Date d1 = new Date(evidenceBean.getTime());
            time.setText(format.format(d1));
            double latitude = evidenceBean.getLatitude();
            double longitude = evidenceBean.getLongitude();
            String locationStr;
            // The location shows 无 only when both coordinates are exactly zero; a point such as
            // latitude 0, longitude 113 is still formatted.
            if (latitude == 0 && longitude == 0) {
                locationStr = "无";
            } else {
                locationStr = BaiduMapLocateUtil.DMSstring(latitude, longitude);
            }
            location.setText(locationStr);
            device.setText(evidenceBean.getDeviceType() + " " + evidenceBean.getDeviceVersion());
            netType.setText(OtherUtils.netStatus(evidenceBean.getNetType()));
            // Shows a masked slice of the hash: the characters at index 4 through 15, twelve in
            // all, between a **** prefix and a ... suffix.
            ec.setText("****" + (evidenceBean.getEcHash()).substring(4, 16) + "...");
            organization.setText(Constant.getOrganizationName(evidenceBean.getOrganization()));
            mark.setText(evidenceBean.getMark());
            tag.setText(evidenceBean.getTag());

            // The table name derived from the evidence id picks the type branch below and is the
            // table every later update, delete and share step targets; a name matching no case
            // leaves the preview image and type label at their layout defaults.
            tableName = Constant.getEvidenceTable(evidenceBean.getEvidenceId());
            // The resolution row is shown by default and hidden only for audio and call
            // recordings.
            frameVisible.setVisibility(View.VISIBLE);
            switch (tableName) {
                case "Evidence_Web":
                    durationVisible.setVisibility(View.GONE);
                    filetype.setText("截图");
                    // Web and photo records preview the evidence file itself, video and screen
                    // recordings their thumbnail, and audio types a fixed drawable, all within 300
                    // by 400 bounds.
                    PicassoUtils.getInstance().initImgInside(Uri.fromFile(new File(evidencePath)), screenshot, 300, 400);
                    playIcon.setVisibility(View.GONE);
                    break;
                case "Evidence_Photo":
                    durationVisible.setVisibility(View.GONE);
                    filetype.setText("照片");
                    PicassoUtils.getInstance().initImgInside(Uri.fromFile(new File(evidencePath)), screenshot, 300, 400);
                    playIcon.setVisibility(View.GONE);
                    break;
                case "Evidence_Video":
                    filetype.setText("录像");
                    PicassoUtils.getInstance().initImgInside(Uri.fromFile(new File(evidencePathImg)), screenshot, 300, 400);
                    playIcon.setVisibility(View.VISIBLE);
                    break;
                case "Evidence_Audio":
                    frameVisible.setVisibility(View.GONE);
                    filetype.setText("录音");
                    PicassoUtils.getInstance().initImageViewFromRes(R.drawable.yinb, screenshot, 300, 400);
                    playIcon.setVisibility(View.VISIBLE);
                    break;
                case "Evidence_ScreenRec":
                    filetype.setText("录屏");
                    PicassoUtils.getInstance().initImgInside(Uri.fromFile(new File(evidencePathImg)), screenshot, 300, 400);
                    playIcon.setVisibility(View.VISIBLE);
                    break;
                case "Evidence_CallRec":
                    // Call recordings also show phone number, direction and start time; a callType
                    // of 1 gets the incoming label and any other value the outgoing label.
                    phoneNoVisible.setVisibility(View.VISIBLE);
                    durationVisible.setVisibility(View.VISIBLE);
                    frameVisible.setVisibility(View.GONE);
                    callTypeVisible.setVisibility(View.VISIBLE);
                    startTimeVisible.setVisibility(View.VISIBLE);
                    if(TextUtils.isEmpty(evidenceBean.getPhoneNo())){
                        phoneNo.setText("无");
                    }else{
                        phoneNo.setText(evidenceBean.getPhoneNo());
                    }
                    callType.setText(evidenceBean.getCallType()==1?"呼入":"呼出");
                    Date d2 = new Date(evidenceBean.getStartTime() * 1000L);
                    startTime.setText(format.format(d2));
                    filetype.setText("录音");
                    PicassoUtils.getInstance().initImageViewFromRes(R.drawable.yinb, screenshot, 300, 400);
                    playIcon.setVisibility(View.VISIBLE);
                    break;
            }

            // 设置待公列表
            notarySize = Constant.getNotarySize();
            // At zero the badge is hidden instead of showing 0.
            if (notarySize != 0) {
                notarizedlistPoint.setVisibility(View.VISIBLE);
                notarizedlistPoint.setText(notarySize + "");
            } else {
                notarizedlistPoint.setVisibility(View.GONE);
            }

            // isSelected 1 means the record is already on the pending list, so the button offers
            // removal.
            if (evidenceBean.getIsSelected() == 1) {
                addtonotarizedlist.setText("移出待公证");
            } else {
                addtonotarizedlist.setText("加入待公证");
            }
        }
    }

    protected void initListener() {
        mark.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Commits on the IME Done action or on a key event whose key code is 0; returning
                // true consumes the action, and anything else falls through to default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE || (event != null && event.getKeyCode() == 0)) {
                    // 单引号转义，避免破坏 SQL 语句
                    String markStr = sqlLiteral(mark.getText().toString());
                    // Both the note and the id are quoted by sqlLiteral, so single quotes inside
                    // them do not end the literal; the table name is inserted as is from
                    // tableName.
                    String command = String.format("update %s set mark =  %s  where evidenceid = %s ", tableName, markStr, sqlLiteral(evidenceBean.getEvidenceId()));
                    EDatabaseHelper.getInstance().updateData(command);
                    // Sets the result code so the caller receives it once this screen closes.
                    setResult(Constant.EVIDENCE_DETAIL_RESULT);
                    return true;
                }
                return false;
            }
        });
    }

    // @formatter:off
    @OnClick({R.id.addtonotarizedlist, R.id.notarizedlist_ll, R.id.sharefile_Ll, R.id.applyfornotarized, R.id.screenshot, R.id.tag})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.addtonotarizedlist:
                // Toggles between 0 and 1, writing the database row first and then the in-memory
                // bean, so the next click reads the new state.
                if (evidenceBean.getIsSelected() == 0) {
                    addtonotarizedlist.setText("移出待公证");
                    setIsSelected(1);
                    evidenceBean.setIsSelected(1);
                } else {
                    addtonotarizedlist.setText("加入待公证");
                    setIsSelected(0);
                    evidenceBean.setIsSelected(0);
                }
                Toast.makeText(this, "操作成功", Toast.LENGTH_SHORT).show();
                // The count is fetched again after the write rather than adjusted locally.
                notarySize = Constant.getNotarySize();//更新待公证列表
                if (notarySize != 0) {
                    notarizedlistPoint.setVisibility(View.VISIBLE);
                    notarizedlistPoint.setText("" + notarySize);
                } else {
                    notarizedlistPoint.setVisibility(View.GONE);
                }
                //结果码 返回列表
                setResult(Constant.EVIDENCE_DETAIL_RESULT);
                break;
            case R.id.sharefile_Ll:
                shareDetail();
                break;
            case R.id.notarizedlist_ll:
                // Opens the main screen with the extra id set to 2.
                startActivity(new Intent(this, MainActivity.class).putExtra("id", 2));
                break;
            case R.id.applyfornotarized:
                HashMap<String, Object> pa = new HashMap<>();
                // The id sent to the server is read from the evidenceId view, which initData
                // filled from the bean.
                pa.put("ecCode", evidenceId.getText().toString());
                EOkHttpHelper.getInstance().tsPost(Constant.httpHead()+"/certApply", pa, new EOkHttpHelper.OkCallback() {
                    @Override
                    public void onSuccees(JSONObject response) {
                        // url is read before branching and kept final so the dialog callback can
                        // use it.
                        final String url = response.getString("url");
                        // Branches on the response type: a negative value shows the server message
                        // with a button that opens url in the web screen; 1 opens the web screen
                        // directly; 2 opens the certificate preview. Any other value does nothing,
                        // including a missing type, which fastjson's getIntValue reads as 0.
                        if(response.containsKey("type")&&response.getIntValue("type")<0){
                            final String msg = response.getString("msg");

                            MaterialDialog materialDialog = new MaterialDialog.Builder(EvidenceWebDetailTextActivity.this)
                                    .content(msg)
                                    .positiveText("前往")
                                    .negativeText("取消")
                                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                                        @Override
                                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                            Intent intent = new Intent(EvidenceWebDetailTextActivity.this, EWebNativeActivity.class);
                                            intent.putExtra("url", url);
                                            startActivity(intent);
                                        }
                                    })
                                    .build();
                            materialDialog.show();
                        }else if(response.getIntValue("type")==1){
                            Intent intent = new Intent(EvidenceWebDetailTextActivity.this, EWebNativeActivity.class);
                            intent.putExtra("url", url);
                            startActivity(intent);
                        }else if(response.getIntValue("type")==2){
                            Intent intent = new Intent(EvidenceWebDetailTextActivity.this, EMyCertPreviewActivity.class);
                            intent.putExtra("url", url);
                            startActivity(intent);
                        }
                    }
                });
                break;
            case R.id.screenshot:
                // Below API 21 the preview screens are not opened; a toast is shown and the click
                // ends here.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    Toast.makeText(this, "21+ only, keep out", Toast.LENGTH_SHORT).show();
                    return;
                }
                // Still images go to the image preview with the resolution text; every other type,
                // audio and call recordings included, goes to the media preview with the thumbnail
                // path.
                if ("Evidence_Web".equals(tableName) || "Evidence_Photo".equals(tableName)) {
                    //预览图片
                    Intent intent = new Intent(EvidenceWebDetailTextActivity.this, ActivityTransitionToActivity.class);
                    intent.putExtra("DETAIL_TYPE", tableName);
                    intent.putExtra("DETAIL_PATH", evidencePath);
                    intent.putExtra("DETAIL_FRAME", frame.getText().toString().trim());
                    startActivity(intent);
                } else {
                    //预览视频
                    Intent intent = new Intent(EvidenceWebDetailTextActivity.this, ActivityTransitionToMedia.class);
                    intent.putExtra("DETAIL_TYPE", tableName);
                    intent.putExtra("DETAIL_PATH", evidencePath);
                    intent.putExtra("DETAIL_THUMB_IMG", evidencePathImg);
                    startActivity(intent);
                }
                break;
            case R.id.tag:
                selectTag();
                break;
        }
    }
    // @formatter:on

    private void selectTag() {
        // Cleared first because the list is a field reused across calls.
        tagList.clear();
        // Selects the current user's tags; the numeric user id is formatted with %d inside quotes.
        String command = String.format("select * from %s where userId = '%d'", "Evidence_Tag", Constant.getUserid());//查找当前用户的标签
        final List<HashMap<String, Object>> tagBeanList = EDatabaseHelper.getInstance().selectData(command);
        for (int i = 0; i < tagBeanList.size(); i++) {
            tagList.add((String) tagBeanList.get(i).get("name"));
        }
        // When the user has no tags, a toast is shown instead of an empty dialog.
        if (tagBeanList == null || tagBeanList.size() == 0 || tagList == null || tagList.size() == 0) {
            //还没有标签，弹窗提示
            Toast.makeText(this, "您当前还没有标签", Toast.LENGTH_SHORT).show();
        } else {
            new MaterialDialog.Builder(this)
                    .title("选择标签")
                    .items(tagList)
                    .itemsDisabledIndices()
                    .itemsCallbackSingleChoice(-1, new MaterialDialog.ListCallbackSingleChoice() {
                        @Override
                        public boolean onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                            if (which == -1) {
                                return true;
                            }
                            String clickTag = (String) tagBeanList.get(which).get("name");
                            // The database write comes before the label update and the result
                            // code.
                            setIsTag(clickTag);
                            tag.setText(clickTag);
                            setResult(Constant.EVIDENCE_DETAIL_RESULT);
                            return true;
                        }
                    })
                    .positiveText(R.string.choose)
                    .show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the share request code triggers cleanup; the file at newPath is deleted whatever
        // resultCode the share returns, and File.delete just returns false if no such file exists.
        if (requestCode == SHARE_FINISHED) {
            //删除文件
            File temp = new File(newPath);
            temp.delete();
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    /**
     * Confirms first, then asks the server to delete; the local file and database row are removed
     * only in the success callback, after which the screen closes with the result code.
     */
    private View.OnClickListener onDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            MaterialDialog material = new MaterialDialog.Builder(EvidenceWebDetailTextActivity.this)
                    .content("是否删除当前证据")
                    .positiveText("确定")
                    .negativeText("取消")
                    .onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {

                            HashMap<String, Object> pa = new HashMap<>();
                            // The single id is wrapped in a list because the request carries a
                            // list of ecCodes.
                            final String ecCode = evidenceId.getText().toString();
                            List<String> ecCodes = new ArrayList<>();
                            ecCodes.add(ecCode);
                            pa.put("ecCodes", ecCodes);
                            EOkHttpHelper.getInstance().tsPost(Constant.httpHead()+"/delEvidence", pa, new EOkHttpHelper.OkCallback() {
                                @Override
                                public void onSuccees(JSONObject response) {
                                    // 删除本地文件
                                    Constant.deleteFile(ecCode);
                                    // 删除数据库中条目
                                    deleteItemData();
                                    // setResult comes before finish so the caller receives the
                                    // code.
                                    Toast.makeText(EvidenceWebDetailTextActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
                                    setResult(Constant.EVIDENCE_DETAIL_RESULT);
                                    finish();
                                }
                            });
                        }
                    })
                    .show();
        }
    };

    //删除条目
    private void deleteItemData() {
        // Uses the same tableName and quoted id as the update methods, so it removes only this
        // record's row from its type table.
        String command = String.format("delete from %s where evidenceid = %s ", tableName, sqlLiteral(evidenceBean.getEvidenceId()));
        EDatabaseHelper.getInstance().updateData(command);
    }

    /**
     * sqlEscapeString wraps the value in single quotes and doubles any quote inside, so O'Neil
     * becomes 'O''Neil'. String.valueOf turns a null into the text null, which is then quoted.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    private void setIsTag(String istag) {
        // 单引号转义，避免破坏 SQL 语句
        String escapedTag = sqlLiteral(istag);
        // Replaces the row's single tag value with the chosen name.
        String command = String.format("update %s set tag =  %s  where evidenceid = %s ", tableName, escapedTag, sqlLiteral(evidenceBean.getEvidenceId()));
        EDatabaseHelper.getInstance().updateData(command);
    }

    //更新条目
    private void setIsSelected(int isSelected) {
        // isSelected is an int formatted with %d, so it goes in unquoted while the id is quoted.
        String command = String.format("update %s set isselected = %d where evidenceid = %s ", tableName, isSelected, sqlLiteral(evidenceBean.getEvidenceId()));
        //更新到数据库
        EDatabaseHelper.getInstance().updateData(command);
    }

    //---------------------------------分享功能相关方法--------------------------------------------------------------
    private void shareDetail() {
        // Each case copies the evidence file to a fixed temp path and shares that copy. Video and
        // screen recordings share the .mp4 path, while audio and call recordings share the .mp3
        // path. An unmatched table name leaves the previous shared fields unchanged.
        switch (tableName) {
            case "Evidence_Web":
            case "Evidence_Photo":
                FileUtilStream.copyFile(evidencePath, newPath);
                sharedPath = newPath;
                sharedType = "image/*";
                sharedUri = FileUtil.getFileUri(this, "image/*", new File(sharedPath));
                sharedTitle = "Share Image";
                break;
            case "Evidence_Video":
            case "Evidence_ScreenRec":
                FileUtilStream.copyFile(evidencePath, shardPath);
                sharedPath = shardPath;
                sharedType = "*/*";
                sharedUri = FileUtil.getFileUri(this, "*/*", new File(sharedPath));
                sharedTitle = "Share File";
                break;
            case "Evidence_Audio":
            case "Evidence_CallRec":
                FileUtilStream.copyFile(evidencePath, shardAudioPath);
                sharedPath = shardAudioPath;
                sharedType = "*/*";
                sharedUri = FileUtil.getFileUri(this, "*/*", new File(sharedPath));
                sharedTitle = "Share File";
                break;
        }

        Share2.Builder builder = new Share2.Builder(this);
        // The share runs only once sharedPath has been set; if tableName matched no case and no
        // earlier share filled the fields, nothing happens.
        if (null != sharedPath) {
            // The request code makes the chooser return through onActivityResult, where the copy
            // at newPath is deleted.
            builder.setOnActivityResult(SHARE_FINISHED);
            builder
                    .setContentType(sharedType)
                    .setShareFileUri(sharedUri)
                    .forcedUseSystemChooser(true)
                    .setTitle(sharedTitle)
                    .build()
                    .shareBySystem();
        }
    }
}
