/*
 * Static string helpers for bracket stripping, fullwidth and halfwidth conversion, joining,
 * reading a stream into text, reversing and locale-bound formatting. The only shared state is the
 * format locale, which is cached on first use.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {

	private static final char IDEOGRAPHIC_SPACE = '\u3000'; //全角空格
	private static final char ASCII_MAX = '\177'; //max code value for ascii
	private static final char SPACE = ' ';
	private static final char FULLWIDTH_START = '\uff00';
	private static final char FULLWIDTH_END = '\uff5F';
	private static java.util.Locale locale;
	
	/**
	 * Anchored at both ends, so only the first "[" and the last "]" are removed: "[a, [b]]"
	 * becomes "a, [b]".
	 */
	private static final Pattern BRACKET_PATTERN = Pattern.compile("^\\[|\\]$");
	
	/**
	 * 去掉List.toString() 前后[]
	 * @param listString
	 * @return
	 */
	public static String stripBrackets(final String listString) {
		final Matcher m = BRACKET_PATTERN.matcher(listString);
		return m.replaceAll("");
	}
	
	/**
	 * Converts printable characters below U+007F to their fullwidth counterparts;
	 * a space becomes an ideographic space and control characters stay. Returns an empty string for null.
	 * 
	 * @param input
	 * @return
	 */
	public static String toFullWidth(String input) {
		if(input == null) return "";
		char[] c = input.toCharArray();
		// The offset 65248 (0xFEE0) moves '!'..'~' onto U+FF01..U+FF5E, so 'A' (0x41) becomes
		// U+FF21. DEL (0x7F) fails the strict bound and stays unchanged.
		for (int i = 0; i < c.length; i++) {
			if(c[i] == SPACE)
				c[i] = IDEOGRAPHIC_SPACE;
			else if(c[i] > SPACE && c[i] < ASCII_MAX)
				c[i] += 65248;
		}
		return new String(c);
	}
	
	/**
	 * Converts all fullwidth ascii characters to their respective halfwidth counterparts;
	 * an ideographic space becomes a space.
	 *  
	 * @param input
	 * @return
	 */
	public static String toHalfWidth(String input){
		// input must not be null, since toCharArray throws on null, unlike the null check in
		// toFullWidth. The strict bounds leave U+FF00 and U+FF5F unchanged, so only U+FF01..U+FF5E
		// map back.
		char[] c = input.toCharArray();
		for (int i = 0; i < c.length; i++) {
			if(c[i]== IDEOGRAPHIC_SPACE) {
				c[i] = SPACE;
			} else if (c[i]>FULLWIDTH_START && c[i]<FULLWIDTH_END) {
				c[i] -= 65248;
			} 
		}
		return new String(c);
		
	}
	
	
	/**
	 * Null parts are skipped and the rest are concatenated through toString, so join("a", null, 1)
	 * gives "a1". A null or empty array gives "".
	 */
	public static String join(Object... parts) {
		if(parts != null){
			StringBuilder sb = null;
			try {
				if (parts.length > 0) {
					sb = new StringBuilder();
					for (Object part : parts) {
					    if(part != null)
						    sb.append(part.toString());
					}
					return sb.toString();
				}
			} catch (Exception e) {
			}finally{
				Sink.release(sb);
			}
		}
		return "";
	}

	
	/**
	 * Reads one byte at a time, decodes with the platform default charset and closes the stream.
	 * An IOException yields "".
	 */
	public static String readAll(InputStream is) {
		ByteArrayOutputStream buffer = null;
		try {
			buffer = new ByteArrayOutputStream();
			int b;
			while ((b = is.read()) != -1) {
				buffer.write(b);
			}
			return buffer.toString();
		} catch (IOException e) {
            LogUtils.logException(e);
		} finally {
			try {
				if(buffer != null){
					buffer.close();
					buffer = null;
				}
				if(is != null){
					is.close();
					is = null;
				}
			} catch (IOException e) {
				LogUtils.logException(e);
			}
		}
		return "";
	}
	
	
	public static String reverse(String str){
		StringBuilder resultString=new StringBuilder();
		char[] charArray = str.toCharArray();
		for (int i = charArray.length-1; i >= 0; i--) {
		resultString.append(charArray[i]);
		}
		return resultString.toString();
	}
	    	
	public static String format(String temp, Object... formatArgs) {
		// The default locale is captured on the first call and reused, so later changes to the
		// default are not seen here.
		if (locale == null) {
			locale = java.util.Locale.getDefault();
		}
		return String.format(locale, temp, formatArgs);
	}

}
