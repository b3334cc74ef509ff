/*
 * Serializable holder for the sys/init answer. Each public field holds one part (update, branch
 * list, login user, third user, order list) and stays null when that part was not requested.
 */
package unnamed;

import com.braberel.mobile.thousandsunny.beans.trade.TrxorderGoodsResponse;
import com.braberel.mobile.thousandsunny.beans.user.User;
import com.braberel.mobile.thousandsunny.beans.version.VersionDetail;

import java.io.Serializable;

/**
 * 初始化接口(sys/init)的返回: 版本检测、自动登录、周边首页和订单首页, 未请求的部分为null
 */
public class InitDataBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public VersionDetail update;
	public BranchListResponse branch;
	public User login;
	public User third;
	public TrxorderGoodsResponse order;
}
