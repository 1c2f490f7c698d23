/*
 * Creates the Fragment for a Channel. It looks up the channel type in a type-to-class-name map
 * read from a raw JSON resource, instantiates that class by reflection with its no-argument
 * constructor, and passes the channel URL and title as arguments. The map is loaded lazily once
 * and shared by all calls.
 */
package com.calbedor.app;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.calbedor.fragment.AbsUrlFragment;
import com.calbedor.types.Channel;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import net.endlessstudio.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 按栏目类型创建显示它的 Fragment。类型与 Fragment 类名的对应表在 raw/type_fragment_map_base。
 */
public class FragmentFactory {
	private static HashMap<String, String> sTypeMap;

	public static Fragment createFragment(Context context, Channel channel) {
		String className = getTypeMap(context).get(channel.getType());
		// An unknown channel type throws IllegalArgumentException instead of returning null.
		if (className == null) {
			throw new IllegalArgumentException("no fragment for channel type " + channel.getType());
		}
		Fragment fragment;
		try {
			// The named class needs a public no-argument constructor; any failure to load or
			// create it is rethrown as IllegalStateException.
			fragment = (Fragment) Class.forName(className).newInstance();
		} catch (Exception e) {
			throw new IllegalStateException("can't create " + className, e);
		}
		Bundle args = new Bundle();
		args.putString(AbsUrlFragment.EXTRA_URL, channel.getUrl());
		args.putString(AbsUrlFragment.EXTRA_TITLE, channel.getTitle());
		fragment.setArguments(args);
		return fragment;
	}

	/**
	 * Synchronized so that concurrent first calls build the map only once. A read or JSON error
	 * throws and leaves sTypeMap null, so the next call tries again.
	 */
	private static synchronized HashMap<String, String> getTypeMap(Context context) {
		if (sTypeMap == null) {
			HashMap<String, String> map = new HashMap<String, String>();
			try {
				JSONObject object = new JSONObject(Util.getString(context, "raw://type_fragment_map_base", "utf-8"));
				Iterator<String> keys = object.keys();
				while (keys.hasNext()) {
					String key = keys.next();
					map.put(key, object.getString(key));
				}
			} catch (IOException e) {
				throw new IllegalStateException(e);
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
			sTypeMap = map;
		}
		return sTypeMap;
	}
}
