/*
 * Draws scores as a line in list order across the view's full width, with axes, a title and the
 * pass mark as a green dashed line. yOf scales values between minValue at the bottom and
 * Thresholds.maxScore at the top, both read on each draw.
 */
package com.bridemex.drivingtest;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.View;

import java.util.ArrayList;

/**
 * Line graph of test scores in their order, from minValue to Thresholds.maxScore, with the pass
 * mark as a dashed line.
 */
public class GraphView extends View {

	private final ArrayList<GraphPoint> points;
	private final String title;
	private final int minValue;
	private final boolean drawPoints;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public GraphView(Context context, ArrayList<GraphPoint> points, String title, int minValue, boolean drawPoints) {
		super(context);
		this.points = points;
		this.title = title;
		this.minValue = minValue;
		this.drawPoints = drawPoints;
		paint.setTextSize(14 * getResources().getDisplayMetrics().density);
	}

	/**
	 * Maps a score to a y position, e.g. minValue 0, maxScore 100, height 200 and value 85 give
	 * 200 - 85 * 200 / 100 = 30.
	 */
	private float yOf(float value, float height) {
		return height - (value - minValue) * height / (Thresholds.maxScore - minValue);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight();
		paint.setStrokeWidth(2);
		paint.setColor(Color.DKGRAY);
		canvas.drawLine(0, h - 1, w, h - 1, paint);
		canvas.drawLine(1, 0, 1, h, paint);
		canvas.drawText(title, 8, paint.getTextSize(), paint);
		paint.setColor(Color.rgb(0, 140, 0));
		// Dashes 10 px long every 20 px along the pass mark.
		for (float x = 0; x < w; x += 20)
			canvas.drawLine(x, yOf(Thresholds.passScore, h), x + 10, yOf(Thresholds.passScore, h), paint);
		paint.setColor(Color.rgb(0, 90, 200));
		paint.setStrokeWidth(4);
		// Points are spread evenly from 0 to the full width; a single point gets step 0 and sits
		// at x 0.
		float step = points.size() > 1 ? w / (points.size() - 1) : 0;
		for (int i = 0; i < points.size(); i++) {
			float x = i * step, y = yOf(points.get(i).value, h);
			if (i > 0)
				canvas.drawLine((i - 1) * step, yOf(points.get(i - 1).value, h), x, y, paint);
			if (drawPoints)
				canvas.drawCircle(x, y, 6, paint);
		}
	}
}
