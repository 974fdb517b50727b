package com.obmerex.mobile.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import app.ui.OnIndexChangedListener;

/**
 * Check box with three states: 0 checked, 1 partly checked (a group with some of its recipients
 * picked) and 2 unchecked. A click checks an unchecked box, unchecks any other, and tells the owner
 * the new state.
 */
public class CustomCheckBox extends View implements View.OnClickListener {

    public static final int CHECKED = 0;
    public static final int PARTIAL = 1;
    public static final int UNCHECKED = 2;

    /**
     * The cell told of each change made by a click.
     */
    public OnIndexChangedListener owner;

    public int state = UNCHECKED;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomCheckBox(Context context) {
        super(context);
        setOnClickListener(this);
    }

    public CustomCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOnClickListener(this);
    }

    public void setState(int state) {
        this.state = state;
        applyState();
    }

    /**
     * Redraws the box for the current state.
     */
    public void applyState() {
        invalidate();
    }

    @Override
    public void onClick(View view) {
        // Unchecked becomes checked; checked and partly checked become unchecked.
        setState(state == UNCHECKED ? CHECKED : UNCHECKED);
        if (owner != null) {
            owner.onIndexChanged(state);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float width = getWidth();
        float height = getHeight();
        float side = Math.min(width, height);
        float left = (width - side) / 2;
        float top = (height - side) / 2;
        float border = side / 8;

        // Every state has the same grey frame; the inside tells the states apart.
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(Color.GRAY);
        canvas.drawRect(left, top, left + side, top + side, paint);
        paint.setColor(Color.WHITE);
        canvas.drawRect(left + border, top + border, left + side - border, top + side - border, paint);

        if (state == CHECKED) {
            // A green square filling the frame.
            paint.setColor(Color.rgb(0, 153, 0));
            canvas.drawRect(left + 2 * border, top + 2 * border, left + side - 2 * border, top + side - 2 * border, paint);
        } else if (state == PARTIAL) {
            // An orange bar across the middle.
            paint.setColor(Color.rgb(255, 140, 0));
            canvas.drawRect(left + 2 * border, top + side / 2 - border, left + side - 2 * border, top + side / 2 + border, paint);
        }
    }
}
