// Stand-in for AChartEngine's XYMultipleSeriesDataset (see ChartFactory): the series of a chart.
package org.achartengine.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Series can only be added, cleared and read here, since there is no removeSeries or getSeries as
 * in AChartEngine.
 */
public class XYMultipleSeriesDataset {
	private final List<XYSeries> series = new ArrayList<XYSeries>();

	public synchronized void addSeries(XYSeries xySeries) {
		series.add(xySeries);
	}

	public synchronized void addSeries(int index, XYSeries xySeries) {
		series.add(index, xySeries);
	}

	public synchronized void clear() {
		series.clear();
	}

	public synchronized int getSeriesCount() {
		return series.size();
	}

	public synchronized XYSeries getSeriesAt(int index) {
		return series.get(index);
	}
}
