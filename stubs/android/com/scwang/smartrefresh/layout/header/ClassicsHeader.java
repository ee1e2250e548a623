package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Stand-in for the SmartRefreshLayout library's ClassicsHeader: a line of text above the list that
 * tells the pull-down state, with the time of the last finished refresh unless that is turned off.
 * SmartRefreshLayout shows and hides it.
 */
public class ClassicsHeader extends TextView {
    private boolean enableLastTime = true;
    private Date lastTime;

    public ClassicsHeader(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        setPadding(padding, padding, padding, padding);
        setVisibility(GONE);
    }

    public ClassicsHeader setEnableLastTime(boolean enable) {
        enableLastTime = enable;
        return this;
    }

    public void show(String state) {
        if (enableLastTime && lastTime != null) {
            state += "\nLast update " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(lastTime);
        }
        setText(state);
        setVisibility(VISIBLE);
    }

    public void hide(boolean refreshed) {
        if (refreshed) {
            lastTime = new Date();
        }
        setVisibility(GONE);
    }
}
