/*
 * Serializable user record holding login credentials, contact data and the provider type;
 * SqliteTemplate maps such objects to columns by field name.
 */
package unnamed;

import com.braberel.mobile.thousandsunny.BaseEntity;

import java.io.Serializable;

/**
 * 用户实体
 */
public class UserAccount extends BaseEntity implements Serializable {
	private static final long serialVersionUID = -662474556911788980L;

	/**
	 * Row id under the column name _id, exposed as getUserId and setUserId.
	 */
	private int _id;
    
    private String name;
    /**
     * Starts empty rather than null. For brabeRel accounts AutoLoginTask decrypts this value
     * before logging in, so it holds the encrypted form.
     */
    private String password = "";
    private String email;
    private String mobile;
    
    private String sum;
    
    // 账户类型, 取值见 LoginType
    private int AccountType;
    // 是否自动登录
    private int isAutoLogon;
    /**
     * Provider-side id that AutoLoginTask uses for every login type except brabeRel.
     */
    private String uniqueness;

    public int getUserId() {
        return _id;
    }

    public void setUserId(int userId) {
        this._id = userId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public int getAccountType() {
        return AccountType;
    }

    public void setAccountType(int accountType) {
        this.AccountType = accountType;
    }

    public int getAutoLogon() {
        return isAutoLogon;
    }

    public void setAutoLogon(int autoLogon) {
        this.isAutoLogon = autoLogon;
    }

    public String getUniqueness() {
        return uniqueness;
    }

    public void setUniqueness(String uniqueness) {
        this.uniqueness = uniqueness;
    }

    /**
     * Clears the login state: numeric fields become the sentinel -99, email, mobile and uniqueness
     * become null and password becomes empty. name and sum are left untouched.
     */
    public void reset() {
        this._id = -99;
        this.AccountType = -99;
        this.email = null;
        this.mobile = null;
        this.isAutoLogon = -99;
        this.password = "";
        this.uniqueness = null;
    }
    
    public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
	
	public String getSum() {
		return sum;
	}

	public void setSum(String sum) {
		this.sum = sum;
	}


}
