// Stand-in for AChartEngine's PointStyle (see ChartFactory).
package org.achartengine.chart;

public enum PointStyle {
	POINT, CIRCLE
}
