/*
 * Plain mutable cache record with public fields and defaults: expirySec starts at 60, custom
 * expiry is off, and intervalIndex starts at 0.
 */
package com.rentanix.adlib.nativead;

import java.util.Date;

/**
 * The last answer to one request URL, kept so that repeats within its expiry are answered
 * without a call.
 */
public final class RequestState {

	public int code;
	public Date time;
	public int expirySec = 60;
	public boolean useCustomExpiry = false;
	public int customExpirySec;
	public int intervalIndex = 0;
	public Object payload;
}
