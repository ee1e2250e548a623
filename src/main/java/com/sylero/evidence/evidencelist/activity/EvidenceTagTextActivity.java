/*
 * Shows, for one tag taken from the intent, how many evidence rows each table in Constant.arrTable
 * holds, and opens the evidence list for the tapped row. initData runs one count query per table,
 * builds a fresh adapter from the counts and attaches it. A tap on one of the first six rows maps
 * the row to a title and a table index, then starts EvidenceListTextActivity filtered by the tag.
 * When that screen returns a deletion result, initData runs again, so the counts reflect the
 * removed rows.
 */
package com.sylero.evidence.evidencelist.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sylero.evidence.R;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.base.EBaseActivity;
import com.sylero.evidence.base.LItemTouchCallback;
import com.sylero.evidence.base.LItemTouchHelper;
import com.sylero.evidence.database.EDatabaseHelper;
import com.sylero.evidence.homepage.adapter.EvidenceListAdapter;
import com.sylero.evidence.view.SimpleToolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class EvidenceTagTextActivity extends EBaseActivity implements LItemTouchCallback.OnItemTouchCallbackListener {
    private SimpleToolbar simple_toolbar;
    private LItemTouchHelper helper;
    private RecyclerView tag_rv;
    /**
     * Holds one count per table, in Constant.arrTable order. It is cleared on each initData call
     * and rebuilt.
     */
    private List<Integer> listCount = new ArrayList<>();
    private List<HashMap> listTag = new ArrayList<>();
    private String title;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evidence_tag_item);
        initView();
        initData();
    }

    private void initView() {
        title = getIntent().getStringExtra(Constant.TAG_TITLE);
        simple_toolbar = findViewById(R.id.simple_toolbar);
        tag_rv = findViewById(R.id.tag_rv);
        simple_toolbar.singleTitle(title, View.VISIBLE, View.GONE, View.GONE);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        tag_rv.setLayoutManager(manager);
        DividerItemDecoration decoration = new DividerItemDecoration(this, manager.getOrientation());
        tag_rv.addItemDecoration(decoration);
        // Registers this activity as the click listener, so row taps arrive in onItemViewClick.
        helper = LItemTouchHelper.newInstance(tag_rv, this);

        simple_toolbar.setLeftTitleClickListener(null);
    }

    private void initData() {
        listCount.clear();
        // 转义标签中的单引号
        String escapedTitle = title == null ? null : title.replace("'", "''");
        for (int i = 0; i < Constant.arrTable.length; i++) {
            // One count query per table in Constant.arrTable order, so listCount index i holds the
            // count for table i.
            String sql = String.format("select * from %s where tag = '%s'", Constant.arrTable[i], escapedTitle);
            // selectDataCount returns how many rows the select matched.
            int count = EDatabaseHelper.getInstance().selectDataCount(sql);
            listCount.add(count);
        }
        // A new adapter is built and attached on every call. On a reload after a deletion, it
        // replaces the previous one.
        EvidenceListAdapter adapter = new EvidenceListAdapter(listCount,  listTag, helper);
        tag_rv.setAdapter(adapter);
    }



    @Override
    public boolean onMove(int srcPosition, int targetPosition) {
        return false;
    }

    @Override
    public void onSwiped(int adapterPosition) {

    }

    @Override
    public void onItemViewClick(RecyclerView.ViewHolder viewHolder, View v) {
        switch (v.getId()) {
            case R.id.linearLayout:
                int position = viewHolder.getAdapterPosition();
                String type = null;
                int currentPosition = 0;
                // Only the first six rows open a list; a tap on any later row does nothing.
                if (position <= 5) {
                    switch (position) {
                        // Each row maps to a display title and a separate table index. For
                        // example, row 0 opens table index 5, and row 2 opens table index 0.
                        case 0:
                            type = "通话证据";
                            currentPosition = 5;
                            break;
                        case 1:
                            type = "录屏证据";
                            currentPosition = 4;
                            break;
                        case 2:
                            type = "网页证据";
                            currentPosition = 0;
                            break;
                        case 3:
                            type = "拍照证据";
                            currentPosition = 1;
                            break;
                        case 4:
                            type = "录像证据";
                            currentPosition = 2;
                            break;
                        case 5:
                            type = "录音证据";
                            currentPosition = 3;
                            break;
                    }
                    Intent intent = new Intent(this, EvidenceListTextActivity.class);
                    intent.putExtra(Constant.EVIDENCE_LIST_TITLE, type);
                    // No EVIDENCE_SELECT_LIST extra is sent, so jumpClass in the list screen is
                    // null. That screen then runs its tag-filtered query with this title as the
                    // tag.
                    intent.putExtra(Constant.EVIDENCE_TAG_CONTENT, title);
                    intent.putExtra(Constant.EVIDENCE_POSITION, currentPosition);
                    startActivityForResult(intent, Constant.TAG_DELETE_REQUEST);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads the counts only when the list screen reports TAG_DELETE_RESULT. It sets that
        // result after a delete and after a qualifying return from the detail screen.
        if (requestCode == Constant.TAG_DELETE_REQUEST && resultCode == Constant.TAG_DELETE_RESULT) {
            initData();
        }
    }
}
