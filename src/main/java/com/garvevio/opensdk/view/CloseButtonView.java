/*
 * Draws a translucent dark circle with a white cross, scaled to whatever size the parent gives the
 * view.
 */
package com.garvevio.opensdk.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

/**
 * A round close button with a cross, drawn in code.
 */
public class CloseButtonView extends View {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint crossPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CloseButtonView(Context context) {
        super(context);
        circlePaint.setColor(Color.parseColor("#99000000"));
        crossPaint.setColor(Color.WHITE);
        // The stroke is 4dp converted to pixels by the screen density.
        crossPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
        crossPaint.setStrokeCap(Paint.Cap.ROUND);
        setClickable(true);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth();
        float h = getHeight();
        // The circle fits the shorter side, and the cross arms reach 0.4 of the radius. For
        // example, a 64 by 64 px view gives r = 32 and d = 12.8, so the lines run from 19.2 to
        // 44.8.
        float r = Math.min(w, h) / 2f;
        canvas.drawCircle(w / 2f, h / 2f, r, circlePaint);
        float d = r * 0.4f;
        canvas.drawLine(w / 2f - d, h / 2f - d, w / 2f + d, h / 2f + d, crossPaint);
        canvas.drawLine(w / 2f + d, h / 2f - d, w / 2f - d, h / 2f + d, crossPaint);
    }
}
