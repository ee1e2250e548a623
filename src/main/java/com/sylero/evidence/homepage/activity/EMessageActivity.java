/*
 * Message center. It fetches new messages for the current user from the server's /msgList
 * endpoint, stores them in the local Evidence_Msg table, and shows every stored row for that user.
 * initView must run before initData, because the network callback fills the RecyclerView and empty
 * view that initView sets up. The response is parsed into beans, each bean is inserted with issee
 * 0, and selectSqlMess then reads the table back into tagBeanList, which backs the adapter. A
 * single row is deleted with its item button, and all of the user's rows from the toolbar after a
 * confirm dialog. Returning from the detail screen with MESSAGE_RESULT_CODE reads the table again.
 */
package com.sylero.evidence.homepage.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sylero.evidence.R;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.base.EBaseActivity;
import com.sylero.evidence.base.LItemTouchCallback;
import com.sylero.evidence.base.LItemTouchHelper;
import com.sylero.evidence.database.EDatabaseHelper;
import com.sylero.evidence.homepage.EMessageItemActivity;
import com.sylero.evidence.homepage.adapter.EMessageAdapter;
import com.sylero.evidence.homepage.model.EmessageBean;
import com.sylero.evidence.util.OtherUtils;
import com.sylero.evidence.util.PreferencesUtil;
import com.sylero.evidence.util.https.EOkHttpHelper;
import com.sylero.evidence.view.SimpleToolbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

/**
 * 消息中心
 */
public class EMessageActivity extends EBaseActivity implements LItemTouchCallback.OnItemTouchCallbackListener {

    private SimpleToolbar toolbar;
    private RecyclerView message_rv;
    private LinearLayout empty_ll;
    /**
     * Created in initView and handed to the adapter when selectSqlMess first finds rows.
     */
    private LItemTouchHelper helper;
    private EMessageAdapter adapter;
    /**
     * Rows read from Evidence_Msg for this user. Adapter positions index it in onItemViewClick.
     */
    private List<EmessageBean> tagBeanList;
    /**
     * Messages from the latest server response only; cleared before each parse.
     */
    private List<EmessageBean> beans;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);
        initView();
        initData();
    }

    private void initView() {
        OtherUtils.setStatusBar(this,true,R.color.color_fffd);
        toolbar = findViewById(R.id.simpleToolbar);
        toolbar.singleTitle("消息中心", 0, 0, View.GONE);
        toolbar.setRightTitleDrawable(R.drawable.detail_delete);

        message_rv = findViewById(R.id.message_rv);
        empty_ll = findViewById(R.id.empty_ll);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        message_rv.setLayoutManager(linearLayoutManager);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(this,
                linearLayoutManager.getOrientation());
        message_rv.addItemDecoration(dividerItemDecoration);
        //滑动删除帮助类
        helper = LItemTouchHelper.newInstance(message_rv, this);

        initListener();
    }

    private void initData() {
        beans = new ArrayList<>();
        // Parsed as an int below, together with the stored value.
        String messageMaxId = getIntent().getStringExtra("MESSAGE_MAX_ID");

        // Kept per user under MsgMaxId/ followed by the user id, with "0" as the default.
        String param = (String) PreferencesUtil.getInstance().getParam("MsgMaxId/" + Constant.getUserid(), "0");
        // The stored id only grows: it is overwritten only when the extra is larger. The request
        // still sends the value read before this save. With 5 stored and an extra of 9, 9 is saved
        // but the server is asked with maxId 5.
        if (Integer.parseInt(messageMaxId) > Integer.parseInt(param)) {
            PreferencesUtil.getInstance().saveParam("MsgMaxId/" + Constant.getUserid(), messageMaxId);
        }
        HashMap params = new HashMap();
        params.put("maxId", param);
        EOkHttpHelper.getInstance().tsPost(Constant.httpHead() + "/msgList", params, new EOkHttpHelper.OkCallback() {
            @Override
            public void onSuccees(JSONObject json) {
                beans.clear();
                // Each element's content, id and ctime fields become one bean, in response order.
                JSONArray jsonArray = json.getJSONArray("list");
                for (int i = 0; i < jsonArray.size(); i++) {
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    EmessageBean emessageBean = new EmessageBean();
                    emessageBean.setContent(jsonObject.getString("content"));
                    emessageBean.setMsgId(jsonObject.getString("id"));
                    emessageBean.setTime(jsonObject.getString("ctime"));
                    beans.add(emessageBean);
                }
                getMessageList();
            }
        });
    }

    private void getMessageList() {
        // Every fetched bean becomes one Evidence_Msg row for this user, with issee set to 0.
        for (int i = 0; i < beans.size(); i++) {
            EDatabaseHelper instance = EDatabaseHelper.getInstance();
            HashMap map = new HashMap();
            map.put("userid", Constant.getUserid());
            map.put("msgid", beans.get(i).getMsgId());
            map.put("content", beans.get(i).getContent());
            map.put("time", beans.get(i).getTime());
            map.put("issee", 0);
            instance.insertData("Evidence_Msg", map);
        }
        // Reads the whole table for the user, so rows from earlier fetches are shown too, not just
        // this response.
        selectSqlMess();
    }

    private void selectSqlMess() {

        // '%d' writes the numeric user id inside quotes. The clear-all delete selects rows the
        // same way.
        String sql = String.format(
                "select * from %s where userid = '%d'", "Evidence_Msg", Constant.getUserid());
        tagBeanList = EDatabaseHelper.getInstance().getMessageData(sql);
        // Null or no rows shows the empty view. In that case the adapter is not created yet.
        if (tagBeanList == null || tagBeanList.size() == 0) {
            message_rv.setVisibility(View.GONE);
            empty_ll.setVisibility(View.VISIBLE);
        } else {
            message_rv.setVisibility(View.VISIBLE);
            empty_ll.setVisibility(View.GONE);
            // The adapter is built once, from the first non-empty result. Later reloads pass the
            // new list through notifyData.
            if (adapter == null) {
                adapter = new EMessageAdapter(tagBeanList, helper);
                message_rv.setAdapter(adapter);
            } else {
                adapter.notifyData(tagBeanList);
            }
        }
    }

    @Override
    public boolean onMove(int srcPosition, int targetPosition) {
        return false;
    }

    @Override
    public void onSwiped(int pos) {
    }

    @Override
    public void onItemViewClick(RecyclerView.ViewHolder holder, View v) {
        // Indexes tagBeanList, which holds the list last given to the adapter.
        int position = holder.getAdapterPosition();
        switch (v.getId()) {
            case R.id.message_ll:
                if (tagBeanList != null && tagBeanList.size() != 0) {
                    // Only messages with non-empty content open the detail screen. Its result is
                    // handled in onActivityResult.
                    if (!TextUtils.isEmpty(tagBeanList.get(position).getContent())) {
                        Intent intent = new Intent(EMessageActivity.this, EMessageItemActivity.class);
                        intent.putExtra("MESSAGE_CONTENT_CODE", tagBeanList.get(position));
                        startActivityForResult(intent, Constant.MESSAGE_REQUEST_CODE);
                    }
                }
                break;
            case R.id.message_btn:
                // 转义单引号，防止消息id破坏SQL语句
                String msgId = String.valueOf(tagBeanList.get(position).getMsgId()).replace("'", "''");
                String delete = String.format(
                        "delete from %s where msgid = '%s' ", "Evidence_Msg", msgId);
                // Removes every Evidence_Msg row with this msgid. The in-memory list is trimmed
                // below instead of reading the table again.
                EDatabaseHelper.getInstance().updateData(delete);
                // remove(Object) drops the first element equal to the one at this position.
                tagBeanList.remove(tagBeanList.get(position));
                adapter.notifyData(tagBeanList);
                break;
        }
    }

    private void initListener() {
        toolbar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        toolbar.setRightTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Nothing to clear, so only a toast is shown and no dialog opens.
                if (tagBeanList == null || tagBeanList.size() == 0) {
                    Toast.makeText(EMessageActivity.this, "没有可删除消息", Toast.LENGTH_SHORT).show();
                } else {
                    new MaterialDialog.Builder(Objects.requireNonNull(EMessageActivity.this)).content("是否清空消息")
                            .positiveText("确认").negativeText("取消").onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            String delete = String.format(
                                    "delete from %s where userid = '%d'", "Evidence_Msg", Constant.getUserid());
                            // Deletes all of the current user's rows, using the same quoted-id
                            // match as selectSqlMess.
                            EDatabaseHelper.getInstance().updateData(delete);
                            tagBeanList.clear();
                            adapter.notifyData(tagBeanList);
                            // The list was just cleared, so this check shows the empty view.
                            if (tagBeanList == null || tagBeanList.size() == 0) {
                                message_rv.setVisibility(View.GONE);
                                empty_ll.setVisibility(View.VISIBLE);
                            } else {
                                message_rv.setVisibility(View.VISIBLE);
                                empty_ll.setVisibility(View.GONE);
                            }
                        }
                    }).show();
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The table is read again only when both the request and result codes match. Any other
        // result leaves the list as it is.
        if (requestCode == Constant.MESSAGE_REQUEST_CODE && resultCode == Constant.MESSAGE_RESULT_CODE) {
            selectSqlMess();
        }
    }

}
