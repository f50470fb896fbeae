/*
 * A vertical index strip: a search icon bitmap sits at the top, followed by one row per string in
 * caseList. Each row is exactly as tall as the selection background bitmap, and the selected row
 * is drawn on that background in white text. The measured size, the drawing and the touch
 * hit-testing all use the same geometry from the two bitmaps and padding. Because of that,
 * setCaseList asks for a new layout, while a change of selection only asks for a redraw. Down and
 * move touches pick a row and report it; up and cancel report the end of the gesture.
 */
package com.gz.lian.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.gz.lian.R;
import com.gz.lian.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class IndexBar extends View {

    public interface OnSelectListener {
        void onSelect(String selected);
        void onTouchEnd();
    }

    /**
     * Each entry must be non-empty, because onDraw measures the first character of every entry.
     */
    private List<String> caseList = new ArrayList<>();
    /**
     * Rows are matched to this with equals(), so duplicate entries would all be highlighted; null
     * highlights nothing.
     */
    private String selectStr;
    private Bitmap searchBg;
    private Bitmap selectBg;
    /**
     * Vertical gap between the search icon and the first row; init() replaces this with 5dp
     * converted to pixels.
     */
    private int padding = 10;
    private OnSelectListener mOnSelectListener;
    private Context mContext;

    public IndexBar(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public IndexBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    public IndexBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init();
    }

    private void init() {
        padding = Utils.dp2px(mContext, 5);
        searchBg = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.contact_index_search);
        selectBg = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.contact_index_bg);
    }

    public void setCaseList(List<String> caseList) {
        this.caseList = caseList;
        requestLayout();
    }

    public void setSelectedCase(String caseStr) {
        this.selectStr = caseStr;
        invalidate();
    }

    public void setOnSelectListener(OnSelectListener onSelectListener) {
        mOnSelectListener = onSelectListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The measure specs are ignored. Width is the selection bitmap plus horizontal padding.
        // Height is the search icon, the gap and one selection-bitmap height per entry, plus
        // vertical padding; for example 40 + 10 + 26 × 30 gives 830 px before padding.
        setMeasuredDimension(selectBg.getWidth() + getPaddingRight() + getPaddingLeft(),
                searchBg.getHeight() + padding + selectBg.getHeight() * caseList.size() + getPaddingTop() + getPaddingBottom());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(Color.BLACK);
        paint.setTextSize(25);
        paint.setAntiAlias(true);

        Bitmap temp = searchBg;
        // Centres the icon horizontally within the width minus the right padding.
        canvas.drawBitmap(temp, (getWidth() - getPaddingRight() - temp.getWidth()) / 2, 0, paint);

        int top = searchBg.getHeight() + padding;
        for (int i = 0; i < caseList.size(); i++) {
            String tempStr = caseList.get(i);
            if (selectStr != null && selectStr.equals(tempStr)) {
                paint.setColor(Color.WHITE);
                canvas.drawBitmap(selectBg, 0, selectBg.getHeight() * i + top, paint);
            } else {
                paint.setColor(Color.BLACK);
            }
            Rect rect = new Rect();
            // Only the first character is measured, so the x offset centres that character.
            paint.getTextBounds(tempStr, 0, 1, rect);
            Paint.FontMetricsInt fm = paint.getFontMetricsInt();
            // fm.top is negative, so this centres the text vertically in its row. For a 30 px row
            // with top -24 and bottom 6: (30 - 6 + 24) / 2 = 24 px below the row's top.
            int baseline = (selectBg.getHeight() - fm.bottom - fm.top) / 2 + selectBg.getHeight() * i + top;
            canvas.drawText(tempStr, (getWidth() - getPaddingRight()) / 2 - rect.width() / 2, baseline, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                handleTouch(event);
                break;
            case MotionEvent.ACTION_MOVE:
                handleTouch(event);
                break;
            case MotionEvent.ACTION_UP:
                if (mOnSelectListener != null) mOnSelectListener.onTouchEnd();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (mOnSelectListener != null) mOnSelectListener.onTouchEnd();
                break;
        }
        // Returning true for every action keeps the following move and up events coming to this
        // view after a down.
        return true;
    }

    private void handleTouch(MotionEvent event) {
        int y = (int) event.getY();
        // Touches on the search icon are ignored. A touch in the gap below it falls into row 0,
        // since only the lower edge of each row is tested.
        if (y <= searchBg.getHeight()) return;
        int top = searchBg.getHeight() + padding;
        for (int i = 0; i < caseList.size(); i++) {
            // Example: with a 40 px icon, 10 px gap and 30 px rows, y = 95 fails row 0 (≤ 80) and
            // matches row 1 (≤ 110). A y below the last row selects nothing.
            if (y <= top + selectBg.getHeight() * (i + 1)) {
                selectStr = caseList.get(i);
                if (mOnSelectListener != null) mOnSelectListener.onSelect(selectStr);
                invalidate();
                break;
            }
        }
    }
}
