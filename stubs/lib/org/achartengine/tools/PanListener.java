// Stand-in for AChartEngine's PanListener (see ChartFactory).
package org.achartengine.tools;

public interface PanListener {
	void panApplied();
}
