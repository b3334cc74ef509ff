/*
 * Serializable row of cached JSON per user, with a row id and a long creation time.
 */
package unnamed;

import java.io.Serializable;

public class LegacyOrderCache implements Serializable {

	private static final long serialVersionUID = -5814045272424911329L;

	public int _id;
    public int    user_id;
    public String json;
    public long   create_date;

}
