/*
 * Performs requests through HttpURLConnection with fixed browser-like headers, fixed timeouts and
 * a cookie held in one static field that every request in the process shares. request adds the
 * caller's headers and the cookie, writes an optional body, and reads the whole reply. It then
 * gunzips the reply when the reply says gzip and returns it as trimmed UTF-8 text. get is request
 * with no headers and no body, and getCharset pulls a charset name out of a text Content-Type.
 */
package unnamed;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class HttpUrlHelper {
    public static final String ACCEPT_ALL = "*/*";
    public static final String USER_AGENT= "Mozilla/4.0 (compatible; MSIE 7.0; Windows NT 5.1; .NET CLR 2.0.50727)";
    public static final String ACCEPT_LANGUAGE = "zh-cn";
    public static final String ACCEPT_ENCODING = "gzip, deflate";
    /**
     * Both timeouts are in milliseconds, as HttpURLConnection takes them: 10 s to connect and 20 s
     * between reads.
     */
    public static final int CONNECT_TIMEOUT = 10000;
    public static final int READ_TIMEOUT = 20000;
    public static final String CHARSET = "UTF-8";

    // 如果需要模拟登录，并在其他请求中保存登录Cookie，则需要保存与重新设置Cookie
    private static String cookie = null;

    /**
     * 设置模拟登录Cookie
     * 
     * @param forCookie
     */
    public static void setCookie(String forCookie) {
        // A null argument is ignored, so a stored cookie cannot be cleared through this method.
        if (forCookie != null) {
            System.out.println("COOKIE: set");
            cookie = forCookie;
        }
    }

    /**
     * 获取模拟登录Cookie
     * 
     * @return
     */
    public static String getCookie() {
        return cookie;
    }

    /**
     * 通过GET方式获取请求地址
     * 
     * @param forUrl
     * @return
     * @throws Exception
     */
    public static String get(String forUrl) throws Exception {
    	return request(forUrl, null,null);
    }
    
    public static String  request(String forUrl,List<BasicNameValuePair> headers,String body) throws Exception {
        URL url = new URL(forUrl);
        HttpURLConnection urlCon = (HttpURLConnection) url.openConnection();
        urlCon.setRequestProperty("Accept", ACCEPT_ALL);
        urlCon.setRequestProperty("User-Agent", USER_AGENT);
        urlCon.setRequestProperty("Accept-Language", ACCEPT_LANGUAGE);
        urlCon.setRequestProperty("Accept-Encoding", ACCEPT_ENCODING);
        // setRequestProperty replaces earlier values, so a caller header with the same name
        // overrides the defaults above. The stored cookie in turn overrides any Cookie header from
        // the list.
        if(headers != null && headers.size() > 0){
        	for (BasicNameValuePair pair : headers) {
        		urlCon.setRequestProperty(pair.getName(), pair.getValue());
			}
        }
        if (cookie != null) {
            urlCon.setRequestProperty("Cookie", cookie);
        }
        urlCon.setConnectTimeout(CONNECT_TIMEOUT);
        urlCon.setReadTimeout(READ_TIMEOUT);
        // A blank body sends nothing. A non-blank one turns on output, which makes
        // HttpURLConnection send a POST, and its bytes use the platform default charset.
        if(body != null && body.trim().length() > 0) {
        	urlCon.setDoOutput(true);
        	BufferedOutputStream post = new BufferedOutputStream(urlCon.getOutputStream());
        	post.write(body.getBytes());
        	post.close();
        }
        urlCon.connect();
        // The connection is released however the read ends: an error status, a timeout or an empty body.
        try {
            BufferedInputStream in = new BufferedInputStream(urlCon.getInputStream());
            ByteArrayOutputStream  out = new ByteArrayOutputStream();
            byte[] bytes = new byte[1024];
            for(int i = in.read(bytes) ; i != -1; i = in.read(bytes)) {
            	out.write( bytes,0, i );
            }
            byte[] content = out.toByteArray(); 
            in.close();
            String contentEncoding = urlCon.getHeaderField("Content-Encoding");
    		if ("gzip".equals(contentEncoding) || "x-gzip".equals(contentEncoding)) {
    			content = GzipUtil.unzip(content);
    		}
        	// An empty result, whether the reply was empty or unzipping returned no bytes, throws
        	// instead of returning "".
        	if(content.length <1){
            	throw new Exception("GZIPUtils.unzipBestEffort(content) not supported! - "+ forUrl);
            }
    		// Always decoded as UTF-8 and trimmed, whatever charset the reply names.
    		String result = new String(content, CHARSET).trim();
    		urlCon.disconnect();
            return result;
        } finally {
            urlCon.disconnect();
        }
    }

    private static String getCharset(HttpURLConnection urlCon) {
        String result = null;
        String contentType = null;
        try {
            contentType = urlCon.getContentType();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // The type must start with "text" and contain "charset=" after position 0. For example,
        // "text/html; charset=iso-8859-1" yields "GBK" and "text/plain; charset=utf-8" yields
        // "utf-8"; anything else yields null.
        if (contentType != null && contentType.trim().length() > 0
                && contentType.startsWith("text") && contentType.indexOf("charset=") > 0) {
            result = contentType.substring(contentType.indexOf("charset=") + 8);
            if("ISO-8859-1".equals(result.toUpperCase())) {
                result = "GBK";
            }
        }
        return result;
    }

    /**
     * Prints the text of a GET to the sample URL, or the stack trace of any failure.
     */
    public static void runDemo(String[] args) {
        try {
        	String url = "https://api.weibo.com/2/users/show.json?source=YOUR_APP_KEY&access_token=YOUR_ACCESS_TOKEN&uid=YOUR_UID";
			System.out.println(get(url));
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
}
