// Stand-in for Baidu's route step (no registry serves the SDK): one leg of a route, with its time
// in seconds, the text telling the traveller what to do, and the points it passes through.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class RouteStep {
	private final int duration;
	private final String instructions;
	private final List<LatLng> wayPoints;

	protected RouteStep(int duration, String instructions, List<LatLng> wayPoints) {
		this.duration = duration;
		this.instructions = instructions;
		this.wayPoints = wayPoints;
	}

	public int getDuration() {
		return duration;
	}

	public String getInstructions() {
		return instructions;
	}

	public List<LatLng> getWayPoints() {
		return wayPoints;
	}
}
