/*
 * Signs requests with an MD5 hash. getMd5Sign merges any query string from the URL into the
 * RequestParams and adds a minute-precision timeSign. It then sorts all keys and hashes the raw
 * path-and-query string plus a salt into a sign param. getStringByMap and getEncodeStringByMap
 * build the raw and URL-encoded forms from the same sorted keys, and getMap parses key=value text
 * for both the URL query and the params.
 */
package com.elvonix.screen.util;

import com.loopj.android.http.RequestParams;
import com.elvonix.screen.AppContext;
import com.elvonix.screen.wxapi.MD5Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Md5TimeSignUtil {
    /**
     * Minute precision: calls within the same minute produce the same timeSign.
     */
    static SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd hh:mm");
    public static Md5SignClass getMd5Sign(String partUrl, RequestParams params){
    	String timeSignKey="timeSign";
    	String sign="sign";
		String saltValue= UIHelper.getUrlSalt(AppContext.getInstance());

    	//验证用参数RequestParams 获取
    	Md5SignClass result=new Md5SignClass();
    	String paraParamStr=null;
    	if (partUrl!=null&&partUrl.indexOf("?")!=-1){
    		paraParamStr= partUrl.substring(partUrl.indexOf("?")+1,partUrl.length());
    		partUrl= partUrl.substring(0,partUrl.indexOf("?"));
    	}
    	if (params==null){
    		params=new RequestParams();
    	}
    	//混入url中的参数到params中
    	Map<String,String> tempCV= getMap(paraParamStr);
		if (tempCV!=null){
			for (String key:tempCV.keySet()){
				// A URL query value overwrites a params entry with the same key.
				params.put(key,tempCV.get(key));
			}
		}
    	//添加时间签名
    	Date date=new Date();
    	String timeSign= sdf.format(date);
    	params.put(timeSignKey,timeSign);
    	//实现参数为准备好的Md5算法
    	Map cv=null;
    	if (params!=null){
    		// Re-parses params from their key=value&... text form; this map, including timeSign,
    		// is what the signature covers.
    		cv= getMap(params.toString());
    	}
    	//sign 生成重要步骤
    	Object[] keyArrays=null;
    	if (cv!=null){
    		try {
    			keyArrays=cv.keySet().toArray();
    		}catch (Exception ex){
    			ex.printStackTrace();
    		}
    	}
		List keyList = null;
		if (keyArrays!=null){
			keyList=Arrays.asList(keyArrays);
		}
		//map无序处理 算法排序
		if (keyList!=null&&keyList.size()>1){
    		// Sorting makes the signed string independent of HashMap order.
    		Collections.sort(keyList);
    	}
		//存放普通url和转UrlEncode的Url两种
		String resultUrl= getStringByMap(partUrl,cv,keyList);
		String encodeUrl= getEncodeStringByMap(partUrl,cv,keyList);

		if (resultUrl.indexOf("/")!=0){
			resultUrl="/"+resultUrl;
		}
    	// sign is added only after both strings are built, so it is neither hashed nor in the
    	// returned url; the salt is appended directly after the raw string.
    	params.put(sign, MD5Util.MD5Encode(resultUrl+saltValue,"utf-8"));
    	try {
    		// The caller gets the encoded form, where timeSign's space and colon become + and %3A,
    		// while the hash used the raw characters.
    		result.url=encodeUrl;
    	}
    	catch (Exception e){
    		e.printStackTrace();
    	}
    	result.params=params;
    	return result;
    }
    
    
    /**
     * Keys [a,b] with a=1 and b=2 build "?a=1&b=2&", and the trailing & is cut; an empty list
     * returns url unchanged.
     */
    public static String getStringByMap(String url,Map cv,List<String> keyList){
    	String result="?";
    	if (keyList==null||keyList.size()==0||cv.keySet().isEmpty()){
    		result="";
    	}
		for (String key:keyList){
			result+=key+"="+cv.get(key)+"&";
		}
		if (keyList.size()>0){
			result= result.substring(0,result.length()-1);
		}
		return url+result;
    }
    
   /**
    * Same layout as getStringByMap, but each value is URL-encoded as UTF-8, so "&" in a value
    * becomes %26.
    */
   public static String getEncodeStringByMap(String url, Map<String, String> cv, List<String> keyList){
    	String result="?";
    	if (keyList==null||keyList.size()==0||cv.keySet().isEmpty()){

    		result="";
    	}
		for (String key:keyList){
			try {
				result+=key+"="+ URLEncoder.encode(cv.get(key),"utf-8")+"&";
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
		}
		if (keyList.size()>0){
			result= result.substring(0,result.length()-1);
		}
		return url+result;
   }
    
    /**
     * url is the encoded path and query without sign; params hold the caller's values plus
     * timeSign and sign.
     */
    public static class Md5SignClass{
    	public RequestParams params;
    	public String url;
    }
    
    /**
     * A null str returns null.
     */
    public static Map<String,String> getMap(String str){
    	return getMap(str,"&","=");
    }
    
    /**
     * A segment without equalCharater is joined to the value before it; if it is the first
     * segment, substring throws. The value keeps everything after the first one, so "a=b=c" maps
     * a to "b=c". A repeated key keeps its last value, and intervalCharacter is treated as a regex.
     */
    public static Map<String,String> getMap(String str,String intervalCharacter,String equalCharater){
    	if (str==null){
    		return null;
    	}
    	Map<String,String> result=new HashMap();
    	int equalIndex=0;
    	String[] keyValues= str.split(intervalCharacter);
    	List<String> keyList=new ArrayList<>();
    	for (String keyValue:keyValues){
    		equalIndex= keyValue.indexOf(equalCharater);
    		if (equalIndex==-1&&!keyList.isEmpty()){
    			// A segment without equalCharater is the rest of the value before it, which held
    			// intervalCharacter.
    			String lastKey=keyList.get(keyList.size()-1);
    			result.put(lastKey,result.get(lastKey)+intervalCharacter+keyValue);
    			continue;
    		}
    		String key=keyValue.substring(0,equalIndex);
    		String value=keyValue.substring(equalIndex+1,keyValue.length());
    		keyList.add(key);
    		result.put(key,value);
    	}
    	return result;
    }


	//测试示例
	public static void main(String[] args){
		// The URL repeats channelId, so the output url lists abcd, channelId and timeSign in
		// sorted order.
		String url="http://apptest.example/mobile/main/v/channel?channelId=123456";
		RequestParams rp=new RequestParams();
		rp.put("channelId", "123456");
		rp.put("abcd", "7890");
		Md5SignClass msc=getMd5Sign(url,rp);
		System.out.println("url:"+msc.url);
		System.out.println("params:"+msc.params);
	}
    
}
