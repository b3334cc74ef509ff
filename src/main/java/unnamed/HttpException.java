/*
 * Unchecked exception for a failed HTTP request, carrying a message and its cause.
 */
package unnamed;

/**
 * Http请求失败
 */
public class HttpException extends RuntimeException {

    private static final long serialVersionUID = -4412962453826853722L;

    public HttpException(String message, Throwable cause) {
        super(message, cause);
    }
}
