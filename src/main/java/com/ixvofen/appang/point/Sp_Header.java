package com.ixvofen.appang.point;

/**
 * 
 * sp header
 *
 */
public class Sp_Header {

	/*******************************************************************************************
	 * static Variable
	 *******************************************************************************************/
	public static final String RESULT						= "result";						// sp 결과값

	/**
	 * -999 is also the default for a missing "result" key and for an unset stored value, so these
	 * all look like an error.
	 */
	public static final int RESULT_ERROR					= -999;							// 결과 에러
	public static final int RESULT_ERROR_PARAMETER			= -1;							// 파라미터 에러
	
	public static final int RESULT_SUCCESS					= 1;							// 결과 성공
	/**
	 * Together with RESULT_SUCCESS, this value stops AppangPointModule.execute from sending again.
	 */
	public static final int RESULT_NO						= 2;							// 이미 액션을 취했음.
}
