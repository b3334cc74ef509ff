/*
 * Runs HTTP requests through the Apache client that HttpClientFactory hands out, and turns the
 * replies into streams, strings or HttpResult objects. GET calls go through getEntity, which
 * accepts only a 200 reply; getStream exposes that reply's content and getString buffers it into a
 * string. Form posts go through postForResult, which asks for gzip, may send an etag, and maps 200
 * and 304 replies to HttpResult; upload sends a multipart body and returns the reply text.
 * readStream, readReader and readLines turn a stream into text and close it, so a caller must not
 * reuse the stream afterwards. Failures are mostly logged and come back as null or an empty
 * string, except in postForResult, which rethrows them wrapped in a RuntimeException.
 */
package unnamed;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.charset.Charset;
import java.util.List;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.message.BasicNameValuePair;

public class HttpHelper {
    
    
    /**
     * Sends a GET with the given headers on the shared default client and returns the reply entity
     * only when the status is 200. Any other status, or an exception, aborts the request and
     * yields null, so callers cannot tell an error status from a network failure.
     */
    private static HttpEntity getEntity(String strUrl,List<BasicNameValuePair> headers){
        HttpEntity entity = null;
        HttpGet get = new HttpGet(strUrl);
        if (headers != null) {
            for (BasicNameValuePair pair : headers) {
                get.setHeader(pair.getName(), pair.getValue());
            }
        }
        try{
            HttpResponse response =  HttpClientFactory.getDefaultClient().execute(get);  
            if(response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
                entity = response.getEntity();
            }else{
                get.abort(); //请求出错，中断请求
            }
        }catch (Exception e) {
            LogUtils.error("getEntity ERROR, url->"+strUrl);
            e.printStackTrace();
            get.abort(); //请求出错，中断请求
        }
        return entity;
    }
    
    
    
    /**
     * Logs the URL, then returns the open content stream of a 200 reply, or null. The caller owns
     * the stream and must close it, as getString does.
     */
    public static InputStream getStream(String url,List<BasicNameValuePair> headers){
        try {
            LogUtils.write("request url (get): ", url);
            HttpEntity entity = getEntity(url,headers);
            if(entity != null){
                return entity.getContent();
            }
        } catch (IOException e) {
            LogUtils.error("get, url->"+url);
            e.printStackTrace();
        }
        return null;
    }
    
    
    /**
     * 提交表单
     * 
     * 
     * @param url
     * @param formparams 参数
     * @return
     */
    public static HttpResult post(String url, List<NameValuePair> formparams) {
        // A timeout of 0 makes postForResult use the default client, and a null etag adds no
        // If-None-Match header.
        return postForResult(url, 0, formparams, null);
    }
    
    
    
    /**
     * 上传文件，可传参数
     * @param file
     * @param url
     * @param formparams
     * @return
     */
   public static String upload(File file, String url,List<NameValuePair> formparams) {
           // Stays null when the request throws or the reply has no entity. The status code is
           // only logged, so an error-page body is returned just like a success.
           String result = null;
        try {
           FileBody bin = null;
           HttpClient httpclient = HttpClientFactory.getDefaultClient();
           HttpPost httppost = new HttpPost(url);
           if(file != null){
               bin = new FileBody(file);
           }
           MultipartEntity reqEntity = new MultipartEntity();
           // Each form pair becomes a text part named after its key, added ahead of the part named
           // "file".
           if(formparams != null){
               for (NameValuePair nameValuePair : formparams) {
                   reqEntity.addPart(nameValuePair.getName(), new StringBody(nameValuePair.getValue()));
            }
           }
           reqEntity.addPart("file", bin);
           httppost.setEntity(reqEntity);
           LogUtils.debug("执行: " + httppost.getRequestLine());
           HttpResponse response = httpclient.execute(httppost);
           LogUtils.debug("statusCode is "+response.getStatusLine().getStatusCode());
           HttpEntity resEntity = response.getEntity();
           LogUtils.debug("----------------------------------------");
           LogUtils.debug(response.getStatusLine());
           if (resEntity != null) {
                   LogUtils.debug("返回长度: " + resEntity.getContentLength());
                   LogUtils.debug("返回类型: " + resEntity.getContentType());
                   InputStream in = resEntity.getContent();
                   LogUtils.debug("in is "+in);
                   // readAll reads the body byte by byte, decodes it with the platform default
                   // charset and closes the stream.
                   result = StringUtil.readAll(in);
               }
           if (resEntity != null) {
               resEntity.consumeContent();
            }
        } catch (Exception e) {
            // Any failure is only logged; result keeps whatever was read before it.
            LogUtils.logException(e);
        }
        return result;
   }
    
   /**
    * Uploads a file with no extra form fields. Despite the throws clause, the three-argument form
    * catches every exception itself.
    */
   public static String upload(File file, String url) throws ClientProtocolException, IOException {
       return upload(file, url,null);
   }

    
    
    /**
     * 提交表单
     * @param url 提交的地址
     * @param timeout 超时时间
     * @param formparams 参数
     * @param etag 有缓存的用etag
     * @return
     */
    public static HttpResult postForResult(String url,int timeout, List<NameValuePair> formparams,String etag){
        // Holds the body stream of a 200 reply so that the finally block can close it on both the
        // return path and the exception path.
        InputStream instream = null;
        try {
            LogUtils.write("request url (post): ", url);
            HttpPost request = new HttpPost(url);
            // 支持gzip压缩
            request.addHeader("Accept-Encoding", "gzip");
            // TextUtils.isEmpty treats null and "" alike, so either one skips the conditional
            // header.
            if(!TextUtils.isEmpty(etag)){
                // 设置缓存
                request.addHeader("If-None-Match", etag);
            }
            if (formparams != null) {
                // Pairs are URL-encoded as UTF-8; for example, name "q" with value "a b" is sent
                // as q=a+b.
                UrlEncodedFormEntity entity = new UrlEncodedFormEntity(formparams,  "UTF-8");
                request.setEntity(entity);
            }
            HttpClient httpClient = null;
            // Any positive timeout gets a client built for it; zero or a negative value falls back
            // to the shared default client.
            if(timeout > 0)
                httpClient = HttpClientFactory.getClient(timeout); //设置超时
            else
                httpClient = HttpClientFactory.getDefaultClient();
            
            HttpResponse response = httpClient.execute(request);
            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK){
               instream = response.getEntity().getContent();
               Header contentEncoding = response.getFirstHeader("Content-Encoding");
                // The reply is compressed only because of the Accept-Encoding header above. This
                // header check keeps an uncompressed body away from GZIPInputStream, whose
                // constructor throws on data that is not gzip.
                if (contentEncoding != null&& contentEncoding.getValue().equalsIgnoreCase("gzip")) {
                    instream = new GZIPInputStream(instream); //解压
                }
                String res = readStream(instream);
                return new HttpResult(true, res);
            }else if(response.getStatusLine().getStatusCode() == HttpStatus.SC_NOT_MODIFIED){
                LogUtils.error("304状态.. ");
                // A 304 comes back when the If-None-Match etag still matches, and it returns a
                // no-argument HttpResult instead of a body.
                return new HttpResult();
            }
            // Every other status returns null, so callers must check for null as well as handle
            // the RuntimeException.
            request.abort(); //请求出错，中断请求
            return null;
       } catch (Exception e) {
            // Unlike the other helpers here, failures propagate: IO and protocol errors reach the
            // caller wrapped in an unchecked exception.
            throw new RuntimeException(e);
       }finally{
           if(instream != null){
               try {
                instream.close();
            } catch (IOException e) {
                LogUtils.logException(e);
            }
           }
       }
    }
    
    
     public static String get(String url){
        return getString(url, null);
     }
    /**
     * 获取数据
     * @param url
     * @return
     */
     public static String getString(String url,List<BasicNameValuePair> headers){
           // A null from getStream means no 200 reply and is passed on as null. A read error below
           // yields "" instead, so the two cases stay distinguishable.
           InputStream is = getStream(url,headers);
           if(is == null){
               return null;
           }
           ByteArrayOutputStream baos = new ByteArrayOutputStream();  
           byte[] buffer = new byte[1024];  
           int len = -1;  
          try {
              while ((len = is.read(buffer)) != -1) {  
                  baos.write(buffer, 0, len);  
              }  
              // ByteArrayOutputStream.toString decodes with the platform default charset, unlike
              // readStream, which forces UTF-8.
              return baos.toString();
          } catch (IOException e) {
              LogUtils.logException(e);
          }finally{
              if(is != null){
                  try {
                    is.close();
                } catch (IOException e) {
                    LogUtils.logException(e);
                }
              }
              if(baos != null){
                  try {
                    baos.close();
                } catch (IOException e) {
                    LogUtils.logException(e);
                }
              }
          }
          return "";
    }
    /**
     * 读取网络返回的数据
     * @param inputstream
     * @return
     */
    public static String readStream(InputStream inputstream){
        // The reader wraps the stream, so when readReader closes the reader it also closes the
        // stream.
        return readReader(new InputStreamReader(inputstream, Charset.forName("UTF-8")));
    }
    
    /**
     * Copies the reader into a string in 1024-char chunks. A read error returns "", and the reader
     * is closed either way.
     */
    private static String readReader(Reader reader) {
        StringWriter sw = new StringWriter();
        try {
            char[] buffer = new char[1024];
            for (int n = -1; (n = reader.read(buffer)) != -1;) {
                sw.write(buffer, 0, n);
            }
            return sw.toString();
        } catch (Exception e) {
            LogUtils.logException(e);
            return "";
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
            if (sw != null) {
                try {
                    sw.close();
                } catch (Exception e) {
                    LogUtils.logException(e);
                }
            }
        }
    }
    
    /**
     * Joins lines with no separator, so "a\nb\r\nc" becomes "abc". Bytes are decoded with the
     * platform default charset, and the stream is closed at the end.
     */
    public static String readLines(InputStream is){
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        try{
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        }catch(IOException e){
            LogUtils.logException(e);
        }finally{
            if(is != null){
                try{
                    is.close();
                }catch(IOException e){ LogUtils.logException(e);}
            }
            if(reader != null){
                try{
                    reader.close();
                }catch(IOException e){LogUtils.logException(e);}
            }
        }
        return sb.toString();
    }
}
