// Stand-in for Baidu's public transport route search request (no registry serves the SDK). The
// stand-in plans without timetables, so the city is not needed.
package com.baidu.mapapi.search.route;

public class TransitRoutePlanOption {
	PlanNode from;
	PlanNode to;

	public TransitRoutePlanOption from(PlanNode from) {
		this.from = from;
		return this;
	}

	/**
	 * Drops the city, which Baidu's option keeps for the transit search.
	 */
	public TransitRoutePlanOption city(String city) {
		return this;
	}

	public TransitRoutePlanOption to(PlanNode to) {
		this.to = to;
		return this;
	}
}
