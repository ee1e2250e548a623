package com.sylero.evidence.util;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Sets up RecyclerViews.
 */
public class RecyclerViewUtils {
    private static RecyclerViewUtils instance;

    public static synchronized RecyclerViewUtils getInstance() {
        if (instance == null) {
            instance = new RecyclerViewUtils();
        }
        return instance;
    }

    /**
     * Gives the list a vertical LinearLayoutManager.
     */
    public void setLinearManager(RecyclerView recyclerView, Context context) {
        recyclerView.setLayoutManager(new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false));
    }
}
