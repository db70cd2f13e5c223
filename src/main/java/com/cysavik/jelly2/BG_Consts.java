package com.cysavik.jelly2;

/** Constants of the in-app billing layer. */
public class BG_Consts {
	/** State of a purchase the store reports. */
	public enum PurchaseState { PURCHASED }

	/** Store's answer to a request. */
	public enum ResponseCode { RESULT_OK, RESULT_USER_CANCELED }
}
