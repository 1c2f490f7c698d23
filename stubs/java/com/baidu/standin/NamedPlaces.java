/*
 * Stand-in helper (not part of any Baidu SDK): the small list of named places that the stand-ins
 * for Baidu POI search (PoiSearch) and the Baidu location client (LocationClient) answer from, in
 * place of Baidu's online place database.
 */
package com.baidu.standin;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public final class NamedPlaces {

	public static final class Place {
		public final String name;
		public final String address;
		public final double latitude;
		public final double longitude;

		Place(String name, String address, double latitude, double longitude) {
			this.name = name;
			this.address = address;
			this.latitude = latitude;
			this.longitude = longitude;
		}
	}

	private static final List<Place> PLACES = Collections.unmodifiableList(Arrays.asList(
			new Place("布达拉宫", "西藏自治区拉萨市城关区北京中路35号", 29.661235, 91.124882),
			new Place("大昭寺", "西藏自治区拉萨市城关区八廓街", 29.659127, 91.139215),
			new Place("罗布林卡", "西藏自治区拉萨市城关区罗布林卡路21号", 29.659680, 91.101034),
			new Place("西藏博物馆", "西藏自治区拉萨市城关区罗布林卡路19号", 29.657511, 91.106127),
			new Place("色拉寺", "西藏自治区拉萨市城关区色拉路1号", 29.704205, 91.140563),
			new Place("哲蚌寺", "西藏自治区拉萨市城关区根培乌孜山南麓", 29.684118, 91.054936),
			new Place("拉萨火车站", "西藏自治区拉萨市堆龙德庆区柳梧新区", 29.627420, 91.078851),
			new Place("拉萨贡嘎国际机场", "西藏自治区山南市贡嘎县甲竹林镇", 29.303126, 90.918232),
			new Place("扎什伦布寺", "西藏自治区日喀则市桑珠孜区吉林路1号", 29.270058, 88.871045)));

	private NamedPlaces() {
	}

	public static List<Place> all() {
		return PLACES;
	}

	/** The place closest to the given point (distances on a flat local projection). */
	public static Place nearest(double latitude, double longitude) {
		double scale = Math.cos(Math.toRadians(latitude));
		Place best = null;
		double bestDistance = Double.MAX_VALUE;
		for (Place p : PLACES) {
			double dLat = p.latitude - latitude;
			double dLon = (p.longitude - longitude) * scale;
			double d = dLat * dLat + dLon * dLon;
			if (d < bestDistance) {
				bestDistance = d;
				best = p;
			}
		}
		return best;
	}
}
