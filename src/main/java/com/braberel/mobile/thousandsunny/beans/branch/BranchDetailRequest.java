/*
 * Request that adds a single branchid string to whatever BaseEntity carries.
 */
package com.braberel.mobile.thousandsunny.beans.branch;

import com.braberel.mobile.thousandsunny.BaseEntity;

public class BranchDetailRequest extends BaseEntity {
	private static final long serialVersionUID = 4538905471576121289L;
	public String branchid;
}
