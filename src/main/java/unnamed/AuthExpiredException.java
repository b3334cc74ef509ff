/*
 * A ServiceException subtype, letting callers single out an expired login by its type.
 */
package unnamed;

/**
 * 用户登录已过期(服务端返回401), 需要重新登录
 */
public class AuthExpiredException extends ServiceException {

    private static final long serialVersionUID = -2750336204357226431L;

    public AuthExpiredException(String code, String message) {
        super(code, message);
    }
}
