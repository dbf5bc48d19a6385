/*
 * Tracks the requests currently being handled in one static Hashtable keyed by each request
 * object's hash code. addRequest records visit time, client address, URI, user agent and parsed
 * parameters; removeRequest drops that entry, and getConcurrentNum reports how many remain.
 * Callers must pair each add with a remove on the same request object, or the entry stays counted.
 * getRequestParam returns the stored parameters for a tracked request and parses the request only
 * when it is not tracked.
 */
package org.bi.webbace.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.bi.util.DateUtil;
import org.bi.webbace.bean.ConcurrentBean;

/**
 * 并发访问工具类
 */
public class ConcurrentVisit {

	/**
	 * Created on first call to getIntance; the map is static, so every caller sees the same
	 * entries whatever instance it holds.
	 */
	private static ConcurrentVisit util=null;
	
	private ConcurrentVisit() {
		
	}

	/**单例模式*/
	public static ConcurrentVisit getIntance() {
		if(util==null){
			util=new ConcurrentVisit();
		}
		return util;
	}
	
	/**线程安全 存放并发请求*/
	private static Hashtable<Long,ConcurrentBean> concurrentMap = new Hashtable<Long,ConcurrentBean>();

	/**获取并发访问数*/
	public int getConcurrentNum(){
		return concurrentMap.size();
	}
	
	/**添加请求对象到并发集合中*/
	public void addRequest(HttpServletRequest request){
		// The int hashCode is widened to long as the key; removeRequest and getRequestParam derive
		// the same key, so they only match the same request object.
		long requestId=request.hashCode();
		String url=request.getRequestURI();
		// Called before the put below, so the request is not yet in the map and its parameters are
		// parsed fresh.
		JSONObject paramMap=this.getRequestParam(request);
		// When the forwarded-for header is present it is stored exactly as sent, possibly several
		// comma-separated addresses; the socket address is used only when it is absent.
		String ipAddress = request.getHeader("x-forwarded-for");
	    if (ipAddress == null) {
	        ipAddress = request.getRemoteAddr();
	    }
	    String browserInfo=request.getHeader("User-agent");
	    ConcurrentBean oBean=new ConcurrentBean();
	    oBean.setVisitTime(DateUtil.getToday("yyyy-MM-dd HH:mm:ss"));
	    oBean.setVisitIp(ipAddress);
	    oBean.setVisitUrl(url);
	    oBean.setBrowserInfo(browserInfo);
	    oBean.setVisitParam(paramMap);
		concurrentMap.put(requestId, oBean);
	}
	
	/**从并发集合中移除请求对象*/
	public void removeRequest(HttpServletRequest request){
		long requestId=request.hashCode();
		concurrentMap.remove(requestId);
	}
	/**从 请求对象中获取参数map(JSONObject)*/
	public JSONObject getRequestParam(HttpServletRequest request){
	    JSONObject paramMap=new JSONObject();
	    long requestId=request.hashCode();
	    ConcurrentBean oBean=concurrentMap.get(requestId);
	    if(oBean!=null){
	    	// Returns the stored JSONObject itself, so changes made by the caller alter the
	    	// recorded entry.
	    	return oBean.getVisitParam();
	    }else{
		    Enumeration<?> nameSet=request.getParameterNames();
		    Map<?,?> paramReq=request.getParameterMap();
		    while(nameSet.hasMoreElements()){
		    		String key=nameSet.nextElement().toString();
		    		Object[] value=(Object[]) paramReq.get(key);
		    		// A single value is stored as a string and several values become an array,
		    		// e.g. ids=1&ids=2 gives {"ids":["1","2"]}.
		    		if(value.length<=1){
		    			paramMap.put(key, value[0].toString());
		    		}else{
		    			JSONArray paramArray=new JSONArray();
		    			for(int i=0;i<value.length;i++){
		    				paramArray.add(value[i].toString());
		    			}
		    			paramMap.put(key, paramArray);
		    		}
		    }
		    String refererVal=request.getHeader("Referer");
		    if(!paramMap.containsKey("pageNameTag") && refererVal!=null){
		    		int locStart=refererVal.lastIndexOf("/")+1;
		    		int locEnd=refererVal.indexOf("?");
		    		if(locEnd<0){
		    			locEnd=refererVal.length();
		    		}
		    		// Skips the tag when the last slash lies after the first question mark, such
		    		// as a slash inside the query string, since locEnd would then not exceed
		    		// locStart.
		    		if(locStart>-1 && locEnd>0 && locEnd>locStart){
		    			paramMap.put("pageNameTag", refererVal.substring(locStart, locEnd));
		    		}
		    }
		    return paramMap;
	    }
	}
	
	
}
