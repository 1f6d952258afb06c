// Stand-in for Baidu's map overlay (no registry serves the SDK): something put on the map, a marker
// or a line.
package com.baidu.mapapi.map;

public abstract class Overlay {
	Overlay() {
	}
}
