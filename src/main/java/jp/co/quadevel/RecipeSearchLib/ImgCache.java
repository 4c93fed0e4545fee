/*
 * Holds Bitmaps in one static HashMap keyed by string and shared by all callers. setImage stores
 * entries, getImage and hasImgCache look them up, delImage removes one, and clearCache swaps in a
 * fresh map.
 */
package jp.co.quadevel.RecipeSearchLib;

import android.graphics.Bitmap;

import java.util.HashMap;

public class ImgCache {

	private static final String TAG = "ImgCache";
	private static HashMap<String, Bitmap> cache = new HashMap<String, Bitmap>();
	
	/**
	 * Empties the old map and asks for a collection, then installs a new empty map so that later
	 * calls never find the field null.
	 */
	public static void clearCache(){
		
		cache.clear();
		cache = null;
		System.gc();
		cache = new HashMap<String, Bitmap>();
	}
	
	public static Boolean delImage(String urlkey){
		
		if(cache.containsKey(urlkey)){
			cache.remove(urlkey);
			return Boolean.TRUE;
		}
		
		return Boolean.FALSE;
	}

	public static Bitmap getImage(String key){

		if(cache.containsKey(key)){
			return cache.get(key);
		}else{
			return null;
		}

	}
	
	/**
	 * Sums getRowBytes over the non-null entries; for example, bitmaps of 400 and 800 row bytes
	 * give 1200.
	 */
	static public long getSize(){
		long result = 0;
		for(String key : cache.keySet()){
			if(cache.get(key) != null){
				result += cache.get(key).getRowBytes(); 
			}
		}
		return result;
	}

	public static Boolean hasImgCache(String key){

		if(cache.containsKey(key)){
			return Boolean.TRUE;
		}else{
			return Boolean.FALSE;
		}

	}

	public static int getCount() {
		return cache.size();
	}

	/**
	 * A null key or a null bitmap is ignored, so a stored entry is never null and a null from
	 * getImage means the key is absent.
	 */
	public static void setImage(String key, Bitmap target) {

		if(key != null && target != null){
			MiscClass.crash_log(TAG,String.format("before put:"));
			cache.put(key, target);
			MiscClass.crash_log(TAG,String.format("after put:"));

		}
	}

}
