/*
 * Gson JsonParseException subtype for a failed JSON parse, keeping the message and the cause.
 */
package unnamed;

import com.google.gson.JsonParseException;

/**
 * Json解析失败
 */
public class JsonException extends JsonParseException {

    private static final long serialVersionUID = 1586411315744925735L;

    public JsonException(String message, Throwable cause) {
        super(message, cause);
    }
}
