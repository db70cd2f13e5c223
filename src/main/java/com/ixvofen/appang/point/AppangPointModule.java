/*
 * Reports once to the point server that this app was run, and stops reporting after the server
 * accepts the report or says it was already made. execute reads the last stored result code from
 * shared preferences and, unless it is success or RESULT_NO, starts a DoExcute task. On a
 * background thread that task gathers device data and calls executeRun, which posts it through
 * NetManager and parses the reply into a result code and msg. onPostExecute then shows msg on
 * success and stores the result, so later execute calls are skipped. context, msg and de are
 * shared between execute, the background thread and the main thread.
 */
package com.ixvofen.appang.point;

import android.content.Context;
import android.os.AsyncTask;

import com.ixvofen.appang.point.crypt.NABase64;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * Appang Point Module
 *
 */
public class AppangPointModule{
	
	/*******************************************************************************************
	 * member field
	 *******************************************************************************************/
	private static final String URL_SP_APP_RUN_ANDROID	= "/appJson/spAppRunAndroid.asp";

	/**
	 * Form field names sent by executeRun, each followed by its value in the argument list given
	 * to NetManager.execute.
	 */
	private static final String DEVICE_ID				= "DeviceID";
	private static final String APP_ID_KEY				= "AppIDKey";
	private static final String MEMBER_ID				= "MemberID";
	private static final String LOGIN_KEY				= "LoginKey";
	private static final String SAVE_TYPE				= "SaveType";
	private static final String APP_VERSION				= "AppVersion";
	private static final String OS_VERSION				= "OsVersion";
	private static final String COUNTRY					= "Country";
	private static final String ITID					= "itid";

	/**
	 * Preference key holding the last result code; onPostExecute writes it and execute reads it to
	 * decide whether to send again.
	 */
	private static final String SAVE					= "save";
	private static final String MSG						= "msg";
	
	/**
	 * Set by execute and used later by the task, both in the background and in onPostExecute.
	 */
	private Context context				= null;
	
	/**
	 * Written on the background thread by parseItemByJson and read in onPostExecute; execute
	 * resets it so an older message is not shown.
	 */
	private String msg					= "";
	
	/**
	 * The task in flight, or null when none; onPostExecute and Destroy clear it.
	 */
	private DoExcute de					= null;
	
	/**
	 * When true, the itid field carries the MD5 hash from Utils.getAccount; otherwise itid is sent
	 * empty.
	 */
	private boolean checkAndroidAccount	= false;
	
	/**
	 * Source used by Utils.getDeviceID when the telephony device ID is null.
	 */
	private Utils.SecondDeviceId secondDeviceId	= Utils.SecondDeviceId.MAC;
	
	/*******************************************************************************************
	 * getter/setter
	 *******************************************************************************************/
	/**
	 * get checkAndroidAccount
	 * @return
	 */
	public boolean isCheckAndroidAccount() {
		return checkAndroidAccount;
	}

	/**
	 * set checkAndroidAccount
	 * @param checkAndroidAccount
	 */
	public void setCheckAndroidAccount(boolean checkAndroidAccount) {
		this.checkAndroidAccount = checkAndroidAccount;
	}

	/**
	 * set SecondDeviceId
	 * SecondDeviceId.MAC - Mac address (default)
	 * SecondDeviceId.AndroidId - Android Id
	 * @param secondDeviceId
	 */
	public void setSecondDeviceId(Utils.SecondDeviceId secondDeviceId) {
		this.secondDeviceId = secondDeviceId;
	}
	
	/*******************************************************************************************
	 * method
	 *******************************************************************************************/
	/**
	 * destroy fun
	 */
	public void Destroy(){
		// Acts only while the task is RUNNING; once cancelled, the task skips onPostExecute, so no
		// result is stored and the next execute sends again.
		if(de != null && AsyncTask.Status.RUNNING == de.getStatus()){
			de.cancel(true);
			
			de			= null;
			context		= null;
			msg			= "";
		}
	}
	
	/**
	 * parse sp
	 * @param jsonObj
	 * @return
	 * @throws JSONException
	 */
	private int parseItemByJson(JSONObject jsonObj) throws JSONException{
		
		int res							= Sp_Header.RESULT_ERROR;
		
		// A missing or non-integer result key yields -999, the same value as RESULT_ERROR, so that
		// reply is stored as a failure and retried later.
		res								= Sp_Util.getJsonInt		(jsonObj, Sp_Header.RESULT	, -999	);
		msg								= Sp_Util.getJsonString		(jsonObj, MSG				, ""	);

		return res;
	}
	
	/**
	 * excute sp
	 * @param deviceId
	 * @param appIdKey
	 * @param memberId
	 * @param loginKey
	 * @param saveType
	 * @return
	 */
	private int executeRun(Context context, String deviceId, String appIdKey, String memberId, String loginKey, String saveType, String AppVersion, String OsVersion, String Country, boolean checkAndroidAccount){
		
		int res					= Sp_Header.RESULT_ERROR;
		
		String itid= "";
		if(checkAndroidAccount){
			itid=Utils.getAccount(context);
		}
		
		// The path is appended to NetManager.BASE_URL to form the request address.
		String url				= URL_SP_APP_RUN_ANDROID;
		
		// Arguments alternate name, value: nine pairs, 18 strings, which NetManager turns into
		// form fields.
		String json				= NetManager.execute(url, DEVICE_ID, deviceId, APP_ID_KEY, appIdKey, MEMBER_ID, memberId,
				LOGIN_KEY, loginKey, SAVE_TYPE, saveType, APP_VERSION, AppVersion, OS_VERSION, OsVersion, COUNTRY, Country, ITID, itid);
			
		JSONObject jsonObj = null;
		try {
			// NetManager returns an empty string when the request fails; parsing it throws
			// JSONException, caught below, so res stays RESULT_ERROR.
			jsonObj = new JSONObject(json);
			if(null != jsonObj){
				res = parseItemByJson(jsonObj);
			}
		} catch (JSONException e) {
			CoolsharpLog.writeLog(e.toString());
			e.printStackTrace();
		}
		return res;
	}
	
	/**
	 * excute sp
	 * @param appIdKey
	 */
	public void execute(Context context, String appIdKey){
		
		this.context = context;
		
		// -999 when nothing is stored yet, so the first call always sends.
		int value = Utils.getSharedPreferencesIntValue(context, SAVE, -999);
		
		boolean send = true;
		
		// Only stored values 1 and 2 stop sending; error codes, 0 or any other stored value lead
		// to another request.
		switch(value){

			case Sp_Header.RESULT_SUCCESS:
			case Sp_Header.RESULT_NO:
				send = false;
				break;
		}
		
		if(false == send){
			return;
		}
		
		msg ="";
		
		// A new task is made on each call because an AsyncTask instance can be executed only once.
		de  = new DoExcute();
		de.execute(appIdKey);
	}

	/*******************************************************************************************
	 * inner class
	 *******************************************************************************************/
	/**
	 * 
	 * 쓰레드 처리
	 *
	 */
	private class DoExcute extends AsyncTask<String, Integer, Integer>{
		protected void onPreExecute(){};
	    protected void onProgressUpdate(Integer... progress) {};
	    protected void onPostExecute(Integer result) {
	    	
	    	// Runs on the main thread, so the dialog can be shown here; an empty message shows
	    	// nothing.
	    	if(Sp_Header.RESULT_SUCCESS == result && !msg.equals("")){
	    		Utils.DialogView(context, msg);
	    	}
	    	
	    	// Stores whatever code came back: 1 or 2 blocks later sends, while anything else lets
	    	// execute retry.
	    	Utils.setSharedPreferencesIntValue(context, SAVE, result);
	    	
	    	de			= null;

	    };
	    protected void onCancelled(){}
		@Override
		protected Integer doInBackground(String... params) {

			// Stays 0 if gathering or sending throws, for example when getDeviceID fails; 0 is
			// neither success nor RESULT_NO, so the next execute retries.
			int result = 0;
			try{
				
				// Device ID, version, OS and country pass through NABase64.encode; the app id key
				// goes as given, member id and login key are empty, and save type is fixed at "1".
				result = executeRun(context,
						NABase64.encode(Utils.getDeviceID(context, secondDeviceId)),
						params[0],		// app id key
						"",				// member id
						"",				// login key
						"1",
						NABase64.encode(Utils.getVersion(context)),
						NABase64.encode(Utils.getDeviceOS()),
						NABase64.encode(Utils.getCountry(context)),
						checkAndroidAccount
						);
			}
			catch(Exception e){
		 		e.printStackTrace();
		 	}
			
			return result;
		}
	}
}
