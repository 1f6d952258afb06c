// Stand-in for Baidu's walking route (no registry serves the SDK).
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteStep;

import java.util.List;

/**
 * Binds RouteLine's step type, so getAllStep returns WalkingStep legs.
 */
public class WalkingRouteLine extends RouteLine<WalkingRouteLine.WalkingStep> {
	WalkingRouteLine(LatLng starting, LatLng terminal, int distance, int duration,
			List<WalkingStep> steps) {
		super(starting, terminal, distance, duration, steps);
	}

	public static class WalkingStep extends RouteStep {
		WalkingStep(int duration, String instructions, List<LatLng> wayPoints) {
			super(duration, instructions, wayPoints);
		}
	}
}
