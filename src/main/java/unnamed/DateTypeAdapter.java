/*
 * Converts java.util.Date values to and from JSON strings for Gson. Writing always uses the
 * US-locale format. Reading tries the default-locale format, then the US-locale one, then a fixed
 * UTC pattern, and returns the first that parses. The convenience constructors build the two
 * locale formats from the same style or pattern and delegate to the two-format constructor, which
 * adds the UTC format. Both serialize and parseDate lock on localFormat, so format and parse calls
 * on one adapter never overlap, since DateFormat holds mutable state.
 */
package unnamed;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

final class DateTypeAdapter implements JsonDeserializer<Date>, JsonSerializer<Date> {
    /**
     * Used for every serialize call and as the second parse attempt.
     */
    private final DateFormat enUsFormat;
    /**
     * First parse attempt; its monitor also guards the other two formats.
     */
    private final DateFormat localFormat;
    
    /**
     * Literal T and Z with the zone fixed to UTC, so a value ending in 08:00:00Z reads as 08:00
     * UTC whatever the device zone is.
     */
    private final DateFormat utcFormat;

    DateTypeAdapter() {
        this(DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM, Locale.US),
                DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.MEDIUM));
    }

    DateTypeAdapter(String datePattern) {
        this(new SimpleDateFormat(datePattern, Locale.US), new SimpleDateFormat(datePattern));
    }

    /**
     * Date-only formats, so parsed values carry midnight as their time of day.
     */
    DateTypeAdapter(int style) {
        this(DateFormat.getDateInstance(style, Locale.US), DateFormat.getDateInstance(style));
    }

    public DateTypeAdapter(int dateStyle, int timeStyle) {
        this(DateFormat.getDateTimeInstance(dateStyle, timeStyle, Locale.US), DateFormat
                .getDateTimeInstance(dateStyle, timeStyle));
    }

    DateTypeAdapter(DateFormat enUsFormat, DateFormat localFormat) {
        this.enUsFormat = enUsFormat;
        this.localFormat = localFormat;
        utcFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
        utcFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        synchronized (localFormat) {
            String dateFormatAsString = enUsFormat.format(src);
            return new JsonPrimitive(dateFormatAsString);
        }
    }

    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Objects, arrays and JSON null are rejected before any parsing.
        if (!(json instanceof JsonPrimitive)) {
            throw new JsonParseException("The date should be a string value");
        }

        Date date = parseDate(json);
        // Exact class match: a subclass or any other Date type is refused with
        // IllegalArgumentException rather than converted.
        if (typeOfT == Date.class) {
            return date;
        } else if (typeOfT == Timestamp.class) {
            return new Timestamp(date.getTime());
        } else if (typeOfT == java.sql.Date.class) {
            return new java.sql.Date(date.getTime());
        } else {
            throw new IllegalArgumentException(getClass() + " cannot deserialize to " + typeOfT);
        }
    }

    private Date parseDate(JsonElement json) {
        synchronized (localFormat) {
        	Date date;
            try {
                date = localFormat.parse(json.getAsString());
            } catch (ParseException ignored) {
                try {
                	date = enUsFormat.parse(json.getAsString());
                } catch (ParseException ignored1) {
                    try {

                    	date = utcFormat.parse(json.getAsString());
                    } catch (ParseException e) {
                        // Reached only after all three formats fail; the raw string and the last
                        // parse error are passed on.
                        throw new JsonException(json.getAsString(), e);
                    }
                }
            }
            
            return date;
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append(DateTypeAdapter.class.getSimpleName());
        // Prints, for example, DateTypeAdapter(SimpleDateFormat) for the pattern constructor.
        sb.append('(').append(localFormat.getClass().getSimpleName()).append(')');
        return sb.toString();
    }
}
