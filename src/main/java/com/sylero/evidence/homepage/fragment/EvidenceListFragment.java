/*
 * Lists evidence counts: one row for each table in Constant.arrTable, followed by one row for each
 * of the user's tags, whose count is summed across all those tables. refreshData rebuilds
 * listCount and listTag on every resume. These are the lists given to EvidenceListAdapter, and the
 * adapter is then notified. LItemTouchHelper sends row clicks to onItemViewClick. Rows 0 to 5 open
 * EvidenceListTextActivity with a title and type, and later rows open EvidenceTagTextActivity. The
 * delete action asks for confirmation, clears the tag in every table and drops the tag's row. The
 * add button asks for a name, inserts a tag and reloads.
 */
package com.sylero.evidence.homepage.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sylero.evidence.R;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.base.EApplication;
import com.sylero.evidence.base.EBaseFragment;
import com.sylero.evidence.base.LItemTouchCallback;
import com.sylero.evidence.base.LItemTouchHelper;
import com.sylero.evidence.database.EDatabaseHelper;
import com.sylero.evidence.evidencelist.activity.EvidenceListTextActivity;
import com.sylero.evidence.evidencelist.activity.EvidenceTagTextActivity;
import com.sylero.evidence.homepage.adapter.EvidenceListAdapter;
import com.sylero.evidence.util.OtherUtils;
import com.sylero.evidence.view.SimpleToolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * 证据列表
 */
public class EvidenceListFragment extends EBaseFragment implements LItemTouchCallback.OnItemTouchCallbackListener, View.OnClickListener {

    private View view;
    private RecyclerView recyclerView;
    private EvidenceListAdapter adapter;
    /**
     * Per-table counts come first, then one entry per tag in listTag order, so tag i sits at index
     * arrTable.length + i.
     */
    private List<Integer> listCount = new ArrayList<>();//每个item的证据数
    /**
     * Each map is one Evidence_Tag row; the code here reads its "name" and "id" keys.
     */
    private List<HashMap> listTag = new ArrayList<>(); //标签列表
    private LinearLayout evidence_add_ll;


    /**
     * The source string is kept in the arguments bundle under "from", so it survives when the
     * fragment is recreated.
     */
    public static EvidenceListFragment newInstance(String from) {
        EvidenceListFragment evidenceListFragment = new EvidenceListFragment();
        Bundle bundle = new Bundle();
        bundle.putString("from", from);
        evidenceListFragment.setArguments(bundle);
        return evidenceListFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * 界面可见时设置状态栏并刷新数据
     */
    @Override
    public void onResume() {
        super.onResume();
        OtherUtils.setStatusBar(getActivity(), true, R.color.color_fffd);
        // Reloading on every resume makes counts changed in opened activities show up when the
        // user returns.
        refreshData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The view is inflated once and then reused. On later calls it is detached from its old
        // parent, since adding a view that already has a parent throws IllegalStateException.
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_list_new, null);
            initView();
        }

        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }

        return view;
    }

    private void initView() {
        SimpleToolbar toolBar = view.findViewById(R.id.toolBarList);
        toolBar.singleTitle("证据列表", View.GONE, View.GONE, View.GONE);
        toolBar.initState();

        recyclerView = view.findViewById(R.id.recyclerView);
        evidence_add_ll = view.findViewById(R.id.evidence_add_Ll);

        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(manager);
        DividerItemDecoration itemDecoration = new DividerItemDecoration(getContext(), manager.getOrientation());
        recyclerView.addItemDecoration(itemDecoration);
        //设置item拖动、删除、点击事件、motionEvent
        LItemTouchHelper helper = LItemTouchHelper.newInstance(recyclerView, this);
        // The adapter gets the helper, and this fragment was passed to the helper as listener, so
        // clicks, moves and swipes arrive at the callbacks below.
        adapter = new EvidenceListAdapter(listCount, listTag, helper);
        recyclerView.setAdapter(adapter);

        evidence_add_ll.setOnClickListener(this);
    }

    /**
     * 刷新数据 在每次进入该界面时进行
     */
    private void refreshData() {
        // Both lists are cleared first so repeated resumes rebuild them instead of appending
        // duplicate rows.
        listCount.clear();
        listTag.clear();
        for (int i = 0; i < Constant.arrTable.length; i++) {
            String sql = String.format("select * from %s where userId = '%d'", Constant.arrTable[i], Constant.getUserid());
            int dataCount = EDatabaseHelper.getInstance().selectDataCount(sql);
            listCount.add(dataCount);
        }

        String sql = String.format("select * from Evidence_Tag where userId = '%d'", Constant.getUserid());
        List<HashMap> hashMaps = EDatabaseHelper.getInstance().selectData(sql);
        listTag.addAll(hashMaps);
        for (int i = 0; i < listTag.size(); i++) {
            String name = (String) listTag.get(i).get("name");
            int count = 0;
            for (String table : Constant.arrTable) {
                // The tag name is escaped before being put into the SQL string. A tag with 2 rows
                // in one table and 1 in another gets a count of 3.
                sql = String.format("select * from %s where userId = '%d' and tag = '%s'", table, Constant.getUserid(), escapeSql(name));
                int dataCount = EDatabaseHelper.getInstance().selectDataCount(sql);
                count += dataCount;
            }
            listCount.add(count);
        }

        adapter.notifyDataSetChanged();
    }

    @Override
    public void onItemViewClick(final RecyclerView.ViewHolder holder, View view) {
        // Captured as final so the dialog callback can use it later; NO_POSITION (-1) passes the
        // position <= 5 test and falls to the default case with a null title.
        final int position = holder.getAdapterPosition();
        switch (view.getId()) {
            case R.id.linearLayout://点击每一项
                //0-5是证据，6以上是标签
                String title = null;
                // The branch splits at a fixed 5, so tag rows are assumed to start at 6.
                if (position <= 5) {
                    int typePosition; //证据列表界面集合的顺序不同
                    switch (position) {
                        case 0:
                            title = "通话证据";
                            typePosition = Constant.CALLREC_EVIDENCE;
                            break;
                        case 1:
                            title = "录屏证据";
                            typePosition = Constant.SCREENRECORD_EVIDENCE;
                            break;
                        case 2:
                            title = "网页证据";
                            typePosition = Constant.WEB_EVIDENCE;
                            break;
                        case 3:
                            title = "拍照证据";
                            typePosition = Constant.PHOTO_EVIDENCE;
                            break;
                        case 4:
                            title = "录像证据";
                            typePosition = Constant.VIDEO_EVIDENCE;
                            break;
                        case 5:
                            title = "录音证据";
                            typePosition = Constant.AUDIO_EVIDENCE;
                            break;
                        default:
                            // Needed so typePosition is definitely assigned; positions 0 to 5
                            // never reach it.
                            typePosition = 0;
                    }
                    Intent intent = new Intent(getContext(), EvidenceListTextActivity.class);
                    intent.putExtra(Constant.EVIDENCE_SELECT_LIST, "EvidenceListFragment");
                    intent.putExtra(Constant.EVIDENCE_LIST_TITLE, title);
                    intent.putExtra(Constant.EVIDENCE_POSITION, typePosition);
                    startActivity(intent);
                } else {
                    // For example, adapter position 8 reads listTag index 2.
                    int tagPosition = position - 6;
                    Intent intent = new Intent(getActivity(), EvidenceTagTextActivity.class);
                    String tagName = (String) listTag.get(tagPosition).get("name");
                    intent.putExtra(Constant.TAG_TITLE, tagName);
                    startActivity(intent);
                }
                break;
            case R.id.btnDelete://标签删除
                //0-5是证据，6以上是标签
                new MaterialDialog.Builder(Objects.requireNonNull(getContext()))
                        .title("删除此文件夹")
                        .content("此文件夹内所有证据的标签将删除！")
                        .positiveText("确认")
                        .negativeText("取消")
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // Worked out inside the callback from the captured position.
                                int tagPosition = position - 6;
                                //删除此项标签下的数据
                                deleteTagData(tagPosition);
                                //移除数据集合的数据
                                listCount.remove(position);
                                // listCount loses the entry at the adapter position and listTag
                                // the one at position - 6, which keeps the two lists aligned.
                                // deleteTagData has to run before this line because it reads the
                                // tag from listTag.
                                listTag.remove(tagPosition);
                                adapter.notifyDataSetChanged();
                                Toast.makeText(EApplication.getContext(), "删除标签成功", Toast.LENGTH_SHORT).show();
                            }
                        }).show();
                break;
        }
    }

    /**
     * 删除此标签
     */
    private void deleteTagData(final int position) {
        for (String table : Constant.arrTable) {
            // Every row in every table with this tag name gets an empty tag before the tag row
            // itself is deleted.
            String sql = String.format("update %s set tag =  ''  where tag = '%s' ", table, escapeSql(listTag.get(position).get("name")));
            EDatabaseHelper.getInstance().updateData(sql);
        }
        // The %d format needs the map's id to be an integer type; any other type throws
        // IllegalFormatConversionException.
        String sql = String.format("delete from Evidence_Tag where id = %d", listTag.get(position).get("id"));
        EDatabaseHelper.getInstance().updateData(sql);
    }

    //单引号转义，避免标签名破坏SQL语句
    private static String escapeSql(Object value) {
        // Doubles each single quote, so O'Neil becomes O''Neil. A null value stays null, and
        // String.format renders it as "null".
        return value == null ? null : value.toString().replace("'", "''");
    }

    //不支持拖动
    @Override
    public boolean onMove(int srcPosition, int targetPosition) {
        // Returning false rejects every drag.
        return false;
    }

    //不处理侧滑
    @Override
    public void onSwiped(int adapterPosition) {
    }

    /**
     * 添加标签文件夹
     */
    @Override
    public void onClick(View v) {
        //创建文件夹
        new MaterialDialog.Builder(getContext())
                .title("新建标签")
                .content("")
                .inputType(InputType.TYPE_CLASS_TEXT)
                .input("请输入标签名称", null, new MaterialDialog.InputCallback() {
                    @Override
                    public void onInput(MaterialDialog dialog, CharSequence input) {
                        // Empty input only shows a toast and inserts nothing.
                        if (TextUtils.isEmpty(input)) {
                            Toast.makeText(EApplication.getContext(), "标签不能为空", Toast.LENGTH_SHORT).show();
                        } else {
                            insertTagData(Constant.getUserid(), input.toString());
                            // Reloaded from the table, so the new tag's row carries its "id" for a delete.
                            refreshData();
                            Toast.makeText(EApplication.getContext(), "添加标签成功", Toast.LENGTH_SHORT).show();
                        }
                    }
                }).show();
    }

    /**
     * There is no duplicate check, so adding the same name twice creates two tag rows, and both
     * count the same evidence.
     */
    private void insertTagData(int userId, String name) {
        EDatabaseHelper helper = EDatabaseHelper.getInstance();
        HashMap<String, Object> map = new HashMap<>();
        map.put("userId", userId);
        map.put("name", name);
        helper.insertData("Evidence_Tag", map);
    }
}
