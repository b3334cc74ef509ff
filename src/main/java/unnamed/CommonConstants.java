/*
 * Shared UI text constants, here the text shown while locating.
 */
package unnamed;

public class CommonConstants {

    /** 定位进行中显示的文字 */
    public static final String LOCATING_MESSAGE = "正在定位...";
}
