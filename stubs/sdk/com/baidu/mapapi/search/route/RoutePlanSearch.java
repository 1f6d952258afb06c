// Stand-in for Baidu's route search (no registry serves the SDK, and there is no routing server): a
// search answers with one route going straight from the start to the end, as one step. Its length
// is the great-circle distance in metres, and its time in seconds follows from a plain speed per
// way of travel. A search whose start or end has no coordinates, or lies outside China, where
// Baidu plans routes (such as 0, 0 at sea), finds nothing (RESULT_NOT_FOUND).
// Results reach the listener on the main thread, after the call that asked for them has returned;
// none arrive after destroy().
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;

import java.util.Arrays;
import java.util.Collections;
import java.util.Locale;

public class RoutePlanSearch {
	/** Metres per second. */
	private static final double WALKING_SPEED = 1.2;
	private static final double TRANSIT_SPEED = 6;
	private static final double DRIVING_SPEED = 10;
	/** The earth's mean radius, in metres. */
	private static final double EARTH_RADIUS = 6371000;

	private final Handler main = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;
	private boolean destroyed;

	private RoutePlanSearch() {
	}

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	/**
	 * Returns nothing in this stub, as do the transit and driving searches, whereas the Baidu
	 * SDK's search methods return a boolean telling whether the request was sent.
	 */
	public void walkingSearch(WalkingRoutePlanOption option) {
		final WalkingRouteResult result = walking(option.from, option.to);
		answer(new Runnable() {
			@Override
			public void run() {
				listener.onGetWalkingRouteResult(result);
			}
		});
	}

	public void transitSearch(TransitRoutePlanOption option) {
		final TransitRouteResult result = transit(option.from, option.to);
		answer(new Runnable() {
			@Override
			public void run() {
				listener.onGetTransitRouteResult(result);
			}
		});
	}

	public void drivingSearch(DrivingRoutePlanOption option) {
		final DrivingRouteResult result = driving(option.from, option.to);
		answer(new Runnable() {
			@Override
			public void run() {
				listener.onGetDrivingRouteResult(result);
			}
		});
	}

	public void destroy() {
		destroyed = true;
	}

	private void answer(final Runnable delivery) {
		main.post(new Runnable() {
			@Override
			public void run() {
				if (!destroyed && listener != null) {
					delivery.run();
				}
			}
		});
	}

	private static WalkingRouteResult walking(PlanNode from, PlanNode to) {
		if (!usable(from) || !usable(to)) {
			return new WalkingRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND,
					Collections.<WalkingRouteLine>emptyList());
		}
		LatLng start = from.location;
		LatLng end = to.location;
		// A straight line between the two points, so it is never longer than the road route the
		// Baidu SDK would return.
		int distance = distance(start, end);
		int duration = duration(distance, WALKING_SPEED);
		WalkingRouteLine.WalkingStep step = new WalkingRouteLine.WalkingStep(duration,
				instructions("步行", distance), Arrays.asList(start, end));
		WalkingRouteLine line = new WalkingRouteLine(start, end, distance, duration,
				Collections.singletonList(step));
		return new WalkingRouteResult(SearchResult.ERRORNO.NO_ERROR,
				Collections.singletonList(line));
	}

	private static TransitRouteResult transit(PlanNode from, PlanNode to) {
		if (!usable(from) || !usable(to)) {
			return new TransitRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND,
					Collections.<TransitRouteLine>emptyList());
		}
		LatLng start = from.location;
		LatLng end = to.location;
		int distance = distance(start, end);
		int duration = duration(distance, TRANSIT_SPEED);
		TransitRouteLine.TransitStep step = new TransitRouteLine.TransitStep(duration,
				instructions("乘公交", distance), Arrays.asList(start, end));
		TransitRouteLine line = new TransitRouteLine(start, end, distance, duration,
				Collections.singletonList(step));
		return new TransitRouteResult(SearchResult.ERRORNO.NO_ERROR,
				Collections.singletonList(line));
	}

	private static DrivingRouteResult driving(PlanNode from, PlanNode to) {
		if (!usable(from) || !usable(to)) {
			return new DrivingRouteResult(SearchResult.ERRORNO.RESULT_NOT_FOUND,
					Collections.<DrivingRouteLine>emptyList());
		}
		LatLng start = from.location;
		LatLng end = to.location;
		int distance = distance(start, end);
		int duration = duration(distance, DRIVING_SPEED);
		DrivingRouteLine.DrivingStep step = new DrivingRouteLine.DrivingStep(duration,
				instructions("驾车", distance), Arrays.asList(start, end));
		DrivingRouteLine line = new DrivingRouteLine(start, end, distance, duration,
				Collections.singletonList(step));
		return new DrivingRouteResult(SearchResult.ERRORNO.NO_ERROR,
				Collections.singletonList(line));
	}

	private static boolean usable(PlanNode node) {
		return node != null && node.location != null
				&& node.location.latitude >= 3.8 && node.location.latitude <= 53.6
				&& node.location.longitude >= 73.5 && node.location.longitude <= 135.1;
	}

	/** Great-circle distance in metres (haversine formula). */
	private static int distance(LatLng a, LatLng b) {
		double dLat = Math.toRadians(b.latitude - a.latitude);
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2)
				+ Math.cos(Math.toRadians(a.latitude)) * Math.cos(Math.toRadians(b.latitude))
				* Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return (int) Math.round(2 * EARTH_RADIUS * Math.asin(Math.min(1, Math.sqrt(h))));
	}

	/** Seconds at the given speed. */
	private static int duration(int distance, double speed) {
		return (int) Math.round(distance / speed);
	}

	/** For example "从起点步行1.2公里到达终点", or "…850米…" under a kilometre. */
	private static String instructions(String way, int distance) {
		String length = distance < 1000 ? distance + "米"
				: String.format(Locale.US, "%.1f公里", distance / 1000.0);
		return "从起点" + way + length + "到达终点";
	}
}
