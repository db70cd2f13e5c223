/*
 * Static helpers for the point module. They read device identity, account, locale, OS and app
 * version data, check launcher apps for a package, keep int values in the private "appang"
 * preferences file, make MD5 hex strings and show a one-button alert. The getter and setter for
 * preferences share that one file, which is how stored result codes persist between runs.
 */
package com.ixvofen.appang.point;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;
import java.util.Locale;

/**
 * 
 * Utils for appang point module
 *
 */
public class Utils {
	
	/*******************************************************************************************
	 * member field
	 *******************************************************************************************/
	private static final String APPANG					= "appang";
	public static final String AMP						= "&";
	public static final String EQUAL					= "=";
	
	
	/**
	 * get Android Account(Gmail)
	 * @param context
	 * @return
	 */
	public static String getAccount(Context context){
		String result	= "";
		
		// Looks up accounts of type com.google through AccountManager.
		Account[] accounts	= AccountManager.get(context).getAccountsByType("com.google"); 
		// A name is taken only when exactly one such account exists; with none or several, the
		// hash of the empty string is returned, so callers always get 32 hex characters.
		if(1 == accounts.length){		 
		    result	= accounts[0].name;
		}
		
		return Utils.md5(result);
	}
	
	/**
	 * get Country - ISO 국가 코드
	 * @param context
	 * @return
	 */
	public static String getCountry(Context context){

		// The country code comes from the current configuration locale and can be empty when that
		// locale has no country.
		Locale systemLocale = context.getResources().getConfiguration().locale;
		
		String strCountry = systemLocale.getCountry();
		
		return strCountry;
	}
	
	/**
	 * get Language
	 * @param context
	 * @return
	 */
	public static String getLanguage(Context context){

		Locale systemLocale = context.getResources().getConfiguration().locale;
		
		String strLanguage = systemLocale.getLanguage();
		
		return strLanguage;
	}
	
	/**
	 * get OS version
	 * @return
	 */
	public static String getDeviceOS(){
		return android.os.Build.VERSION.RELEASE;
	}
	
	/**
	 * get Device model
	 * @return
	 */
	public static String getDeviceModel(){
		return android.os.Build.MODEL;
	}
	
	/**
	 * SecondDeviceId
	 */
	public static enum SecondDeviceId{
		MAC,				// Mac address
		AndroidId			// Android Id
	}
	
	/**
	 * get Device ID value
	 * @param context
	 * @return
	 */
	public static String getDeviceID(Context context, SecondDeviceId sndDeviceId) throws Exception{
		
		// context must be an Activity; any other Context makes the cast throw ClassCastException,
		// which this method passes to its caller.
		TelephonyManager tel = (TelephonyManager) ((Activity)context).getSystemService(Context.TELEPHONY_SERVICE);
		String result = tel.getDeviceId(); 
		
		// The fallback runs only when the telephony ID is null.
		if (result == null) {
			switch (sndDeviceId) {
				case AndroidId:
					result = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
					break;
				case MAC:
					// result stays null if there is no WifiManager or no connection info.
					WifiManager wifiManager = (WifiManager) ((Activity) context).getSystemService(Context.WIFI_SERVICE);
					if (wifiManager != null) {
						WifiInfo wifiInfo = wifiManager.getConnectionInfo();
						if (wifiInfo != null) {
							result = wifiInfo.getMacAddress();
						}
					}
					break;
				default:
			}
		}
		CoolsharpLog.writeLog(result);
		return result;
	}
	
	/**
	 * 런처 앱 목록에서 패키지 설치 여부를 판별한다.
	 * @param context
	 * @param packageName	설치 패키지 명
	 * @return				설치 여부
	 */
	public static boolean existPackageName(Context context, String packageName){
		
		boolean result = false;
		
		PackageManager mPm = context.getPackageManager();
		 
	    Intent intent = new Intent(Intent.ACTION_MAIN);  
	    intent.addCategory(Intent.CATEGORY_LAUNCHER);    
	 
	    // Only activities shown in the launcher are listed, so a package without one counts as not
	    // installed.
	    List<ResolveInfo> mAppList = mPm.queryIntentActivities(intent, 0);  
	 
	    int Count = mAppList.size();  
	 
	    for(int i=0 ; i< Count ; i++){
	        ResolveInfo pack = mAppList.get(i);
	        
	        // Stops at the first activity whose package matches exactly.
	        if(pack.activityInfo.applicationInfo.packageName.equals(packageName)){
	      	  result = true;
	      	  break;
	        }
	    }

	    return result;
	}
		
	/**
	 * get share value
	 * @param context
	 * @param key
	 * @return
	 */
	public static int getSharedPreferencesIntValue(Context context, String key, int defaultValue){
		// Both preference helpers use the same private "appang" file, so values written by
		// setSharedPreferencesIntValue are read back here.
		SharedPreferences prefs = context.getSharedPreferences(APPANG, Activity.MODE_PRIVATE);
		return prefs.getInt(key, defaultValue);
	}
	
	/**
	 * set share value
	 * @param context
	 * @param key
	 * @param value
	 * @return
	 */
	public static boolean setSharedPreferencesIntValue(Context context, String key, int value) {
		
		SharedPreferences prefs = context.getSharedPreferences(APPANG, Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();
		
		editor.putInt(key, value);
		
		// commit writes synchronously and returns true only if the value was saved.
		return editor.commit();
	}
	
	/**
	 * make MD5 String
	 * @param s
	 * @return
	 */
	public static String md5(String s){ 
        try { 
        	
        	//Create MD5 Hash
            MessageDigest digest = java.security.MessageDigest.getInstance("MD5"); 
            // s must not be null, because getBytes on null throws NullPointerException, which is
            // not caught here; the bytes use the platform default charset.
            digest.update(s.getBytes()); 
            byte messageDigest[] = digest.digest(); 
           
            //Create Hex String
            BigInteger md5Hash	= new BigInteger(1, messageDigest);
            // Signum 1 reads the 16 digest bytes as a positive number, and toString(16) drops
            // leading zeros: a digest starting with byte 0x0a gives 31 digits, so the loop adds
            // one "0".
            String hashtext 	= md5Hash.toString(16);
             
            while(hashtext.length() < 32 ){
           	 	hashtext = "0" + hashtext;
            }
            return hashtext;
        } catch (NoSuchAlgorithmException e) { 
            e.printStackTrace(); 
        }
        // Reached only when no MD5 implementation is available.
        return null;
	}
	
	/**
	 * Show Alert Message
	 * @param context
	 * @param msg
	 */
	public static void DialogView(Context context, String msg){
		
		// context must be able to show a window, such as an Activity; the button has no listener,
		// so pressing it only closes the dialog.
		AlertDialog.Builder ab = new AlertDialog.Builder(context);
		ab.setTitle("앱팡");
		ab.setMessage(msg);
		ab.setIcon(android.R.drawable.ic_menu_more);
		ab.setPositiveButton("확인", null);
		ab.show();
	}
	
	/**
	 * get apk version
	 * @param context
	 * @return
	 */
	public static String getVersion(Context context){
		String version = "";
		try {
		    PackageInfo packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		    version = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {}

		// Dots are removed, so version "1.2.3" is sent as "123"; an unknown package leaves the
		// empty string.
		return version.replace(".", "");
	}
}
