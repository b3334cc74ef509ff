/*
 * Account operations behind the login flow: verification codes, registration, password reset,
 * provider and mobile logins, and the locally saved user. AutoLoginTask relies on getSavedUser,
 * login and logout, treating a null saved user as nothing to log in. Most methods declare
 * Exception, so callers must handle failures.
 */
package unnamed;

import com.braberel.mobile.thousandsunny.BaseEntity;

public interface UserService {

    /**
     * 发送验证码
     */
    BaseEntity sendCode(String mobile) throws Exception;

    /**
     * 帐号登录
     */
    UserAccount login(String name, String password, LoginType loginType) throws Exception;
    
    /**
     * AutoLoginTask calls this when the server answers 401, to drop the local account.
     */
    void logout();
    
    /**
     * Declares no exception, so the returned boolean is the only outcome.
     */
    boolean saveUser(UserAccount user);

    /**
     * 帐号(手机号或邮箱)是否还未注册
     */
    boolean isAccountFree(String email, String mobile) throws Exception;
    
    /**
     * 手机号注册
     */
    boolean registerByMobile(String mobile, String password, String vcode) throws Exception;

    /**
     * 绑定手机
     */
    BaseEntity bindMobile(String mobile, String verificationCode) throws Exception;

    /**
     * 第三方登录
     */
    UserAccount loginWithProvider(String uid, String nick, LoginType loginType) throws Exception;

    /**
     * 找回密码: 向手机发送验证码, 返回结果码
     */
    String sendResetCode(String phoneNumber) throws Exception;

    /**
     * 检查是否登陆过
     */
    boolean isLoggedIn();

    /**
     * 返回本地存储的用户对象
     */
    UserAccount getSavedUser();

    /**
     * 找回密码: 验证码正确时服务端以短信发送新密码
     */
    boolean sendNewPassword(String phoneNumber, String authCode) throws Exception;

    /**
     * 获取个人资料
     */
    UserAccount getCurrentUser() throws Exception;
    
    /**
     * 老手机用户登录
     */
    boolean loginOldMobile(String mobile, String password) throws Exception;

}
