/*
 * Lists the signed-in user's evidence rows from one database table. The rows are either all rows
 * or only those carrying the tag passed in the intent. The same screen can queue selected rows for
 * notarization or delete them. initData and selectItemSelected refill the shared evidenceBeanList
 * in place, and EvidenceListAdapter renders that list. Toolbar and button handlers change each
 * row's status flag, then act on the flagged rows. Deletion runs as a server request first; the
 * local files and database rows are removed only in its success callback. Results go back to the
 * caller through setResult, so the parent screen can reload.
 */
package com.sylero.evidence.evidencelist.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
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
import com.sylero.evidence.base.LItemTouchCallback;
import com.sylero.evidence.base.LItemTouchHelper;
import com.sylero.evidence.base.MainActivity;
import com.sylero.evidence.database.EDatabaseHelper;
import com.sylero.evidence.evidencelist.EvidenceListAdapter;
import com.sylero.evidence.homepage.activity.uploadfile.EUploadManage;
import com.sylero.evidence.homepage.model.EvidenceBean;
import com.sylero.evidence.util.https.EOkHttpHelper;
import com.sylero.evidence.view.SimpleToolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * Receives row clicks from LItemTouchHelper through OnItemTouchCallbackListener, so
 * onItemViewClick handles both the row body and its swipe-revealed delete button.
 */
public class EvidenceListTextActivity extends EBaseActivity implements LItemTouchCallback.OnItemTouchCallbackListener {

    @BindView(R.id.simple_toolbar)
    SimpleToolbar simpleToolbar;
    @BindView(R.id.evidence_list_Rv)
    RecyclerView evidenceListRv;
    @BindView(R.id.check_all_cb)
    CheckBox checkAllCb;
    @BindView(R.id.check_all_ll)
    LinearLayout checkAllLl;
    @BindView(R.id.stay_notarization_iv)
    ImageView stayNotarizationIv;
    @BindView(R.id.stay_notarization_tv)
    TextView stayNotarizationTv;
    @BindView(R.id.stay_notarization_rl)
    RelativeLayout stayNotarizationRl;
    @BindView(R.id.add_notarization)
    TextView addNotarization;
    @BindView(R.id.delete_notarization)
    TextView deleteNotarization;
    @BindView(R.id.empty_ll)
    LinearLayout empty_ll;

    /**
     * Created in initView before any adapter exists, because initData hands it to the
     * EvidenceListAdapter constructor.
     */
    private LItemTouchHelper helper;
    private EvidenceListAdapter listAdapter;
    /**
     * One list instance is kept for the activity's lifetime and is only cleared and refilled. The
     * adapter built in initData is given this list, and every later handler mutates it in place.
     */
    private List<EvidenceBean> evidenceBeanList = new ArrayList<>();
    /**
     * tableName and tagContent are set in initData and reused by selectItemSelected. jumpClass
     * chooses between the unfiltered query and the tag-filtered query.
     */
    private String title, tableName, sql, jumpClass, tagContent;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evidence_list_text);
        // Binding must run before initView, which writes to simpleToolbar and evidenceListRv.
        ButterKnife.bind(this);
        initView();
        initData();
        initListener();
    }

    private void initView() {
        title = getIntent().getStringExtra(Constant.EVIDENCE_LIST_TITLE);
        simpleToolbar.setMainTitle(title);
        simpleToolbar.setRightTitleVisibility(View.GONE);
        simpleToolbar.setmCheckboxVisibility(View.VISIBLE);
        simpleToolbar.setmCheckboxText("选择");
        simpleToolbar.setmCheckboxColor(R.color.color_FF66);

        LinearLayoutManager manager = new LinearLayoutManager(this);
        evidenceListRv.setLayoutManager(manager);
        DividerItemDecoration decoration = new DividerItemDecoration(this, manager.getOrientation());
        evidenceListRv.addItemDecoration(decoration);
        helper = LItemTouchHelper.newInstance(evidenceListRv, this);
    }

    private void initData() {
        // Index into Constant.arrTable. It defaults to 0 when the extra is absent.
        int position = getIntent().getIntExtra(Constant.EVIDENCE_POSITION, 0);
        jumpClass = getIntent().getStringExtra(Constant.EVIDENCE_SELECT_LIST);
        setPoint();
        evidenceBeanList.clear();

        tableName = Constant.arrTable[position];
        // Only the exact caller string "EvidenceListFragment" gets the unfiltered query. A missing
        // extra gives null, which takes the tag-filtered branch.
        if ("EvidenceListFragment".equals(jumpClass)) {
            // sql语句
            sql = String.format("select * from %s where userId = '%d' order by id desc", tableName, Constant.getUserid());
        } else {
            tagContent = getIntent().getStringExtra(Constant.EVIDENCE_TAG_CONTENT);
            // If the tag extra is missing, escapeSql returns null and String.format writes it as
            // the text null. The query then matches tag = 'null'.
            sql = String.format("select * from %s where userId = '%d' and tag = '%s' order by id desc", tableName, Constant.getUserid(), escapeSql(tagContent));
        }
        evidenceBeanList.addAll(EDatabaseHelper.getInstance().selectBean(sql));
        // With no rows, the adapter is not created, and listAdapter stays null until a later call
        // finds rows.
        if (evidenceBeanList == null || evidenceBeanList.size() == 0) {
            evidenceListRv.setVisibility(View.GONE);
            empty_ll.setVisibility(View.VISIBLE);
        } else {
            evidenceListRv.setVisibility(View.VISIBLE);
            empty_ll.setVisibility(View.GONE);
            if(listAdapter == null) {
                listAdapter = new EvidenceListAdapter(this, evidenceBeanList, helper);
                evidenceListRv.setAdapter(listAdapter);
            } else {
                // The adapter already holds this list, so updateList only refreshes what it shows.
                listAdapter.updateList(evidenceBeanList);
            }

        }
    }

    // 转义SQL字符串中的单引号
    private static String escapeSql(String value) {
        // Doubling each quote keeps a tag inside its SQL literal. For example, Bob's becomes
        // Bob''s, which SQLite reads back as Bob's.
        return value == null ? null : value.replace("'", "''");
    }


    /**
     * Shows the queued-for-notarization count from Constant.getNotarySize on the badge. At 0 the
     * badge is hidden rather than showing "0".
     */
    public void setPoint() {
        int count = Constant.getNotarySize();
        if (count != 0) {
            stayNotarizationTv.setVisibility(View.VISIBLE);
            stayNotarizationTv.setText(count + "");
        } else {
            stayNotarizationTv.setVisibility(View.GONE);
        }
    }


    private void initListener() {
        simpleToolbar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
            }
        });

        // Checking enters selection mode and reloads only rows not yet queued. If none remain, the
        // box is unchecked, the toolbar shows "选择" again and the full list is reloaded with a
        // notice. Unchecking leaves selection mode and reloads the full list.
        simpleToolbar.setmCheckboxClickListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    selectItemSelected();
                    // This checks the list as refilled by selectItemSelected, so it only holds
                    // rows that are not yet queued.
                    if (evidenceBeanList != null && evidenceBeanList.size() != 0) {
                        simpleToolbar.setmCheckboxText("完成");
                        checkAllLl.setVisibility(View.VISIBLE);
                        // The rows now have visible checkboxes, which selectItemSelected set, so
                        // the adapter is refreshed to show them.
                        listAdapter.updateList(evidenceBeanList);
                    } else {
                        buttonView.setChecked(false);
                        checkAllLl.setVisibility(View.GONE);
                        simpleToolbar.setmCheckboxText("选择");
                        initData();
                        Toast.makeText(EvidenceListTextActivity.this, "已加入待公证列表的证据项无法再次添加", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    checkAllLl.setVisibility(View.GONE);
                    simpleToolbar.setmCheckboxText("选择");
                    initData();
                }
            }
        });

        // Select-all writes the same status to every row currently in the list. In selection mode,
        // that means only the unqueued rows.
        checkAllCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    for (int i = 0; i < evidenceBeanList.size(); i++) {
                        evidenceBeanList.get(i).setStatus(true);
                    }
                } else {
                    for (int i = 0; i < evidenceBeanList.size(); i++) {
                        evidenceBeanList.get(i).setStatus(false);
                    }
                }
                // One full refresh after the loop, rather than one per row.
                listAdapter.notifyDataSetChanged();
            }
        });

    }

    //查询出没有点击放入待公证的集合
    private void selectItemSelected() {
        // Reuses tableName and tagContent from the last initData, so this must run after initData.
        evidenceBeanList.clear();
        if ("EvidenceListFragment".equals(jumpClass)) {
            sql = String.format("select * from %s where userId = %d and isselected = %d order by id desc", tableName, Constant.getUserid(), 0);
        } else {
            sql = String.format("select * from %s where userId = '%d' and tag = '%s' and  isselected = %d order by id desc", tableName, Constant.getUserid(), escapeSql(tagContent), 0);
        }
        // isselected = 0 marks rows that the add-to-notarization button has not yet flagged with
        // 1.
        evidenceBeanList.addAll(EDatabaseHelper.getInstance().selectBean(sql));
        for (int i = 0; i < evidenceBeanList.size(); i++) {
            // Checkbox visibility is stored on each bean, so rows loaded by initData keep the
            // bean's default, and their checkboxes do not show.
            evidenceBeanList.get(i).setCheckvisiable(View.VISIBLE);
        }
    }


    @Override
    public boolean onMove(int srcPosition, int targetPosition) {
        // Returning false rejects every drag, so rows cannot be reordered.
        return false;
    }

    @Override
    public void onSwiped(int adapterPosition) {

    }

    @Override
    public void onItemViewClick(RecyclerView.ViewHolder viewHolder, View v) {
        // Captured here and read later inside the dialog callback, so the delete targets the row
        // that was tapped.
        final int position = viewHolder.getAdapterPosition();
        switch (v.getId()) {
            case R.id.items://点击条目
                if (evidenceBeanList != null && evidenceBeanList.size() != 0) {
                    Intent intent = new Intent(this, EvidenceWebDetailTextActivity.class);
                    intent.putExtra(Constant.EVIDENCE_DETAIL_BEAN, evidenceBeanList.get(position));
                    // The detail screen's result is handled in onActivityResult, which reloads
                    // this list.
                    startActivityForResult(intent, Constant.EVIDENCE_DETAIL_REQUEST);
                }
                break;
            case R.id.ad_item_btnDelete://条目左滑删除
                new MaterialDialog.Builder(Objects.requireNonNull(this))
                        .content("是否删除当前证据？")
                        .positiveText("确认")
                        .negativeText("取消")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                List<String> evidenceId = new ArrayList<>();
                                // A single-row delete goes through the same server request as a
                                // multi-row delete, with a one-element list.
                                evidenceId.add(evidenceBeanList.get(position).getEvidenceId());
                                 postDeleletEvidences(evidenceId);//调用删除请求接口
                            }
                        })
                        .show();
                break;
        }

    }

    @OnClick({R.id.add_notarization, R.id.delete_notarization,R.id.stay_notarization_rl})
    public void onViewClicked(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.stay_notarization_rl:
                intent = new Intent(EvidenceListTextActivity.this, MainActivity.class);
                // Opens MainActivity with this fixed "id" extra, which MainActivity reads.
                intent.putExtra("id", 2);
                startActivity(intent);
                break;
            case R.id.add_notarization://加入待公证列表
                if (isClick()) {
                    // The loop walks backwards so that remove(i) does not shift rows still to be
                    // checked. For example, if rows 0 and 1 are both flagged, a forward loop would
                    // remove row 0, move row 1 to index 0 and skip it.
                    for (int i = evidenceBeanList.size() - 1; i >= 0; i--) {
                        if (evidenceBeanList.get(i).isStatus()) {
                            // The target table comes from Constant.getEvidenceTable with the row's
                            // evidenceId, not from this screen's tableName.
                            String sql = String.format("update %s set isselected =  '%d'  where evidenceid = '%s' ",
                                    Constant.getEvidenceTable(evidenceBeanList.get(i).getEvidenceId()), 1, evidenceBeanList.get(i).getEvidenceId());
                            EDatabaseHelper.getInstance().updateData(sql);
                            evidenceBeanList.remove(i);
                        }
                    }
                    listAdapter.notifyDataSetChanged();
                    Toast.makeText(this, "证据已加入待公证列表", Toast.LENGTH_SHORT).show();
                    // Refreshes the badge after the update, so it counts the rows just queued.
                    setPoint();
                } else {
                    new MaterialDialog.Builder(Objects.requireNonNull(this))
                            .content("请先选择至少一条证据")
                            .positiveText("确定")
                            .show();
                }

                break;
            case R.id.delete_notarization:
                if (isClick()) {
                    deleteEvidence();
                } else {
                    new MaterialDialog.Builder(Objects.requireNonNull(this))
                            .content("请先选择至少一条证据")
                            .positiveText("确定")
                            .show();
                }

                break;
        }
    }

    /**
     * 点击删除时的操作
     */
    private void deleteEvidence() {
        new MaterialDialog.Builder(Objects.requireNonNull(this))
                .content("是否删除当前选中证据？")
                .positiveText("确认")
                .negativeText("取消")
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        List<String> evidenceId = new ArrayList<>();
                        // Flags are read when the user confirms, not when the dialog opens.
                        for (int i = 0; i < evidenceBeanList.size(); i++) {
                            if (evidenceBeanList.get(i).isStatus()) {
                                evidenceId.add(evidenceBeanList.get(i).getEvidenceId());
                            }
                        }
                        postDeleletEvidences(evidenceId);//调用删除请求
                    }
                })
                .show();
    }

    /**
     * 调用删除请求并删除本地数据
     *
     * @param evidenceId id集合
     */
    private void postDeleletEvidences(final List<String> evidenceId) {
        HashMap<String, Object> params = new HashMap<>();
        // The server receives the ids as a list under "ecCodes".
        params.put("ecCodes", evidenceId);
        //调用后台的删除证据接口，成功后删除数据库记录和文件
        EOkHttpHelper.getInstance().tsPost(Constant.httpHead() + "/delEvidence", params, new EOkHttpHelper.OkCallback() {
            @Override
            public void onSuccees(JSONObject jsonObject) {
                // Local deletion happens only here. If the request does not succeed, this callback
                // is not reached and the list and database stay unchanged.
                deleletEvidences(evidenceId);

                listAdapter.notifyDataSetChanged();
                // Tells the caller that rows were removed. EvidenceTagTextActivity reloads its
                // counts on this result.
                setResult(Constant.TAG_DELETE_RESULT);
                Toast.makeText(EvidenceListTextActivity.this, "删除成功", Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * 删除集合中的证据
     *
     * @param evidenceId id集合
     */
    private void deleletEvidences(List<String> evidenceId) {
        // For each id, the file is deleted first and then every list row with that id is removed.
        // A duplicate id deletes the file again but finds no rows left.
        for (String id : evidenceId) {
            Constant.deleteFile(id);
            for (int i = evidenceBeanList.size() - 1; i >= 0; i--) {
                if (evidenceBeanList.get(i).getEvidenceId().equals(id)) {
                    evidenceBeanList.remove(i);
                    // Deletes from this screen's tableName. This can differ from the table the
                    // add-to-notarization update chooses through Constant.getEvidenceTable.
                    String sql = String.format("delete from %s where evidenceid = '%s' ", tableName, id);
                    EDatabaseHelper.getInstance().updateData(sql);
                }
            }
        }
    }


    /**
     * Returns true as soon as one row is flagged. An empty list returns false, so the buttons show
     * the "select at least one" dialog.
     */
    public boolean isClick() {
        for (int i = 0; i < evidenceBeanList.size(); i++) {
            if (evidenceBeanList.get(i).isStatus()) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the detail screen's own request and result codes trigger a reload. The result is
        // then passed up to the parent as a deletion.
        if (requestCode == Constant.EVIDENCE_DETAIL_REQUEST && resultCode == Constant.EVIDENCE_DETAIL_RESULT) {
            setPoint();
            initData();
            setResult(Constant.TAG_DELETE_RESULT);
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        // checkTotalUploadclear is called on both resume and pause.
        EUploadManage.getInstance().checkTotalUploadclear();
    }

    @Override
    protected void onPause() {
        super.onPause();
        EUploadManage.getInstance().checkTotalUploadclear();
    }
}
