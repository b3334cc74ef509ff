/*
 * Base class for Card, holding the two forwarding fields, and Serializable so subclasses inherit
 * that status.
 */
package com.braberel.mobile.thousandsunny.beans.qr;

import java.io.Serializable;

public class QRBase implements Serializable {
	private static final long serialVersionUID = -7626385747320700008L;
	/**
	 * 供转发使用的SOURCEID（来源ID）
	 */
	public String branch_id;
	/**
	 * 供转发使用的MSGID（消息ID）
	 */
	public String forward;
}
