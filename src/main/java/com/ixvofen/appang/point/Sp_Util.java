package com.ixvofen.appang.point;

import org.json.JSONObject;

/**
 * 
 * sp parse util class
 *
 */
public class Sp_Util{

	/**
	 * return aboolean json value in exist key
	 * @param jsonObj
	 * @param key
	 * @return
	 */
	public static boolean hasJson(JSONObject jsonObj, String key){

		// A null object counts as having no key, so every getter returns its default.
		if(null == jsonObj){
			return false;
		}
		
		return jsonObj.has(key);
	}

	/**
	 * return a string json value from json object and key name
	 * @param jsonObj
	 * @param key
	 * @return
	 */
	public static String getJsonString(JSONObject jsonObj, String key, String defValue){

		String result = defValue;

		// A value of the wrong type, such as "abc" read with getInt, throws here. The exception is
		// swallowed and defValue is returned.
		try {
			if(hasJson(jsonObj, key)){
				result = jsonObj.getString(key);
			}
		} catch (Exception e) {
			
		}

		return result;
	}

	/**
	 * return a int json value from json object and key name
	 * @param jsonObj
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static int getJsonInt(JSONObject jsonObj, String key, int defValue){

		int result = defValue;

		try {
			if(hasJson(jsonObj, key)){
				result = jsonObj.getInt(key);
			}
		} catch (Exception e) {
			
		}

		return result;
	}

	/**
	 * return a long type of json value from json object and key name
	 * @param jsonObj
	 * @param key
	 * @param defValue
	 * @return
	 */
	public static long getJsonLong(JSONObject jsonObj, String key, long defValue){

		long result = defValue;

		try {
			if(hasJson(jsonObj, key)){
				result = jsonObj.getLong(key);
			}
		} catch (Exception e) {
			
		}

		return result;
	}
}
