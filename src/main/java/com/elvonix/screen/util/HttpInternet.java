/*
 * Static helpers for HTTP calls, each independent and sharing no state. The GET, POST and DELETE
 * helpers build a fresh Apache DefaultHttpClient per call and shut its connection manager down
 * before returning. The one exception is getInputStream on a 200 response. sendHttpClientByJson
 * instead uses HttpURLConnection and reads the response text through getRequestReturn. The GET and
 * POST helpers return null for any status other than 200.
 */
package com.elvonix.screen.util;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpInternet {

    /**
     * Only the first query parameter is used: its value after "=" is sent as the androidtoken
     * header, and the query string itself is dropped from the request. For "host/p?uid=42&x=1", it
     * requests "host/p" with token "42". A path without "?", or a first parameter without a value,
     * sends an empty token.
     */
    public static byte[] getByte(String path) throws Exception {
        String userid = "";
        if (path != null && path.contains("?")) {
            // Swapping ? for a comma and splitting on commas also splits at any comma already in
            // the path, so "a,b?c" leaves sUrl[0] as "a" and sUrl[1] as "b".
            String[] sUrl = path.replace("?", ",").split(",");
            //带参数的
            path = sUrl[0];
            String[] uidSeg = sUrl[1].split("&")[0].split("=");
            userid = uidSeg.length > 1 ? uidSeg[1] : "";
        }
        // 第一步：生成HttpClient对象并设置参数
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet get = new HttpGet(path);
        get.setHeader("androidtoken", userid);
        // 第二步：生成 Http请求
        HttpResponse response = httpclient.execute(get);
        // 第三步：读取服务的返回值
        if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
            // 获取返回内容转成Byte数组
            InputStream inStream = response.getEntity().getContent();
            // Copies the body in 1024-byte chunks until read returns -1, so the array holds the
            // whole response whatever its length.
            ByteArrayOutputStream outStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len = 0;
            while ((len = inStream.read(buffer)) != -1) {
                outStream.write(buffer, 0, len);
            }
            outStream.close();
            inStream.close();
            // The stream is fully drained before the connection manager that owns its connection
            // is shut down.
            httpclient.getConnectionManager().shutdown();
            return outStream.toByteArray();
        }
        // Any status other than 200 returns null without reading the body.
        httpclient.getConnectionManager().shutdown();
        return null;
    }
    /**
     * On 200 the live entity stream is returned and this client is left running so the caller can
     * still read it; the caller must close it. Other statuses shut the client down and return
     * null.
     */
    public static InputStream getInputStream(String url) throws Exception {
        // 第一步：生成HttpClient对象并设置参数
        HttpClient httpclient = new DefaultHttpClient();
        HttpGet get = new HttpGet(url);
        // 第二步：生成 Http请求
        HttpResponse response = httpclient.execute(get);
        // 第三步：读取服务的返回值
        if (response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
            return response.getEntity().getContent();
        }
        httpclient.getConnectionManager().shutdown();
        return null;
    }
    /**
     * 利用HttpDelete删除指定的数据
     */
    public static void sendHttpDelete(String path,String userid) throws Exception {
        // 第一步：生成HttpDelete对象并设置参数
        HttpDelete delete = new HttpDelete(path);
        // userid goes only into the androidtoken header, and the response is never checked, so any
        // status returns normally and only transport errors throw.
        delete.setHeader("androidtoken", userid);
        // 第二步：生成 Http请求
        HttpClient httpClient = new DefaultHttpClient();
        // 第三步：执行请求delete
        httpClient.execute(delete);
        httpClient.getConnectionManager().shutdown();
    }

    /**
     * Delegates with isNeedReturn true, so a 200 response body is read and returned.
     */
    public static String sendHttpClientByJson(String url,String param,String requetType) throws Exception {
        return sendHttpClientByJson(url,param,requetType,true);

    }
    /**
     * 以指定的请求方式向指定资源提交数据
     */
    public static String sendHttpClientByJson(String url,String param,String requetType,boolean isNeedReturn) throws Exception{
        // json stays null unless the status is 200 and isNeedReturn is true, and also when reading
        // the code or body throws.
        String json=null;
        String bodystr="";
        if(param!=null && !"".equals(param)){
            bodystr=param;
        }
        URL obj= new URL(url);
        HttpURLConnection conn=(HttpURLConnection) obj.openConnection();
        // Applies only to opening the connection: 5000 ms is five seconds.
        int timeout=5000;
        conn.setConnectTimeout(timeout);
        conn.setRequestMethod(requetType);
        // POST enables output so the body below can be written; GET changes nothing.
        if("POST".equals(requetType)){
            conn.setDoOutput(true);
            conn.setDoInput(true);
        }else if("GET".equals(requetType)){
        }
        if(bodystr!=null && !"".equals(bodystr)){
            // The body is encoded with the platform default charset; a null or empty param sends
            // no body.
            byte[] prams=bodystr.getBytes();
            conn.getOutputStream().write(prams);
            conn.getOutputStream().flush();
            conn.getOutputStream().close();
        }
        conn.connect();
        int code=0;
        // Errors from reading the status or body are printed and swallowed, so the caller gets
        // null instead of an exception; failures before this point still throw.
        try{
            code=conn.getResponseCode();
            if (code==HttpURLConnection.HTTP_OK&&isNeedReturn){
                json=getRequestReturn(conn);
            }
        }catch(Exception ex){
            ex.printStackTrace();
        }
        conn.disconnect();
        return json;
    }

    /**
     * HttpURLConnection 接受返回值
     * @param urlConnection 已建立的连接
     * @return 返回内容
     * @throws Exception
     */
    public static String getRequestReturn(URLConnection urlConnection)  throws Exception {
        String responseContent = null;
        InputStream inStream = urlConnection.getInputStream();
        BufferedReader rd  = new BufferedReader(new InputStreamReader(inStream));
        // Lines are joined with no separator, so "a\nb" comes back as "ab"; the stream is decoded
        // with the platform default charset.
        String tempLine = rd.readLine();
        StringBuffer temp = new StringBuffer();
        while (tempLine != null) {
            temp.append(tempLine);
            tempLine = rd.readLine();
        }
        responseContent = temp.toString();
        rd.close();
        inStream.close();
        return responseContent;
    }

    /**
     * Sends a POST with no body; on 200 it returns the UTF-8 text with its line breaks removed,
     * otherwise null.
     */
    public static String getJsonByPost(String url) throws Exception {
    	String result = null;
    	 // 第一步：生成HttpClient对象
        HttpClient httpclient = new DefaultHttpClient();
         
        // 第二步：生成 Http请求
        HttpPost httpPost = new HttpPost(url);        
    	// 生成 Http响应
    	HttpResponse response = httpclient.execute(httpPost);   
         
    	if(response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK)
        {
    		// 获取返回内容转成String
            InputStream inStream	= response.getEntity().getContent();
            BufferedReader	br  	= new BufferedReader(new InputStreamReader(inStream, "utf-8"));
            StringBuffer 	sbf 	= new StringBuffer();
            String 			line 	= "";
            while((line = br.readLine()) != null)
            {
                sbf.append(line);
            }
            result = sbf.toString() ;
            br.close();
            httpclient.getConnectionManager().shutdown();
            return result;
        }
        httpclient.getConnectionManager().shutdown();
    	return result;
    }

    public static String getJsonByGet(String url) throws Exception {
    	String result = null;
    	 // 第一步：生成HttpClient对象
        HttpClient httpclient = new DefaultHttpClient();
         
        // 第二步：生成 Http请求
        HttpGet httpGet = new HttpGet(url);        
    	// 生成 Http响应
    	HttpResponse response = httpclient.execute(httpGet);   
         
    	if(response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK)
        {
    		// 获取返回内容转成String
            InputStream inStream = response.getEntity().getContent();
            BufferedReader br = new BufferedReader(new InputStreamReader(inStream, "UTF-8"));
            StringBuffer sbf = new StringBuffer();
            String line = "";
            while((line = br.readLine()) != null)
            {
                // Unlike getJsonByPost, every line keeps a trailing newline, so "a\nb" comes back
                // as "a\nb\n".
                sbf.append(line).append("\n");
            }
            result = sbf.toString() ;
            br.close();
            httpclient.getConnectionManager().shutdown();
            return result;
        }
        httpclient.getConnectionManager().shutdown();
    	return result;
    }
}
