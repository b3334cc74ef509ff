package unnamed;

import com.braberel.mobile.thousandsunny.beans.version.VersionDetail;

/**
 * 系统接口: 版本检测与短信验证码
 */
public interface ResourceLoader {

	/**
	 * 查询当前版本之后的最新版本
	 */
	VersionDetail loadVersionDetail() throws Exception;

	/**
	 * 按模板(SmsTemplate的名称)向手机发送验证码, 返回是否发送成功
	 */
	boolean sendSms(String mobile, String template, String extra) throws Exception;

	/**
	 * 校验按模板发到手机的验证码, 返回是否正确
	 */
	boolean checkAuthCode(String mobile, String template, String code) throws Exception;
}
