/*
 * Translates ItemTouchHelper events into listener calls by adapter position. The helper calls
 * getMovementFlags, onMove and onSwiped, and clicks on item views are forwarded separately through
 * onItemViewClick. The declared flags always allow vertical drags and horizontal swipes. The
 * canDrag and canSwipe switches, both false at construction, decide whether a long-press drag or a
 * swipe can start. With a null listener every callback does nothing, and onMove reports no move.
 */
package com.sylero.evidence.base;

import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

/**
 * ItemTouchHelper callback that hands moves, swipes and item-view clicks to a listener by adapter
 * position. Dragging and swiping stay off until setCanDrag / setCanSwipe turn them on.
 */
public class LItemTouchCallback extends ItemTouchHelper.Callback {

    /**
     * Receives the translated events. Positions are the adapter positions of the holders at the
     * moment the event fires.
     */
    public interface OnItemTouchCallbackListener {
        /**
         * Returns true when the item was moved.
         */
        boolean onMove(int srcPosition, int targetPosition);

        void onSwiped(int adapterPosition);

        void onItemViewClick(RecyclerView.ViewHolder holder, View view);
    }

    /**
     * May be null; each forwarding method checks it before calling.
     */
    private final OnItemTouchCallbackListener onItemTouchCallbackListener;
    private boolean canDrag = false;
    private boolean canSwipe = false;

    public LItemTouchCallback(OnItemTouchCallbackListener onItemTouchCallbackListener) {
        this.onItemTouchCallbackListener = onItemTouchCallbackListener;
    }

    /**
     * Read by ItemTouchHelper through isLongPressDragEnabled, so the change applies to the next
     * long press.
     */
    public void setCanDrag(boolean canDrag) {
        this.canDrag = canDrag;
    }

    public void setCanSwipe(boolean canSwipe) {
        this.canSwipe = canSwipe;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return canDrag;
    }

    @Override
    public boolean isItemViewSwipeEnabled() {
        return canSwipe;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        int swipeFlags = ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT;
        return makeMovementFlags(dragFlags, swipeFlags);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
        if (onItemTouchCallbackListener != null) {
            // The listener's result tells ItemTouchHelper whether the item moved; dragging row 2
            // onto row 4 passes (2, 4). Either position can be RecyclerView.NO_POSITION (-1) while
            // an adapter update is pending.
            return onItemTouchCallbackListener.onMove(viewHolder.getAdapterPosition(), target.getAdapterPosition());
        }
        return false;
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        if (onItemTouchCallbackListener != null) {
            // The swipe direction is dropped; the listener only learns which position was swiped.
            onItemTouchCallbackListener.onSwiped(viewHolder.getAdapterPosition());
        }
    }

    /**
     * ItemTouchHelper never calls this. Other code calls it to route an item-view click to the
     * same listener.
     */
    public void onItemViewClick(RecyclerView.ViewHolder viewHolder, View view) {
        if (onItemTouchCallbackListener != null) {
            onItemTouchCallbackListener.onItemViewClick(viewHolder, view);
        }
    }
}
