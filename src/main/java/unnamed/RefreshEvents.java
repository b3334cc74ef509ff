/*
 * Holds the refresh source names for header pull, footer pull and button as string constants.
 */
package unnamed;

public class RefreshEvents {
	
	//刷新事件，顶部，底部
	public static final String HEADER_REFRESH="HeaderRefresh";
	
	public static final String FOOTER_REFRESH="FooterRefresh";
	
	public static final String BUTTON_REFRESH="ButtonRefresh";

}
