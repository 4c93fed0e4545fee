/*
 * Stands in for the ad vendor's adapter factory, which is not in the source: builds the named
 * adapter class with its settings entry, or gives null when there is no such adapter.
 */
package com.jalreza.legacyintersitial.mediationadapter;

import java.util.HashMap;

public class AdapterFactory {

	public static AdapterBase getAdapter(String className, HashMap<String, String> params) {
		try {
			return (AdapterBase) Class.forName(className).getConstructor(HashMap.class).newInstance(params);
		} catch (Exception e) {
			return null;
		}
	}
}
