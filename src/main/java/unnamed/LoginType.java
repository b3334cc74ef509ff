/*
 * Login providers, each tied to the numeric code stored as an account's type.
 */
package unnamed;

public enum LoginType {
    brabeRel(99),

    baidu(1),

    qq(2),
    // 腾讯
    tencent(3),
    // 新浪
    sina(4),
    // 人人
    renren(5);

    private int type;

    private LoginType(int type) {
        this.type = type;
    }

    public int getType() {
        return type;
    }
}
