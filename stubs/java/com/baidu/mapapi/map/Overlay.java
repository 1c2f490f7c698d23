/*
 * Stand-in for the Baidu Map SDK's Overlay: the base of everything added to a BaiduMap
 * (here only Marker).
 */
package com.baidu.mapapi.map;

public abstract class Overlay {
	Overlay() {
	}
}
