/*
 * Lets the user place a picture under a fixed square crop frame and cut that region out. One
 * Matrix holds the placement: reset fits the picture when the size or drawable changes, finger
 * drags and ScaleGestureDetector pinches add to it, and fix runs after each change to pull it back
 * over the frame. onDraw paints the dim surround and border over the picture, and clip replays the
 * same matrix onto a frame-sized bitmap.
 */
package com.gz.lian.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * Avatar cropper: the picture can be dragged and pinch-zoomed under a square frame in the middle,
 * the outside dimmed. The picture always covers the frame, and clip() returns what the frame shows.
 */
public class ClipImageView extends ImageView {

    private final Matrix matrix = new Matrix();
    private final RectF frame = new RectF();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    /**
     * Centroid of the pointers in the previous touch event and their count, set to 0 after a
     * finger lifts; a drag is applied only when the count matches.
     */
    private float lastX, lastY;
    private int lastCount;

    public ClipImageView(Context context) {
        this(context, null);
    }

    public ClipImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setScaleType(ScaleType.MATRIX);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                matrix.postScale(detector.getScaleFactor(), detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                fix();
                return true;
            }
        });
    }

    /** The picture cut to the frame, at screen size; null when there is no picture. */
    public Bitmap clip() {
        Drawable drawable = getDrawable();
        if (drawable == null || frame.isEmpty()) return null;
        Bitmap bitmap = Bitmap.createBitmap((int) frame.width(), (int) frame.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // Shifting by the frame's corner puts it at the bitmap origin, so the on-screen matrix
        // then places the picture exactly as displayed.
        canvas.translate(-frame.left, -frame.top);
        canvas.concat(matrix);
        drawable.draw(canvas);
        return bitmap;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        reset();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Frame side is the shorter view side minus 40dp, 20dp on each side; e.g. 1080x1920 at
        // density 3 gives 960, frame (60,480)-(1020,1440).
        float side = Math.min(w, h) - 40 * getResources().getDisplayMetrics().density;
        frame.set((w - side) / 2, (h - side) / 2, (w + side) / 2, (h + side) / 2);
        reset();
    }

    /** Scales the picture to just cover the frame, centred on it. */
    private void reset() {
        Drawable d = getDrawable();
        // frame is still null when ImageView's constructor sets an android:src drawable.
        if (frame == null || d == null || frame.isEmpty() || d.getIntrinsicWidth() <= 0 || d.getIntrinsicHeight() <= 0) return;
        // The larger ratio makes the picture cover the frame both ways; e.g. 2000x1000 into a 960
        // frame gives max(0.48, 0.96) = 0.96, a 1920x960 picture, then shifted so its centre sits
        // on the frame's centre.
        float scale = Math.max(frame.width() / d.getIntrinsicWidth(), frame.height() / d.getIntrinsicHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate(frame.centerX() - d.getIntrinsicWidth() * scale / 2, frame.centerY() - d.getIntrinsicHeight() * scale / 2);
        setImageMatrix(matrix);
    }

    /** Keeps the frame covered: scales up if the picture got smaller than it, then closes gaps. */
    private void fix() {
        Drawable d = getDrawable();
        if (d == null) return;
        RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
        matrix.mapRect(r);
        // After pinching in too far, scales about the frame centre just enough that the short side
        // fits again, then maps the bounds anew for the gap checks.
        if (r.width() < frame.width() || r.height() < frame.height()) {
            float s = Math.max(frame.width() / r.width(), frame.height() / r.height());
            matrix.postScale(s, s, frame.centerX(), frame.centerY());
            r.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
            matrix.mapRect(r);
        }
        // Once the picture is at least frame size, a gap can open on one side per axis only, and
        // pulling that edge to the frame closes it; e.g. left 100 against frame left 60 gives dx
        // -40.
        float dx = r.left > frame.left ? frame.left - r.left : r.right < frame.right ? frame.right - r.right : 0;
        float dy = r.top > frame.top ? frame.top - r.top : r.bottom < frame.bottom ? frame.bottom - r.bottom : 0;
        matrix.postTranslate(dx, dy);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        scaleDetector.onTouchEvent(event);
        int count = event.getPointerCount();
        float x = 0, y = 0;
        for (int i = 0; i < count; i++) {
            x += event.getX(i);
            y += event.getY(i);
        }
        x /= count;
        y /= count;
        int action = event.getActionMasked();
        // Moving only when the pointer count is unchanged keeps the centroid jump from an added
        // finger out of the drag; on pointer-up the count is stored as 0, so the next move, with
        // one finger fewer, also skips.
        if (action == MotionEvent.ACTION_MOVE && count == lastCount) {
            matrix.postTranslate(x - lastX, y - lastY);
            fix();
        } else if (action == MotionEvent.ACTION_POINTER_UP) {
            count = 0;
        }
        lastX = x;
        lastY = y;
        lastCount = count;
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(0x99000000);
        // Four non-overlapping strips, full-width above and below plus side pieces between frame
        // top and bottom, dim everything outside the frame evenly.
        canvas.drawRect(0, 0, getWidth(), frame.top, paint);
        canvas.drawRect(0, frame.bottom, getWidth(), getHeight(), paint);
        canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
        canvas.drawRect(frame.right, frame.top, getWidth(), frame.bottom, paint);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(getResources().getDisplayMetrics().density);
        paint.setColor(0xffffffff);
        canvas.drawRect(frame, paint);
    }
}
