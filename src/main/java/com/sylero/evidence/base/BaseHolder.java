package com.sylero.evidence.base;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.sylero.evidence.homepage.model.EvidenceBean;

import java.util.List;

/**
 * Base view holder of the app's lists. Subclasses register the holder as click listener of their
 * views; by default a click is handed to the list's LItemTouchHelper.
 */
public class BaseHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
    protected LItemTouchHelper touch;

    public BaseHolder(View itemView) {
        super(itemView);
    }

    public void setLItemTouchHelper(LItemTouchHelper touch) {
        this.touch = touch;
    }

    public Context getContext() {
        return itemView.getContext();
    }

    /**
     * Binds one item; does nothing unless a subclass overrides it.
     */
    public void onBind(BaseBean item) {
    }

    /**
     * Binds a list of evidence; does nothing unless a subclass overrides it.
     */
    public void onBind(List<EvidenceBean> list, int position, int extra, boolean isData) {
    }

    @Override
    public void onClick(View v) {
        if (touch != null) {
            touch.onItemViewClick(this, v);
        }
    }
}
