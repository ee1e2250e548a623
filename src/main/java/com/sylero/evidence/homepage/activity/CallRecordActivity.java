/*
 * Lists the call-recording files in the app's CallRecord directory, newest first, and lets the
 * user open one in ActivityTransitionToMedia or delete it. On each onResume, the header tip is
 * shown unless the CALL_PEIMISSION_CODE preference is true, and the directory is scanned again.
 * Each file name is split on underscores into six fields, which fill one HashMap per row, while
 * listName keeps the matching file name at the same index. Item clicks arrive through the
 * LItemTouchHelper callback and use the adapter position to index both lists, so the two must
 * always be changed together.
 */
package com.sylero.evidence.homepage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.sylero.evidence.R;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.base.LItemTouchCallback;
import com.sylero.evidence.base.LItemTouchHelper;
import com.sylero.evidence.evidencelist.activity.ActivityTransitionToMedia;
import com.sylero.evidence.homepage.adapter.CallRecordAdapter;
import com.sylero.evidence.view.SimpleToolbar;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class CallRecordActivity extends AppCompatActivity implements LItemTouchCallback.OnItemTouchCallbackListener {
    private CallRecordAdapter adapter;
    /**
     * One map per file shown, with keys phone, type, time, duration, macId and gps. The map goes
     * to the adapter and, on a click, to the media screen.
     */
    private List<HashMap> list = new ArrayList();
    private LinearLayout empty_ll, callHead;
    private RecyclerView recyclerView;
    /**
     * Holds the names of the files in list, in the same order.
     */
    private List<String> listName = new ArrayList<String>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_record);
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Both run again on every resume, so a preference or directory changed while another
        // screen was in front is reflected here.
        setTipHead();
        refreshData();
    }

    private void setTipHead() {
        // A true CALL_PEIMISSION_CODE preference hides the header tip; false shows it.
        if (Constant.getSPBoolean("CALL_PEIMISSION_CODE")) {
            callHead.setVisibility(View.GONE);
        } else {
            callHead.setVisibility(View.VISIBLE);
        }
    }

    private void initView() {
        SimpleToolbar toolbar = findViewById(R.id.simpleToolbar);
        toolbar.setMainTitleVisibility(View.VISIBLE);
        toolbar.setMainTitle("通话录音文件");
        toolbar.setmTxtLeftTitleVisibility(View.VISIBLE);
        toolbar.setRightTitleVisibility(View.VISIBLE);
        toolbar.setRightTitleDrawable(R.drawable.call_setting);
        callHead = findViewById(R.id.linear_call_head);
        toolbar.setmCheckboxVisibility(View.GONE);
        toolbar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbar.setRightTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The right toolbar icon opens SetCallRecordActivity. The tip and the list are
                // refreshed when this screen resumes.
                Intent intent = new Intent(CallRecordActivity.this, SetCallRecordActivity.class);
                startActivity(intent);
            }
        });

        empty_ll = findViewById(R.id.empty_ll);
        recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                linearLayoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);

        //滑动删除帮助类
        LItemTouchHelper helper = LItemTouchHelper.newInstance(recyclerView, this);
        adapter = new CallRecordAdapter(list, helper);
        recyclerView.setAdapter(adapter);

    }

    private void refreshData() {
        // Both lists are cleared together so their indexes start aligned for the scan below.
        list.clear();
        listName.clear();

        // onItemViewClick appends CallRecord/ and the file name to the same getFilesDir prefix, so
        // both path strings must be changed together.
        String filesdir = getFilesDir() + "CallRecord";//通话录音文件目录
        File file = new File(filesdir);
        File[] files = file.listFiles();
        // listFiles returns null when the path is not a readable directory, so a missing folder
        // shows the empty view just as an empty one does.
        if (files == null || files.length == 0) {
            recyclerView.setVisibility(View.GONE);
            empty_ll.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            empty_ll.setVisibility(View.GONE);

            Arrays.sort(files, new Comparator<File>() {
                /**
                 * 按修改时间降序排列，最新的文件在前
                 */
                @Override
                public int compare(File o1, File o2) {
                    // Returning the sign instead of diff avoids narrowing a long to int. For
                    // example, o1 at 2000 ms and o2 at 1000 ms gives diff 1000, so -1 puts o1
                    // first.
                    long diff = o1.lastModified() - o2.lastModified();
                    if (diff > 0) {
                        return -1;
                    } else if (diff == 0) {
                        return 0;
                    } else {
                        return 1;
                    }
                }
            });

            for (File f : files) {
                //文件名称
                String curName = f.getName();
                String[] calls = curName.split("_");
                // Only names with exactly six underscore-separated parts become rows.
                // a_b_c_d_e_f.mp3 qualifies, while a_b_c_d_e_f_g.mp3 has seven parts and is
                // skipped in both lists, which keeps them index-aligned.
                if (calls.length == 6) {
                    listName.add(curName);
                    HashMap hashMap = new HashMap();
                    hashMap.put("phone", calls[0]);
                    hashMap.put("type", calls[1]);
                    hashMap.put("time", calls[2]);
                    hashMap.put("duration", calls[3]);
                    hashMap.put("macId", calls[4]);
                    // Only the last field carries the extension. Every .mp3 occurrence in it is
                    // removed, so a_b_c_d_e_f.mp3 gives gps f.
                    hashMap.put("gps", calls[5].replace(".mp3", ""));
                    list.add(hashMap);
                }
            }

            // Notified only on the non-empty path. The empty path hides the RecyclerView instead.
            adapter.notifyDataSetChanged();

        }
    }

    @Override
    public void onItemViewClick(RecyclerView.ViewHolder holder, View v) {
        // The adapter position indexes listName and list, which were filled in the same order.
        int position = holder.getAdapterPosition();
        String name = listName.get(position);
        String path = getFilesDir() + "CallRecord/" + name;
        switch (v.getId()) {
            case R.id.btnDelete:
                File file = new File(path);
                // The lists are trimmed only when the file is actually deleted, so a failed delete
                // leaves the row, the file and listName in step.
                if (file.delete()) {
                    listName.remove(position);
                    list.remove(position);
                    adapter.notifyData();
                }
                break;
            case R.id.linearLayoutItem:
                HashMap contentHashMap = list.get(position);
                Intent intent = new Intent(CallRecordActivity.this, ActivityTransitionToMedia.class);
                intent.putExtra("DETAIL_TYPE", "Evidence_CallRec");
                intent.putExtra("DETAIL_PATH", path);
                intent.putExtra("DETAIL_VIDEO_TITLE", "通话录音证据");
                // HashMap is Serializable, so putExtra carries the whole row map to the media
                // screen alongside the file path.
                intent.putExtra("DETAIL_HashMap", contentHashMap);
                startActivity(intent);
                break;
            default:
        }

    }

    @Override
    public boolean onMove(int srcPosition, int targetPosition) {
        // Returning false refuses drag reordering, so the order stays newest first.
        return false;
    }

    /**
     * Swiping does nothing. In this activity, files are deleted only through the btnDelete click.
     */
    @Override
    public void onSwiped(int pos) {
        //侧拉删除后执行
    }
}
