// Stand-in for AChartEngine's SimpleSeriesRenderer (see ChartFactory): a series' colour.
package org.achartengine.renderer;

import android.graphics.Color;

public class SimpleSeriesRenderer {
	private int color = Color.BLUE;

	public int getColor() {
		return color;
	}

	public void setColor(int color) {
		this.color = color;
	}
}
