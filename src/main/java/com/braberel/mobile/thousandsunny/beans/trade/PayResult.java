/*
 * Payment result fields, all strings: a request id, a provider type, link info and a limit
 * description, with no logic.
 */
package com.braberel.mobile.thousandsunny.beans.trade;

import com.braberel.mobile.thousandsunny.BaseEntity;

import java.io.Serializable;

public class PayResult extends BaseEntity implements Serializable{
	private static final long serialVersionUID = -2693260642512469313L;
	public String payRequestId;
	public String providerType;
	public String payLinkInfo;
	public String payLimitDes;
}
