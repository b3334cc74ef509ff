/*
 * Holds int constants named as request codes. Each name embeds its own value, except
 * REQUEST_CODE_ORDER_DETAIL, which is 471. No two constants share a value, so a handler comparing
 * an incoming code against them matches at most one. The 1234xx run is split across the class, so
 * check both halves before picking a new number.
 */
package unnamed;

public class RequestCodes {
    public static final int REQUEST_CODE_473 = 473;
    public static final int REQUEST_CODE_474 = 474;
    public static final int REQUEST_CODE_475 = 475;
    public static final int REQUEST_CODE_476 = 476;
    public static final int REQUEST_CODE_477 = 477;
    /**
     * 1000 and 1001 here are ints and unrelated to the string codes of the same digits in
     * ErrorMessages.
     */
    public static final int REQUEST_CODE_1000 = 1000;
    public static final int REQUEST_CODE_1001 = 1001;
    public static final int REQUEST_CODE_123455 = 123455;
    public static final int REQUEST_CODE_123456 = 123456;
    public static final int REQUEST_CODE_123457 = 123457;
    public static final int REQUEST_CODE_123458 = 123458;
    public static final int REQUEST_CODE_123459 = 123459;
    public static final int REQUEST_CODE_123460 = 123460;
    public static final int REQUEST_CODE_123461 = 123461;
    public static final int REQUEST_CODE_123462 = 123462;
    public static final int REQUEST_CODE_123463 = 123463;
    public static final int REQUEST_CODE_123464 = 123464;
    public static final int REQUEST_CODE_123465 = 123465;
    public static final int REQUEST_CODE_101 = 101;
    public static final int REQUEST_CODE_123466 = 123466;
    public static final int REQUEST_CODE_168 = 168;
    public static final int REQUEST_CODE_1234 = 1234;
    public static final int REQUEST_CODE_102 = 102;
	public final static int REQUEST_CODE_234=234;
	
	public static final int REQUEST_CODE_235 = 235;
	public static final int REQUEST_CODE_123467 = 123467;
	public static final int REQUEST_CODE_123468 = 123468;
	public static final int REQUEST_CODE_123469 = 123469;
	public static final int REQUEST_CODE_123470 = 123470;
	public static final int REQUEST_CODE_472 = 472;
	/**
	 * Not final, so any code can reassign it at runtime. It is also not a compile-time constant,
	 * so it cannot be used as a switch case label.
	 */
	public static int REQUEST_CODE_ORDER_DETAIL = 471;
}
