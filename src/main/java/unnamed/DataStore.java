/*
 * Wraps one Gson instance; fromJson turns Gson's parse errors into a JsonException that carries
 * the offending text.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

/**
 * 对象与Json字符串互相转换(由Gson实现), Json的键即字段名
 */
public class DataStore {

    /**
     * Gson is thread-safe, so this one instance serves all calls.
     */
    private final Gson gson = new Gson();

    public String toJson(Object src) {
        return gson.toJson(src);
    }

    /**
     * @throws JsonException Json格式不正确或与类型不符时
     */
    public <T> T fromJson(String json, Class<T> classOfT) {
        try {
            return gson.fromJson(json, classOfT);
        } catch (JsonParseException e) {
            throw new JsonException(json, e);
        }
    }
}
