// Stand-in for AChartEngine's BarChart (see ChartFactory): only the bar types.
package org.achartengine.chart;

public class BarChart {
	public enum Type {
		DEFAULT, STACKED
	}
}
