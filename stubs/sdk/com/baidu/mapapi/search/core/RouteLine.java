// Stand-in for Baidu's route (no registry serves the SDK): from a start to an end, its length in
// metres, its time in seconds and its steps in order.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

import java.util.List;

public class RouteLine<T extends RouteStep> {
	private final RouteNode starting;
	private final RouteNode terminal;
	private final int distance;
	private final int duration;
	private final List<T> steps;

	protected RouteLine(LatLng starting, LatLng terminal, int distance, int duration,
			List<T> steps) {
		this.starting = new RouteNode(starting);
		this.terminal = new RouteNode(terminal);
		this.distance = distance;
		this.duration = duration;
		this.steps = steps;
	}

	public RouteNode getStarting() {
		return starting;
	}

	public RouteNode getTerminal() {
		return terminal;
	}

	public int getDistance() {
		return distance;
	}

	public int getDuration() {
		return duration;
	}

	public List<T> getAllStep() {
		return steps;
	}
}
