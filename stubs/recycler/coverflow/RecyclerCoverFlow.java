// Stand-in for recycler.coverflow.RecyclerCoverFlow (RecyclerCoverFlow library), written from the
// app's calls: a RecyclerView with its own CoverFlowLayoutManger that snaps the nearest item to the
// centre when scrolling stops and reports it.
package recycler.coverflow;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

public class RecyclerCoverFlow extends RecyclerView {
    private CoverFlowLayoutManger manager;

    public RecyclerCoverFlow(Context context) {
        this(context, null);
    }

    public RecyclerCoverFlow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerCoverFlow(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        manager = new CoverFlowLayoutManger();
        setLayoutManager(manager);
    }

    public void setOnItemSelectedListener(CoverFlowLayoutManger.OnSelected listener) {
        manager.setOnSelected(listener);
    }

    @Override
    public void onScrollStateChanged(int state) {
        super.onScrollStateChanged(state);
        if (state != SCROLL_STATE_IDLE) return;
        int dx = manager.distanceToCentre();
        if (dx != 0) smoothScrollBy(dx, 0);
        else manager.dispatchSelected();
    }
}
