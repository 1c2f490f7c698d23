/*
 * Maps content type keys to ContentOptions. A JSON object of key-to-mask strings is read from a
 * raw resource once, and each entry is turned into ContentOptions the first time it is looked up.
 * initialize must run before convert, because convert reads the static map without a null check. A
 * converted entry replaces its string in the map, so later lookups of the same type return the
 * same object.
 */
package com.calbedor.app;

import android.content.Context;

import com.calbedor.types.ContentOptions;

import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import net.endlessstudio.util.Util;

import org.json.JSONException;
import org.json.JSONObject;

public class ContentTypeConverter {
	
	private static HashMap<String, Object> sTypeMaskMap;

	public static void initialize(Context context) {
		if (sTypeMaskMap == null) {
			sTypeMaskMap = loadTypeMaskMap(context);
		}
	}

	/**
	 * 如果不存在type，则按照给定type的null值创建。并返回。
	 */
	public static ContentOptions convert(String type) {
		Object typeItem = sTypeMaskMap.get(type);
		if (typeItem == null) {
			typeItem = new ContentOptions();
			((ContentOptions) typeItem).setType(type);
			sTypeMaskMap.put(type, typeItem);
		} else if (typeItem instanceof ContentOptions) {
			// already converted: returned as it is
		} else if (typeItem instanceof String) {
			typeItem = new ContentOptions((String) typeItem);
			sTypeMaskMap.put(type, typeItem);
		} else {
			// loadTypeMaskMap stores only strings, so a value that is neither a string nor a
			// ContentOptions makes convert return null.
			typeItem = null;
		}
		return (ContentOptions) typeItem;
	}

	@SuppressWarnings("unchecked")
	private static HashMap<String, Object> loadTypeMaskMap(Context context) {
		HashMap<String, Object> map = new HashMap<String, Object>();
		try {
			final String strJson = Util.getString(context,
					"file://android_raw/content_type_mask_map", "utf-8");
			JSONObject object = new JSONObject(strJson);
			final Iterator<String> iterator = object.keys();
			while (iterator.hasNext()) {
				final String key = iterator.next();
				final String mask = object.getString(key);
				map.put(key, mask);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// On a read or parse error, the map keeps only the keys read before the failure, possibly
		// none. Unknown types then get fresh default options in convert.
		return map;
	}
}
