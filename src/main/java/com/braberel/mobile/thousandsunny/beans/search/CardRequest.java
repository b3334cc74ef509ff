/*
 * Request that adds tag_id and an int page index to BaseEntity.
 */
package com.braberel.mobile.thousandsunny.beans.search;

import com.braberel.mobile.thousandsunny.BaseEntity;

public class CardRequest extends BaseEntity {
	private static final long serialVersionUID = -8086715358856840835L;
    public String tag_id;
    public int index;
}
