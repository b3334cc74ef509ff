/*
 * One row of the m_order_data table: a user's cached order-page JSON keyed by rowsOffset, plus an
 * etag.
 */
package unnamed;

import java.io.Serializable;

public class OrderCacheEntry implements Serializable {

	private static final long serialVersionUID = 2064648623516917652L;

	public int _id;
    public int    user_id;
    public String json;
    public String etag;
    public int    rowsOffset;

}
