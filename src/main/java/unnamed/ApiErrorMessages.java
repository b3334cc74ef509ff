/*
 * Display text for the shared result codes, kept in a static map that is filled once when the
 * class loads; LinkedHashMap keeps the order shown here.
 */
package unnamed;

import com.braberel.mobile.thousandsunny.ResultCode;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 接口通用结果码(ResultCode)的错误消息, ErrorMessages在此基础上补充业务错误码
 */
public class ApiErrorMessages {

    public static final Map<String, String> MESSAGES = new LinkedHashMap<String, String>();
    static {
        MESSAGES.put(ResultCode.BAD_REQUEST, "请求参数错误");
        MESSAGES.put(ResultCode.UNAUTHORIZED, "用户超时，需要重新登录");
        MESSAGES.put(ResultCode.FORBIDDEN, "没有权限");
        MESSAGES.put(ResultCode.SERVER_ERROR, "服务器错误，请稍后再试");
        MESSAGES.put(ResultCode.FAILURE_600, "操作失败，请稍后再试");
        MESSAGES.put(ResultCode.FAILURE_601, "没有数据");
        // Keys are code strings, so this literal sits next to the ResultCode constants and is
        // looked up the same way.
        MESSAGES.put("1008", "密码错误");
    }
}
