// Stand-in for the like-button widget library: a heart-like toggle, red when liked, grey when not.
package com.like;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class LikeButton extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean liked;
    private OnLikeListener listener;

    public LikeButton(Context context) {
        this(context, null);
    }

    public LikeButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * Style attributes such as icon type and size are ignored, unlike the real widget.
     */
    public LikeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setClickable(true);
    }

    public void setOnLikeListener(OnLikeListener listener) {
        this.listener = listener;
    }

    public void setLiked(Boolean liked) {
        this.liked = liked != null && liked;
        invalidate();
    }

    public boolean isLiked() {
        return liked;
    }

    @Override
    public boolean performClick() {
        setLiked(!liked);
        if (listener != null) {
            if (liked) {
                listener.liked(this);
            } else {
                listener.unLiked(this);
            }
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = (int) (32 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    /**
     * Draws a plain heart with no animation; the real widget animates icon drawables.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        float s = Math.min(getWidth(), getHeight());
        float cx = getWidth() / 2f, cy = (getHeight() - s) / 2f + 0.543f * s, r = 0.293f * s;
        paint.setColor(liked ? Color.rgb(229, 57, 53) : Color.rgb(189, 189, 189));
        canvas.drawCircle(cx - 0.207f * s, cy - 0.207f * s, r, paint);
        canvas.drawCircle(cx + 0.207f * s, cy - 0.207f * s, r, paint);
        canvas.save();
        canvas.rotate(45, cx, cy);
        canvas.drawRect(cx - r, cy - r, cx + r, cy + r, paint);
        canvas.restore();
    }
}
