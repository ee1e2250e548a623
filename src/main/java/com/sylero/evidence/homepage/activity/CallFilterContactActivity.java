/*
 * Shows the rows of the Contact_Filter table as a list and lets the user delete them, or open
 * ContactsActivity from the toolbar. Every onResume reads the table again, highest id first, into
 * the single list object that was handed to the adapter, and then calls
 * Constant.updateContactFilterList. The activity is the listener given to LItemTouchHelper. Its
 * onItemViewClick callback deletes the tapped row by id, reloads the list and calls the same
 * Constant update.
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
import com.sylero.evidence.database.Contact_Filter;
import com.sylero.evidence.database.EDatabaseHelper;
import com.sylero.evidence.homepage.activity.callsetting.ContactsActivity;
import com.sylero.evidence.homepage.adapter.CallFilterContactAdapter;
import com.sylero.evidence.view.SimpleToolbar;
import com.yanzhenjie.permission.AndPermission;

import java.util.ArrayList;
import java.util.List;

public class CallFilterContactActivity extends AppCompatActivity implements LItemTouchCallback.OnItemTouchCallbackListener {

    /**
     * Adapter data. refreshData clears and refills this same object rather than replacing it,
     * because this object is the one passed to the adapter in initView.
     */
    private List<Contact_Filter> list = new ArrayList<>();
    private CallFilterContactAdapter adapter;
    private LinearLayout empty_ll;
    private RecyclerView recyclerView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call_filter_contact);

        // No result callbacks are attached, so the list below loads whether or not the permission
        // is granted; its data comes from the database, not from contacts.
        AndPermission.with(this).runtime().permission("android.permission.READ_CONTACTS")
                .start();
        // Must run before onResume, because refreshData uses recyclerView, empty_ll and adapter.
        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here, not only in onCreate, picks up rows changed while ContactsActivity was
        // in front.
        refreshData();
        Constant.updateContactFilterList();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    private void refreshData() {
        // Highest id first: with ids 3, 7 and 5 in the table, the list reads 7, 5, 3.
        String sql = String.format("select * from Contact_Filter order by id desc");
        List<Contact_Filter> filterList = EDatabaseHelper.getInstance().getContactData(sql);
        list.clear();
        list.addAll(filterList);
        // An empty table hides the RecyclerView and shows the empty_ll placeholder in its place.
        if (list.size() == 0) {
            recyclerView.setVisibility(View.GONE);
            empty_ll.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            empty_ll.setVisibility(View.GONE);
            adapter.notifyDataSetChanged();
        }
    }

    private void initView() {
        SimpleToolbar toolbar = findViewById(R.id.simpleToolbar);
        toolbar.setMainTitleVisibility(View.VISIBLE);
        toolbar.setMainTitle("免录名单");
        toolbar.setmTxtLeftTitleVisibility(View.VISIBLE);
        toolbar.setRightTitleVisibility(View.VISIBLE);
        toolbar.setRightTitleDrawable(R.drawable.add_contact);
        toolbar.setmCheckboxVisibility(View.GONE);
        toolbar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The right toolbar icon opens ContactsActivity. On return, onResume reloads the list.
        toolbar.setRightTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CallFilterContactActivity.this, ContactsActivity.class);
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
        // The helper is built on the RecyclerView with this activity as its listener, so
        // onItemViewClick, onMove and onSwiped below are its callbacks.
        adapter = new CallFilterContactAdapter(list, helper);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onItemViewClick(RecyclerView.ViewHolder holder, View v) {
        // The adapter position indexes list directly, because list is the same object the adapter
        // was built with.
        int position = holder.getAdapterPosition();
        Contact_Filter contact_filter = list.get(position);
        int id = contact_filter.getId();
        switch (v.getId()) {
            case R.id.btnDelete:
                // Deletes by the row's id column, not by position. %d places the int id straight
                // into the statement.
                String sql = String.format("delete from Contact_Filter where id = %d ", id);
                EDatabaseHelper.getInstance().updateData(sql);
                // Reloading from the table after a delete also brings back the empty view when the
                // last row goes; the filter the call recorder checks is reloaded too.
                refreshData();
                Constant.updateContactFilterList();
                break;
            default:
        }
    }

    @Override
    public boolean onMove(int srcPosition, int targetPosition) {
        // Returning false refuses drag reordering, so rows stay in id order.
        return false;
    }

    /**
     * Swiping does nothing here. In this activity, rows are deleted only through the btnDelete
     * click.
     */
    @Override
    public void onSwiped(int pos) {
        //侧拉删除后执行
    }



}
