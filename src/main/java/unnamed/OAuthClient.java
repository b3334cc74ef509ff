/*
 * Holds OAuth 1.0 client state and signs requests with HMAC-SHA1. getBaseParameters,
 * getTokenParameters and getAccessParameters each build a fresh parameter list and overwrite the
 * stored timestamp and nonce, so the getters return the values from the most recent build.
 * signRequest sorts such a list and percent-encodes it into a query string. It then builds the
 * signature base from method, base URL and parameters, signs it with a key made from both secrets,
 * and appends oauth_signature. The status and msg fields only carry results that callers set.
 */
package unnamed;

import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class OAuthClient implements Serializable {

	private static final long serialVersionUID = -6939447877705891817L;

	private String oauth_consumer_key="";
	private String oauth_signature_method="HMAC-SHA1";
	private String oauth_consumer_secret="";
	private String oauth_timestamp="";
	private String oauth_nonce="";
	/**
	 * The default is the text "null", which is non-blank, so getBaseParameters sends it as
	 * oauth_callback unless it is replaced.
	 */
	private String oauth_callback="null";
	private String oauth_version="1.0";
	
	private String oauth_token="";
	
	private String oauth_token_secret="";
	private String oauth_verifier="";
	/**
	 * Set by callers, for example to 1 once a request token has been parsed.
	 */
	private int status=0;
	/**
	 * Holds the raw token response when the token parsers store it.
	 */
	private String msg="";
	
	/**
	 * SecureRandom source for the nonce.
	 */
	private Random random=new SecureRandom();

	public OAuthClient(){};
	
	public OAuthClient(String callback){
		this.oauth_callback=callback;
	};
	
	public OAuthClient(String key,String secrect,String callback){
		this.oauth_consumer_key=key;
		this.oauth_consumer_secret=secrect;
		this.oauth_callback=callback;
	};

	/**
	 * Adds only fields that are non-null and not blank after trimming, so an unset consumer key is
	 * left out; every call regenerates the timestamp and nonce.
	 */
	public List<RequestParameter> getBaseParameters(){
		List<RequestParameter> l = new ArrayList<RequestParameter>();
		oauth_timestamp = generateTimestamp();
        oauth_nonce = generateNonce();
        if(oauth_consumer_key!=null && !"".equals(oauth_consumer_key.trim()))l.add(new RequestParameter("oauth_consumer_key", oauth_consumer_key));
        if(oauth_signature_method!=null && !"".equals(oauth_signature_method.trim()))l.add(new RequestParameter("oauth_signature_method", oauth_signature_method));
        if(oauth_timestamp!=null && !"".equals(oauth_timestamp.trim()))l.add(new RequestParameter("oauth_timestamp",oauth_timestamp));
        if(oauth_nonce!=null && !"".equals(oauth_nonce.trim()))l.add(new RequestParameter("oauth_nonce",oauth_nonce));
        if(oauth_callback!=null && !"".equals(oauth_callback.trim()))l.add(new  RequestParameter("oauth_callback",oauth_callback));
        if(oauth_version!=null && !"".equals(oauth_version.trim()))l.add(new RequestParameter("oauth_version",oauth_version));
        return l;
	}
	
	/**
	 * Builds on getTokenParameters and adds oauth_verifier only when it is non-null and non-empty;
	 * unlike getBaseParameters, it does not trim.
	 */
	public List<RequestParameter> getAccessParameters(){
		List<RequestParameter> l = getTokenParameters();

        if(oauth_verifier!=null && !"".equals(oauth_verifier))l.add(new RequestParameter("oauth_verifier",oauth_verifier));
        return l;
	}

	/**
	 * Always adds all six entries, whatever their values, and never oauth_callback; a null value
	 * here would make the sort in signRequest throw.
	 */
	public List<RequestParameter> getTokenParameters(){
		List<RequestParameter> l = new ArrayList<RequestParameter>();
		
		oauth_timestamp = generateTimestamp();
        oauth_nonce = generateNonce();
        
        l.add(new RequestParameter("oauth_consumer_key", oauth_consumer_key));
        l.add(new RequestParameter("oauth_signature_method", oauth_signature_method));
        l.add(new RequestParameter("oauth_timestamp",oauth_timestamp));
        l.add(new RequestParameter("oauth_nonce",oauth_nonce));
        l.add(new RequestParameter("oauth_token",oauth_token));
        l.add(new RequestParameter("oauth_version",oauth_version));
        
        return l;
	}

	public String getOauthConsumerKey() {
		return oauth_consumer_key;
	}
	public void setOauthConsumerKey(String oauthConsumerKey) {
		this.oauth_consumer_key = oauthConsumerKey;
	}
	public String getOauthSignatureMethod() {
		return oauth_signature_method;
	}
	public void setOauthSignatureMethod(String oauthSignatureMethod) {
		this.oauth_signature_method = oauthSignatureMethod;
	}
	public String getOauthConsumerSecret() {
		return oauth_consumer_secret;
	}
	public void setOauthConsumerSecret(String oauthConsumerSecret) {
		this.oauth_consumer_secret = oauthConsumerSecret;
	}
	public String getOauthTimestamp() {
		return oauth_timestamp;
	}
	public void setOauthTimestamp(String oauthTimestamp) {
		this.oauth_timestamp = oauthTimestamp;
	}
	public String getOauthNonce() {
		return oauth_nonce;
	}
	public void setOauthNonce(String oauthNonce) {
		this.oauth_nonce = oauthNonce;
	}
	public String getOauthCallback() {
		return oauth_callback;
	}
	public void setOauthCallback(String oauthCallback) {
		this.oauth_callback = oauthCallback;
	}
	public String getOauthVersion() {
		return oauth_version;
	}
	public void setOauthVersion(String oauthVersion) {
		this.oauth_version = oauthVersion;
	}
	public String getOauthToken() {
		return oauth_token;
	}
	public void setOauthToken(String oauth_token) {
		this.oauth_token = oauth_token;
	}
	public String getOauthTokenSecret() {
		return oauth_token_secret;
	}
	public void setOauthTokenSecret(String oauthTokenSecret) {
		this.oauth_token_secret = oauthTokenSecret;
	}
	public String getOauthVerifier() {
		return oauth_verifier;
	}
	public void setOauthVerifier(String oauthVerifier) {
		this.oauth_verifier = oauthVerifier;
	}
	public int getStatus() {
		return status;
	}
	public void setStatus(int status) {
		this.status = status;
	}
	public String getMsg() {
		return msg;
	}
	public void setMsg(String msg) {
		this.msg = msg;
	}
	/**
	 * Whole seconds since the epoch; integer division drops the millisecond remainder.
	 */
	private String generateTimestamp(){
		return String.valueOf(System.currentTimeMillis() / 1000L);
	}
	
	/**
	 * nextInt(9876599) yields 0 to 9876598, so the nonce is a decimal number from 123400 to
	 * 9999998, six or seven digits long.
	 */
	private String generateNonce(){
		return String.valueOf(123400 + random.nextInt(9876599));
	}
	
	/**
	 * 通过待请求的URL和Consumer Secret及Token Secret构造请求参数，并且返回含有数字签名的请求参数字符串。
	 */
	public String signRequest(String requestBaseUrl, String httpMethod,String consumerSecret, String tokenSecret,
            List<RequestParameter> oauth_parameterList){
		
		// Sorts the caller's list in place, by name and then by value; this order feeds both the
		// query string and the signature base.
		Collections.sort(oauth_parameterList);
        String urlWithParameter = requestBaseUrl;
        // For example, [(a,1),(b,2)] gives "a=1&b=2"; an empty list gives an empty string, and the
        // URL then gets no "?".
        String parameterString = buildParameterString(oauth_parameterList);
        if (null != parameterString && !parameterString.equals(""))
        {
        	urlWithParameter += ("?" + parameterString);
        }
        URL aUrl = null;
        try
        {
            // The query is added only so URL parsing sees the full request, and buildBaseUrl drops
            // it again; if parsing fails, aUrl stays null.
            aUrl = new URL(urlWithParameter);
        }
        catch (MalformedURLException e)
        {
        
        }
        
        String signature = buildSignature(aUrl, consumerSecret, tokenSecret, httpMethod, oauth_parameterList);
        // The signature is not part of the signed data, so it goes last, after signing; it is
        // percent-encoded because Base64 output can contain '+', '/' and '='.
        parameterString += "&oauth_signature=" + PercentEncoder.encode(signature);
        return parameterString;
	}
	
	/**
	 * Joins name=value pairs with '&', encoding each name and value separately so reserved
	 * characters inside them cannot be mistaken for separators.
	 */
	private String buildParameterString(List<RequestParameter> parameters)
    {
        StringBuilder result = new StringBuilder();
        for (RequestParameter parameter : parameters)
        {
            if (result.length() != 0)
            {
                result.append("&");
            }
            result.append(PercentEncoder.encode(parameter.getName()));
            result.append("=");
            result.append(PercentEncoder.encode(parameter.getValue()));
        }
        return result.toString();
    }
	
	private String buildSignature(URL url, String consumerSecret, String tokenSecret,
            String httpMethod, List<RequestParameter> parameters)
    {
        String base = buildSignatureBase(url, httpMethod, parameters);
        return computeHmacSha1(base, consumerSecret, tokenSecret);
    }
	
    /**
     * The signing key is the encoded consumer secret, then "&", then the encoded token secret,
     * with a null token secret treated as empty; for example, a null token secret gives a key that
     * ends in "&". Any exception leaves the result null.
     */
    private static String computeHmacSha1(String base, String consumerSecret, String tokenSecret)
    {
        String result = null;
        try
        {
            Mac mac = Mac.getInstance("HmacSHA1");
            String key = PercentEncoder.encode(consumerSecret) + "&"
                    + (tokenSecret == null ? "" : PercentEncoder.encode(tokenSecret));
            SecretKeySpec spec = new SecretKeySpec(key.getBytes(), "HmacSHA1");
            mac.init(spec);
            byte[] bytes = mac.doFinal(base.getBytes());
            // The 20-byte HMAC-SHA1 digest is Base64-encoded into text.
            result = new String(Base64Encoder.encode(bytes));
        }
        catch (Exception e)
        {
        }
        return result;
    }
    
    /**
     * Joins three parts with '&': the upper-cased method, the encoded base URL and the encoded
     * parameter string. The parameter string is encoded a second time so its own '&' and '=' stay
     * inside the third part.
     */
    private String buildSignatureBase(URL url, String httpMethod, List<RequestParameter> parameters)
    {
        return httpMethod.toUpperCase() + "&" + PercentEncoder.encode(buildBaseUrl(url)) + "&"
                + PercentEncoder.encode(buildParameterString(parameters));
    }
    
    /**
     * Keeps the scheme, the host, an explicit port for http or https, and the path, and drops the
     * query. For example, an http URL with explicit port 8080 keeps ":8080" after the host, while
     * an https URL without a port has getPort() of -1 and gets none. A null URL ends in the catch
     * and returns null.
     */
    private String buildBaseUrl(URL url)
    {
        String result = null;
        try
        {
            StringBuilder buf = new StringBuilder();
            buf.append(url.getProtocol());
            buf.append("://");
            buf.append(url.getHost());
            if ((url.getProtocol().equals("http") || url.getProtocol().equals("https")) && url.getPort() != -1)
            {
                buf.append(":");
                buf.append(url.getPort());
            }
            buf.append(url.getPath());

            result = buf.toString();
        }
        catch (Exception e)
        {
        }
        return result;
    }
}
