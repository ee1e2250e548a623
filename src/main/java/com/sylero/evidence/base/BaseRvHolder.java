package com.sylero.evidence.base;

import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 监听点击
 */

public class BaseRvHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    public interface OnRvItemClickListener {
        void OnClickListener(View view, int position);
    }

    private OnRvItemClickListener mListener = null;

    /**
     * The listener may be null, in which case clicks are ignored.
     */
    public BaseRvHolder(final View root, final OnRvItemClickListener listener) {
        super(root);
        this.mListener = listener;
        // The holder handles clicks on the whole item root, not on child views.
        root.setOnClickListener(this);
    }


    @Override
    public void onClick(final View v) {
        // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the item is being removed
        // or laid out.
        if (mListener != null) mListener.OnClickListener(v, getAdapterPosition());
    }
}
