/*
 * Checked exception carrying a PayResult, read from its public field by whoever catches it.
 */
package unnamed;

import com.braberel.mobile.thousandsunny.beans.trade.PayResult;

public class PayException extends Exception {
	private static final long serialVersionUID = 1498071774987352434L;
	public PayResult payResult;

	public PayException(PayResult payResult) {
		this.payResult = payResult;
	}
}
