/*
 * Serializable entity that carries an auth string and a telephone number as public fields.
 */
package unnamed;

import com.braberel.mobile.thousandsunny.BaseEntity;

import java.io.Serializable;

public class AuthInfo extends BaseEntity implements Serializable {

	private static final long serialVersionUID = -662474556911588980L;
	
	public String auth;
	public String tel;
}
