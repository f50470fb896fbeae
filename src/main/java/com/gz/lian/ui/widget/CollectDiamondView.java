/*
 * Scatters up to twelve tappable diamond labels over a 3 by 4 grid and animates each one toward a
 * target point when it is collected. setDimonds rebuilds the grid cells from the current size and
 * margins. addDimond then puts each Diamond in a randomly chosen free cell and removes that cell,
 * so no two labels share one. When a tapped label's slide ends, the collect listener is told and
 * the view and its list entry are removed; if no child views remain but diamonds do, the next
 * batch is laid out. An invisible sample label, measured at layout time, supplies childWidth and
 * childHeight, which keep random offsets inside a cell.
 */
package com.gz.lian.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.gz.lian.R;
import com.gz.lian.mode.Diamond;
import com.gz.lian.utils.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 游戏界面领取钻石界面
 */
public class CollectDiamondView extends RelativeLayout {

    /**
     * Free grid cells; buildPosition removes each cell it hands out, so only initCells makes them
     * available again.
     */
    private List<Rect> mCellList = new ArrayList<>();
    private List<Diamond> mDimaondsList;
    private OnCollectListener mOnCollectListener;
    private OnDoubleClickListener mOnDoubleClickListener;

    /**
     * Target of collect animations in this view's coordinates; null means the top-left corner.
     */
    private Point mAnimationRemovePoint = null;
    /**
     * The margins are read by initCells, so they must be set before setDimonds to keep cells out
     * of those bands.
     */
    private int marginTop = 0;
    private int marginBottom = 0;
    /**
     * Size of one label plus 10 px, written by the layout listener; the value is zero until that
     * listener runs.
     */
    private int childWidth = 0;
    private int childHeight = 0;
    /**
     * Time of the last touch-down that was not counted as a double click.
     */
    private long lastClickTime = 0;

    public CollectDiamondView(Context context) {
        super(context);
        initChildSize();
    }

    public CollectDiamondView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initChildSize();
    }

    public CollectDiamondView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initChildSize();
    }

    /**
     * Splits the area between the margins into 3 columns and 4 rows, and needs the view to be laid
     * out already. Example: 300 by 500 with margins of 50 gives cells 100 by 100, the first at (0,
     * 50).
     */
    private void initCells() {
        mCellList.clear();


        int w = getWidth() / 3;
        int h = (getHeight() - marginTop - marginBottom) / 4;

        Rect cell;
        Point leftTop;
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 4; j++) {
                leftTop = new Point(i * w, marginTop + j * h);
                cell = new Rect(leftTop.x, leftTop.y, leftTop.x + w, leftTop.y + h);
                mCellList.add(cell);
            }
        }
    }

    /**
     * Keeps a reference to the caller's list, so later removals and clearing change that same
     * list.
     */
    public void setDimonds(List<Diamond> dimaondsList) {
        mDimaondsList = dimaondsList;
        initCells();
        for (int i = 0; i < mDimaondsList.size(); i++) {
            // Only twelve cells exist, so at most the first twelve diamonds are placed; the rest
            // wait in the list for a later batch.
            if (i >= 12) break;
            addDimond(mDimaondsList.get(i));
        }
    }

    public void clearDimonds() {
        removeAllViews();
        if (mDimaondsList != null)
            mDimaondsList.clear();
    }

    public int getDiamondSize() {
        if (mDimaondsList == null) return 0;
        return mDimaondsList.size();
    }

    public List<Diamond> getDiamonds() {
        return mDimaondsList;
    }

    /**
     * Adds an invisible label with the same drawable, text size and a sample amount as real
     * labels, so that its measured size bounds a real label. The listener stays registered and
     * updates the size on every global layout.
     */
    private void initChildSize() {
        final TextView tv = new TextView(getContext());
        AnimationDrawable anim = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_diamond);
        anim.setBounds(0, 0, anim.getIntrinsicWidth(), anim.getIntrinsicHeight());
        tv.setCompoundDrawables(null, anim, null, null);
        tv.setText("0.00000");
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tv.setVisibility(INVISIBLE);
        tv.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        addView(tv);
        tv.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                childWidth = tv.getMeasuredWidth() + 10;
                childHeight = tv.getMeasuredHeight() + 10;
            }
        });
    }

    /**
     * Returns without adding anything once no free cell is left. The Diamond is kept in the view's
     * tag so onAnimationFinish can find it.
     */
    public void addDimond(final Diamond dimaond) {
        if (mCellList.size() == 0) return;
        final TextView tv = new TextView(getContext());
        AnimationDrawable anim = (AnimationDrawable) getResources().getDrawable(R.drawable.anim_diamond);
        anim.setBounds(0, 0, anim.getIntrinsicWidth(), anim.getIntrinsicHeight());
        tv.setCompoundDrawables(null, anim, null, null);
        tv.setText(Utils.decimalFormat(dimaond.getDiamond(), "0.#####"));
        tv.setTextColor(Color.WHITE);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
        tv.setTag(dimaond);
        anim.start();

        Point point = buildPosition();
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Left and top margins place the label at the chosen point inside this RelativeLayout.
        layoutParams.setMargins(point.x, point.y, 0, 0);
        tv.setLayoutParams(layoutParams);
        addView(tv);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                int x;
                int y;
                if (mAnimationRemovePoint == null) {
                    x = 0;
                    y = 0;
                } else {
                    x = mAnimationRemovePoint.x;
                    y = mAnimationRemovePoint.y;
                }
                // Offsets from the label to the target, shifted a further 15 px left and 10 px up.
                // Example: a label at (200, 300) and a target at (40, 20) move by (-175, -290).
                int xx = (int) (x - v.getX());
                int yy = (int) (y - v.getY());
                xx -= 15;
                yy -= 10;
                ((TextView) v).setText("");
                TranslateAnimation ani = new TranslateAnimation(0, xx, 0, yy);
                ani.setDuration(800);
                ani.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // The label and its data are removed only when the slide ends, not when it
                        // is tapped.
                        onAnimationFinish(v);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
                v.startAnimation(ani);
            }
        });
    }

    /**
     * The list entry is matched by equal getId() rather than by object identity, and only the
     * first match is removed.
     */
    private void onAnimationFinish(View v) {
        Diamond dimaond = (Diamond) v.getTag();
        if (mOnCollectListener != null) {
            mOnCollectListener.onCollect(dimaond);
        }
        removeView(v);
        for (int i = 0; i < mDimaondsList.size(); i++) {
            Diamond d = mDimaondsList.get(i);
            if (d.getId().equals(dimaond.getId())) {
                mDimaondsList.remove(i);
                break;
            }
        }
        // Once no child views remain and diamonds are still listed, the grid is rebuilt and the
        // next batch of up to twelve is placed.
        if (getChildCount() == 0 && mDimaondsList.size() > 0) {
            setDimonds(mDimaondsList);
        }
    }

    /**
     * Starts the same flight on every child, then removes all views and clears the list at once,
     * without calling the collect listener for each diamond.
     */
    public void collectAll() {
        for (int i = 0; i < getChildCount(); i++) {
            final View v = getChildAt(i);
            int x;
            int y;
            if (mAnimationRemovePoint == null) {
                x = 0;
                y = 0;
            } else {
                x = mAnimationRemovePoint.x;
                y = mAnimationRemovePoint.y;
            }
            int xx = (int) (x - v.getX());
            int yy = (int) (y - v.getY());
            xx -= 15;
            yy -= 10;
            ((TextView) v).setText("");
            TranslateAnimation ani = new TranslateAnimation(0, xx, 0, yy);
            ani.setDuration(800);
            v.startAnimation(ani);
        }
        removeAllViews();
        mDimaondsList.clear();
    }

    /**
     * Takes a random free cell out of the list and picks an offset that keeps a childWidth by
     * childHeight label inside it. Example: a 100 by 100 cell at (100, 50) with size 60 by 40
     * gives x in 100..139 and y in 50..109; when the label is taller than the cell, y stays at the
     * cell top.
     */
    private Point buildPosition() {
        Random r = new Random();
        int position = r.nextInt(mCellList.size());
        Rect cell = mCellList.get(position);
        mCellList.remove(position);
        Point res = new Point();
        int randomPaddingX = r.nextInt(cell.right - cell.left - childWidth);
        int showHeight = cell.bottom - cell.top - childHeight;
        int randomPaddingY = showHeight < 0 ? 0 : r.nextInt(showHeight);
        res.set(cell.left + randomPaddingX, cell.top + randomPaddingY);
        return res;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A second touch-down within 500 ms of the recorded one fires the listener without
                // updating lastClickTime, so a third quick tap is also measured against the first.
                if ((System.currentTimeMillis() - lastClickTime) < 500) {
                    if (mOnDoubleClickListener != null) {
                        mOnDoubleClickListener.onClick(this);
                    }
                } else {
                    lastClickTime = System.currentTimeMillis();
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    public void setMarginTop(int marginTop) {
        this.marginTop = marginTop;
    }

    public void setMarginBottom(int marginBottom) {
        this.marginBottom = marginBottom;
    }

    public void setAnimationRemovePoint(Point animationRemovePoint) {
        this.mAnimationRemovePoint = animationRemovePoint;
    }

    public void setOnCollectListener(OnCollectListener mOnCollectListener) {
        this.mOnCollectListener = mOnCollectListener;
    }

    public void setOnDoubleClickListener(OnDoubleClickListener mOnDoubleClickListener) {
        this.mOnDoubleClickListener = mOnDoubleClickListener;
    }

    public interface OnCollectListener {
        void onCollect(Diamond dimaond);
    }

    public interface OnDoubleClickListener {
        void onClick(View v);
    }
}
