/*
 * Shows the uploads held by EUploadManage in a vertical list with dividers, under a toolbar whose
 * left title closes the screen. The adapter is given the manager's own list, so its rows show the
 * same models that the uploads advance. Each bound row registers itself as its model's progress
 * callback. On destroy the screen detaches those callbacks and asks the manager to clear the list
 * if every upload is complete.
 */
package com.sylero.evidence.homepage.activity.uploadfile;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sylero.evidence.R;
import com.sylero.evidence.base.EBaseActivity;
import com.sylero.evidence.view.SimpleToolbar;

import java.util.List;

public class EUploadListActivity extends EBaseActivity {

    private RecyclerView recyclerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_list);

        SimpleToolbar simpleToolbar = findViewById(R.id.simpleToolbar);
        simpleToolbar.setMainTitle("证据上传");
        simpleToolbar.setmCheckboxVisibility(View.GONE);
        simpleToolbar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EUploadListActivity.this.finish();
            }
        });

        recyclerView = findViewById(R.id.recyclerViewUpload);
        // The manager's list is passed as is, not copied, so the adapter reads the same models
        // that finished chunks update.
        List<EUploadModel> arrModel = EUploadManage.getInstance().arrModel;

        //设置RecyclerView管理器，这里使用线性管理器
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        //设置RecyclerView的适配器
        EUploadListAdapter adapter = new EUploadListAdapter(arrModel);
        recyclerView.setAdapter(adapter);
        //设置分隔线
        DividerItemDecoration decoration = new DividerItemDecoration(EUploadListActivity.this, layoutManager.getOrientation());
        recyclerView.addItemDecoration(decoration);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the shared list on leaving only when every model has sent all its chunks.
        // Unfinished uploads stay listed for the next visit, without this screen's rows.
        for (EUploadModel model : EUploadManage.getInstance().arrModel) model.setCallBack(null);
        EUploadManage.getInstance().checkTotalUploadclear();
    }
}
