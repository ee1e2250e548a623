/*
 * Extends the support-library ItemTouchHelper so that a RecyclerView gets drag and swipe handling
 * through an LItemTouchCallback, which reports to the caller's listener. newInstance builds the
 * callback and wraps it in a helper. It stores the callback in the helper's own field and attaches
 * the helper to the list. The remaining methods forward to that stored callback.
 */
package com.sylero.evidence.base;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

public class LItemTouchHelper extends ItemTouchHelper {
    /**
     * Stays null until setCallback runs; the forwarding methods below read only this field, not
     * the callback passed to the super constructor.
     */
    private LItemTouchCallback callback;
    public LItemTouchHelper(Callback callback) {
        super(callback);
    }

    public static LItemTouchHelper newInstance(RecyclerView recyclerView,
                                               LItemTouchCallback.OnItemTouchCallbackListener onItemTouchCallbackListener){
        // Passes true for both canDrag and canSwipe.
        return newInstance(recyclerView, true, true, onItemTouchCallbackListener);
    }

    public static LItemTouchHelper newInstance(RecyclerView recyclerView,
                                               boolean canDrag, boolean canSwipe, LItemTouchCallback.OnItemTouchCallbackListener onItemTouchCallbackListener){
        LItemTouchCallback itemTouchCallback = new LItemTouchCallback(
                onItemTouchCallbackListener);

        LItemTouchHelper itemTouchHelper = new LItemTouchHelper(
                itemTouchCallback);
        itemTouchHelper.setCanDrag(canDrag);
        itemTouchHelper.setCanSwipe(canSwipe);
        itemTouchHelper.setCallback(itemTouchCallback);
        itemTouchHelper.attachToRecyclerView(recyclerView);
        return itemTouchHelper;
    }

    /**
     * Forwards only once setCallback has stored a callback; before that the call does nothing, so
     * its effect depends on being called after setCallback.
     */
    public void setCanDrag(boolean canDrag){
        if(callback != null){
            callback.setCanDrag(canDrag);
        }
    }

    public void setCanSwipe(boolean canSwipe){
        if(callback != null){
            callback.setCanSwipe(canSwipe);
        }
    }

    /**
     * Reports a swipe with direction 0; callback is dereferenced without a check, so setCallback
     * must already have run.
     */
    public void onSwiped(BaseHolder viewHolder){
        callback.onSwiped(viewHolder, 0);
    }

    public void onItemViewClick(RecyclerView.ViewHolder viewHolder, View view){
        callback.onItemViewClick(viewHolder, view);
    }

    public void setCallback(LItemTouchCallback callback) {
        this.callback = callback;
    }
}
