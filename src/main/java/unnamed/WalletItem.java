/*
 * Serializable pair of an amount string and a lose date string.
 */
package unnamed;

import java.io.Serializable;

public class WalletItem implements Serializable {

	private static final long serialVersionUID = -5814045272424951329L;

	public String sum;
	public String loseDate;

}
