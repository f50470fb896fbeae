// Stand-in for recycler.coverflow.CoverFlowLayoutManger (RecyclerCoverFlow library), written from the
// app's calls: a horizontal carousel, centre item full size, neighbours smaller and overlapping.
package recycler.coverflow;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class CoverFlowLayoutManger extends RecyclerView.LayoutManager {

    public interface OnSelected {
        void onItemSelected(int position);
    }

    /** Centre-to-centre distance as a share of the item width, and the scale of side items. */
    private static final float SPACING = 0.7f, SIDE_SCALE = 0.8f;
    private int offset, itemWidth, itemHeight, selected;
    private OnSelected onSelected;

    void setOnSelected(OnSelected onSelected) {
        this.onSelected = onSelected;
    }

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean isAutoMeasureEnabled() {
        return true;
    }

    @Override
    public boolean canScrollHorizontally() {
        return true;
    }

    private int interval() {
        return Math.max(1, (int) (itemWidth * SPACING));
    }

    private int centred() {
        return Math.round(offset / (float) interval());
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            offset = 0;
            return;
        }
        detachAndScrapAttachedViews(recycler);
        View first = recycler.getViewForPosition(0);
        addView(first);
        measureChildWithMargins(first, 0, 0);
        itemWidth = getDecoratedMeasuredWidth(first);
        itemHeight = getDecoratedMeasuredHeight(first);
        detachAndScrapView(first, recycler);
        offset = Math.min(offset, interval() * (state.getItemCount() - 1));
        fill(recycler, state.getItemCount());
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int target = Math.max(0, Math.min(offset + dx, interval() * (state.getItemCount() - 1)));
        int consumed = target - offset;
        offset = target;
        fill(recycler, state.getItemCount());
        return consumed;
    }

    /** Lays out the items in view, farthest from the centre first so nearer ones are drawn over. */
    private void fill(RecyclerView.Recycler recycler, int count) {
        detachAndScrapAttachedViews(recycler);
        int centre = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2;
        int top = getPaddingTop() + Math.max(0, (getHeight() - getPaddingTop() - getPaddingBottom() - itemHeight) / 2);
        int sel = centred();
        for (int d = count; d >= 0; d--) {
            layoutItem(recycler, sel - d, count, centre, top);
            if (d > 0) layoutItem(recycler, sel + d, count, centre, top);
        }
        for (RecyclerView.ViewHolder holder : new ArrayList<>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }

    private void layoutItem(RecyclerView.Recycler recycler, int position, int count, int centre, int top) {
        int left = centre - itemWidth / 2 + position * interval() - offset;
        if (position < 0 || position >= count || left >= getWidth() || left + itemWidth <= 0) return;
        View view = recycler.getViewForPosition(position);
        addView(view);
        measureChildWithMargins(view, 0, 0);
        layoutDecorated(view, left, top, left + itemWidth, top + itemHeight);
        float away = Math.min(1, Math.abs(left + itemWidth / 2 - centre) / (float) interval());
        float scale = 1 - (1 - SIDE_SCALE) * away;
        view.setScaleX(scale);
        view.setScaleY(scale);
    }

    /** Pixels to scroll so the nearest item sits in the centre. */
    int distanceToCentre() {
        return centred() * interval() - offset;
    }

    void dispatchSelected() {
        int sel = centred();
        if (sel != selected) {
            selected = sel;
            if (onSelected != null) onSelected.onItemSelected(sel);
        }
    }
}
