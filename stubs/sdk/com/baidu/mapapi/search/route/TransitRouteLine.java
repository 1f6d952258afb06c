// Stand-in for Baidu's public transport route (no registry serves the SDK).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

/**
 * Binds RouteLine's step type, so getAllStep returns TransitStep legs.
 */
public class TransitRouteLine extends RouteLine<TransitRouteLine.TransitStep> {
	TransitRouteLine(LatLng starting, LatLng terminal, int distance, int duration,
			List<TransitStep> steps) {
		super(starting, terminal, distance, duration, steps);
	}

	public static class TransitStep extends RouteStep {
		TransitStep(int duration, String instructions, List<LatLng> wayPoints) {
			super(duration, instructions, wayPoints);
		}
	}
}
