/*
 * Holds the body text of one HTTP request; getBody and getContent return the same value, and the
 * no-argument constructor leaves it null.
 */
package unnamed;

/**
 * 一次Http请求的结果: 是否成功和返回的内容。
 * 无参构造表示服务器返回304(内容未改变), 没有内容。
 */
public class HttpResult {

    private String body;

    public HttpResult() {
        this(false, null);
    }

    public HttpResult(boolean ok, String body) {
        this.body = body;
    }

    public String getBody() {
        return body;
    }

    public String getContent() {
        return body;
    }
}
