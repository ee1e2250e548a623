/*
 * Shows the text of a single message passed in through its Intent and marks that message as seen
 * in the local Evidence_Msg table. It reuses the message list's row layout, hides the swipe row
 * and shows only the plain text block. Leaving through the toolbar's left title or the back key
 * sets the same result code before finishing, so the caller can refresh its list.
 */
package com.sylero.evidence.homepage;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sylero.evidence.R;
import com.sylero.evidence.base.Constant;
import com.sylero.evidence.base.EBaseActivity;
import com.sylero.evidence.database.EDatabaseHelper;
import com.sylero.evidence.homepage.model.EmessageBean;
import com.sylero.evidence.util.SwipeMenuLayout;
import com.sylero.evidence.view.SimpleToolbar;

public class EMessageItemActivity extends EBaseActivity {
    /**
     * Kept as a field because initView finds it and initData writes the message text into it
     * later.
     */
    private TextView message_item_tv;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adapter_message_layout);
        // initView must run first, since initData uses message_item_tv, which is assigned there.
        initView();
        initData();
    }

    private void initView() {
        //初始化控件
        SwipeMenuLayout message_swipe = findViewById(R.id.message_swipe);
        LinearLayout message_item_ll = findViewById(R.id.message_item_ll);
        SimpleToolbar mMessage_message_item_toolbar = findViewById(R.id.message_item_toolbar);
        message_item_tv = findViewById(R.id.message_item_tv);

        //创建页面toolbar
        mMessage_message_item_toolbar.singleTitle("消息详情", View.VISIBLE, View.GONE, View.GONE);
        //页面显隐设置
        message_swipe.setVisibility(View.GONE);
        message_item_ll.setVisibility(View.VISIBLE);

        //toolbar点击事件
        mMessage_message_item_toolbar.setLeftTitleClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the same result code as the back-key path, so the caller gets it whichever
                // way the screen is closed.
                setResult(Constant.MESSAGE_RESULT_CODE);
                finish();
            }
        });
    }

    private void initData() {
        Intent intent = getIntent();
        // If the extra is missing, messageBean is null and the screen shows no text and changes no
        // row.
        EmessageBean messageBean = (EmessageBean) intent.getSerializableExtra("MESSAGE_CONTENT_CODE");
        if (messageBean != null) {
            message_item_tv.setText(messageBean.getContent());
            // escape quotes so the id cannot break out of the SQL literal
            String msgId = String.valueOf(messageBean.getMsgId()).replace("'", "''");
            // For msgId 12 this builds "update Evidence_Msg set issee = 1 where msgid = '12' "; an
            // id a'b becomes 'a''b' inside the literal.
            String sql = String.format("update %s set issee = 1 where msgid = '%s' ", "Evidence_Msg",
                    msgId);
            EDatabaseHelper.getInstance().updateData(sql);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the back key closes the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            setResult(Constant.MESSAGE_RESULT_CODE);
            finish();
        }
        // The key event is still passed to the superclass for every key, including back after
        // finish has been called.
        return super.onKeyDown(keyCode, event);
    }
}
