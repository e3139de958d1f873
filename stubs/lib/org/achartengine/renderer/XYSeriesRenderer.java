// Stand-in for AChartEngine's XYSeriesRenderer (see ChartFactory): the plain chart draws only the
// colour; the other settings are kept.
package org.achartengine.renderer;

import org.achartengine.chart.PointStyle;

public class XYSeriesRenderer extends SimpleSeriesRenderer {
	private PointStyle pointStyle = PointStyle.POINT;
	private boolean fillPoints;
	private float pointStrokeWidth = 1;
	private BasicStroke stroke = BasicStroke.SOLID;

	public void setPointStyle(PointStyle pointStyle) {
		this.pointStyle = pointStyle;
	}

	public void setFillPoints(boolean fillPoints) {
		this.fillPoints = fillPoints;
	}

	public void setPointStrokeWidth(float pointStrokeWidth) {
		this.pointStrokeWidth = pointStrokeWidth;
	}

	public void setStroke(BasicStroke stroke) {
		this.stroke = stroke;
	}
}
