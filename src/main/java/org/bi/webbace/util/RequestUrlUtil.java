/*
 * Sorts incoming servlet requests into skip, session-only or full checks, records visits,
 * optionally pushes each visit to a SOAP log service through Axis2, and checks a user's module
 * rights for a URL. The single instance is built by getIntance, which loads three database-backed
 * static maps once under lock. refreshValidateUrlMap later reloads two of them by building new
 * maps and swapping the references. checkRequestSkipFlag strips the context path and the trailing
 * funcId segment and stores the upper-cased funcId as a request attribute. judgeUserRight falls
 * back to that attribute when no funcId parameter is sent.
 */
package org.bi.webbace.util;

import com.alibaba.fastjson.JSONObject;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.xml.namespace.QName;

import org.apache.axiom.om.OMAbstractFactory;
import org.apache.axiom.om.OMElement;
import org.apache.axiom.om.OMFactory;
import org.apache.axiom.om.OMNamespace;
import org.apache.axis2.addressing.EndpointReference;
import org.apache.axis2.client.Options;
import org.apache.axis2.client.ServiceClient;
import org.apache.axis2.client.async.AxisCallback;
import org.apache.axis2.context.ConfigurationContext;
import org.apache.axis2.context.ConfigurationContextFactory;
import org.apache.axis2.context.MessageContext;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.bi.bace.LabelBean;
import org.bi.bace.MapBean;
import org.bi.util.DateUtil;
import org.bi.util.StringTools;
import org.bi.webbace.bean.ManageSessionBean;
import org.bi.webbace.bean.UserSessionBean;
import org.bi.webbace.bean.VisitLoggerBean;
import org.bi.webbace.util.mybatis.MybatisDao;

public class RequestUrlUtil {
	/**
	 * 系统不需校验的URL，<br>
	 * key：标示为不需要校验的URL，<br>
	 * value：若为1，则进行用户登录的校验；若为其他，则不进行登录校验（如：公共信息的处理） 
	 */
	private static Map<String, MapBean> noValidUrlMap = new HashMap<String, MapBean>();
	
	/**
	 * URL-模块权限Map
	 * <p>
	 * key：URL地址
	 * <p>
	 * value：可访问该URL的模块
	 */
	private static Map<String, Map<String, String>> funcUrlMap = new HashMap<String, Map<String, String>>();
	/**
	 * 模块编码-系统编码 Map
	 */
	private static Map<String, String> funcSysMap = new HashMap<String, String>();
	/**
	 * 模块编码-模块名称 Map
	 */
	private static Map<String, MapBean> funcId2funcNameMap = new HashMap<String, MapBean>();
	
	/**
	 * Created lazily, and only once, by getIntance.
	 */
	private static RequestUrlUtil urlUtil = null;
	
	/***不需要进行任何处理，即不需要校验登录信息，也不需要校验用户权限*/
	public static final int SKIP_URL = 0;
	/***需要进行用户登录信息的校验，不进行访问权限的校验*/
	public static final int CHECK_SESSION_URL = 1;
	/***需要进行用户登录信息的校验，以及访问权限的校验*/
	public static final int CHECK_ALL_URL = 2;
	
	/**标识请求平台端的URL*/
	public static final String PLATFORM_URL = "P";
	/**标识请求管理端的URL*/
	public static final String MANAGE_URL = "M";
	
	/**
	 * Guards singleton creation, map refresh and the lazy creation of logConfigContext.
	 */
	public static Object lock = new Object();
	
	/**日志推送的各客户端共用的配置上下文*/
	private static ConfigurationContext logConfigContext = null;
	
	private Logger logger = LogManager.getLogger(this.getClass());
	
	private RequestUrlUtil(){
	}
	
	/**
	 * Locks the map currently referenced, then swaps in the new reference; the readers in this
	 * class use the field without that lock.
	 */
	private static void setFuncUrlMap(Map<String, Map<String, String>> newFuncUrlMap){
		synchronized (funcUrlMap) {
			funcUrlMap = newFuncUrlMap;
		}
	}
	
	private static void setFuncSysMap(Map<String, String> newFuncSysMap){
		synchronized (funcSysMap) {
			funcSysMap = newFuncSysMap;
		}
	}
	
	private static void setNoValidUrlMap(Map<String, MapBean> newNoValidUrlMap){
		synchronized (noValidUrlMap) {
			noValidUrlMap = newNoValidUrlMap;
		}
	}
	
	/**
	 * Keyed by the mapKey column, with the module name in getMapValue; addLog reads it, and
	 * refreshValidateUrlMap does not reload it.
	 */
	private void setfuncId2funcNameMap(){
		funcId2funcNameMap = MybatisDao.getDAO().selectMap("WebMapper.queryFuncId2funcNameMap","mapKey");
	}
	
	private void refreshFuncUrlMap(){
		// Both maps are built locally and published only at the end, so readers never see a
		// half-filled map.
		Map<String, Map<String, String>> checkUrlMap = new HashMap<String, Map<String,String>>();
		Map<String, String> funcSysMap = new HashMap<String, String>();
		List<LabelBean> funcUrlList = MybatisDao.getDAO().selectList("WebMapper.queryFuncCheckUrl");
		// Example: rows (/rpt/list, F1, S1) and (/rpt/list, F2, S1) give {"/rpt/list": {F1, F2}}
		// and {F1: S1, F2: S1}; each inner map is used as a set with null values.
		for(int i=0;i<funcUrlList.size();i++){
			LabelBean labelBean = funcUrlList.get(i);
			String checkUrl = labelBean.getLabelCode();
			String urlFuncId = labelBean.getLabelName();
			String urlSysId = labelBean.getParentCode();
			
			Map<String, String> urlMap = checkUrlMap.get(checkUrl);
			if(urlMap == null){
				urlMap = new HashMap<String, String>();
			}
			urlMap.put(urlFuncId, null);
			checkUrlMap.put(checkUrl, urlMap);
			//模块编码-系统编码
			funcSysMap.put(urlFuncId, urlSysId);
		}
		setFuncUrlMap(checkUrlMap);
		setFuncSysMap(funcSysMap);
	}
	
	private void refreshNoValidUrlMap(){
		Map<String, MapBean> noValidUrlMap = MybatisDao.getDAO().selectMap("WebMapper.queryNoValidUrl","mapKey");
		setNoValidUrlMap(noValidUrlMap);
	}
	
	public static RequestUrlUtil getIntance(){
		synchronized (lock) {
			// Only the first call loads data; later calls return the same instance without
			// reloading.
			if(urlUtil == null){
				urlUtil = new RequestUrlUtil();
				urlUtil.refreshNoValidUrlMap();
				urlUtil.refreshFuncUrlMap();
				urlUtil.setfuncId2funcNameMap();
			}
		}
		
		return urlUtil;
	}
	
	/**
	 * 检测当前URL请求是否需要跳过处理，即不需要登录时的检测
	 * @param request
	 * @return
	 * @throws Exception
	 */
	public int checkRequestSkipFlag(HttpServletRequest request) throws Exception{
		int checkFlag = CHECK_ALL_URL;
		// The forwarded header is used as is and may hold a comma-separated chain of addresses.
		String ipAddress = request.getHeader("x-forwarded-for"); 
		if(ipAddress == null){  
		     ipAddress = request.getRemoteAddr();  
		}
		String url = request.getRequestURI();
		//去除contextPath
		url = url.substring(request.getContextPath().length());
		// Strips path parameters only for the extension test: "/img/a.png;jsessionid=X" becomes
		// "/img/a.png", while url keeps its original form.
		String path = url.replaceAll(";[^/]*", "").toLowerCase();//图片后缀按去除路径参数后的路径判断
		// Image requests need only a session and are neither logged nor checked for a funcId.
		if(path.endsWith(".png") || path.endsWith(".jpg")){
			checkFlag = CHECK_SESSION_URL;
		}else{
			// An exact match returns at once, without setting funcId or logging the visit.
			if(noValidUrlMap.containsKey(url)){
				if("1".equals(noValidUrlMap.get(url).getMapValue())){
					checkFlag = CHECK_SESSION_URL;
				}else{
					checkFlag = SKIP_URL;
				}
				return checkFlag;
			}else{
				// Example: "/rpt/list/f001" gives funcId "F001" and url "/rpt/list"; a single
				// segment such as "/abc" has index 0 and throws below.
				int index = url.lastIndexOf("/");
				String funcId = null;
				if(index > 0){
					funcId = url.substring(index+1).toUpperCase();
					//去除funcId
					url = url.substring(0,index);
					
					logger.info("IP为"+ipAddress+"的用户当前请求访问的URL为："+url+"，模块编码为："+funcId);
					// The trimmed path can still lower the flag, but the visit is logged either
					// way.
					if(noValidUrlMap.containsKey(url)){
						if("1".equals(noValidUrlMap.get(url).getMapValue())){
							checkFlag = CHECK_SESSION_URL;
						}else{
							checkFlag = SKIP_URL;
						}
					}
					// Read by judgeUserRight when the request carries no funcId parameter.
					request.setAttribute("funcId", funcId);
					//参数处理
					JSONObject paramMap = ConcurrentVisit.getIntance().getRequestParam(request);
					
					//增加访问日志
					VisitLoggerBean logBean = new VisitLoggerBean();
					logBean.setFuncId(funcId);
					UserSessionBean userSessBean = SessionInfoUtil.getUserSessBean(request.getSession());
					if(userSessBean == null){
						// Without a session, the user ID comes from the request's own userID
						// parameter.
						logBean.setUserID(paramMap.getString("userID"));
						logBean.setUserName("");
					}else{
						logBean.setUserName(userSessBean.getUserName());
						logBean.setUserID(userSessBean.getUserID());
					}
					logBean.setVisitUrl(url);
					logBean.setVisitParam(paramMap.toJSONString());
					logBean.setIpAddress(ipAddress);
					logBean.setBrowserInfo(request.getHeader("User-agent"));
					// The database log needs a user ID, but the push below does not check for one.
					if(StringTools.isNotEmpty(logBean.getUserID())){
						VisitLoggerUtil.getIntance().recordVisitLog(logBean);
					}
					//日志推送服务
					if("1".equals(InitParamUtil.IS_LOG_PUSH_ON)){
						addLog(logBean);
					}
				}else{
					throw new Exception("The param of funcId is empty!");
				}
			}
		}
		return checkFlag;
	}
	
	/**
	 * 推送日志信息到服务端
	 * @param logBean
	 */
	public void addLog(final VisitLoggerBean logBean){
		String funcName = logBean.getFuncId();
		// Tries upper case, then lower case; if both are present the lower-case name wins, and if
		// neither is, the raw funcId is used.
		if(funcId2funcNameMap.get(logBean.getFuncId().toUpperCase()) != null){
			funcName = funcId2funcNameMap.get(logBean.getFuncId().toUpperCase()).getMapValue();
		}
		if(funcId2funcNameMap.get(logBean.getFuncId().toLowerCase()) != null){
			funcName = funcId2funcNameMap.get(logBean.getFuncId().toLowerCase()).getMapValue();
		}
		
		try {
			// One configuration context is shared by all pushes, while each call builds its own
			// ServiceClient.
			synchronized (lock) {
				if(logConfigContext == null){
					logConfigContext = ConfigurationContextFactory.createConfigurationContextFromFileSystem(null, null);
				}
			}
			final ServiceClient client = new ServiceClient(logConfigContext, null);
			Options options = client.getOptions();
			// 100000 ms, that is 100 seconds.
			options.setTimeOutInMilliSeconds(100000);
			//设置需要调用的服务的URL
			options.setTo(new EndpointReference(InitParamUtil.LOG_SERVICE_ADDRESS));
			
			OMFactory fac = OMAbstractFactory.getOMFactory();
			OMNamespace oMNamespace = fac.createOMNamespace(InitParamUtil.LOG_SERVICE_NAMESPACE, "");
			//要调用的服务方法
			OMElement method = fac.createOMElement(InitParamUtil.LOG_SERVICE_METHOD, oMNamespace);
			//方法中的参数
			OMElement log = fac.createOMElement(new QName("log"));
			OMElement userId = fac.createOMElement(new QName("userId"));
			userId.setText(logBean.getUserID());
			OMElement clientIp = fac.createOMElement(new QName("clientIp"));
			clientIp.setText(logBean.getIpAddress());
			OMElement operType = fac.createOMElement(new QName("operType"));
			operType.setText("5");
			OMElement appName = fac.createOMElement(new QName("appName"));
			appName.setText("DTS");
			OMElement moduleName = fac.createOMElement(new QName("moduleName"));
			moduleName.setText(funcName);
			OMElement pageUrl = fac.createOMElement(new QName("pageUrl"));
			pageUrl.setText(logBean.getVisitUrl());
			OMElement operTime = fac.createOMElement(new QName("operTime"));
			operTime.setText(DateUtil.getToday("yyyy-MM-dd HH:mm:ss"));
			OMElement operDetail = fac.createOMElement(new QName("operDetail"));
			operDetail.setText("用户:"+logBean.getUserName()+"("+logBean.getUserID()+")在["+funcName+"]模块下进行操作，提交参数："
					+logBean.getVisitParam());
			
			log.addChild(appName);
			log.addChild(clientIp);
			log.addChild(moduleName);
			log.addChild(operDetail);
			log.addChild(operTime);
			log.addChild(operType);
			log.addChild(pageUrl);
			log.addChild(userId);
			
			method.addChild(log);
			
			//异步发送 即发送完就直接回来了
			client.sendReceiveNonBlocking(method, new AxisCallback() {
				
				public void onMessage(MessageContext messagecontext) {
				}
				
				public void onFault(MessageContext messagecontext) {
				}
				
				public void onError(Exception exception) {
				}
				
				public void onComplete() {
					try {
						client.cleanupTransport();//发送完成后释放该客户端的传输及服务资源
						client.cleanup();
					} catch (Exception e) {
					}
				}
			});
		} catch (Exception e) {
		}
	}
	
	/**
	 * 判断用户是否拥有该URL的访问权限
	 * @param request
	 * @return
	 * @throws Exception 
	 */
	public boolean judgeUserRight(HttpServletRequest request,String urlType) throws Exception{
		boolean haveRight = false;
		// A funcId taken from the attribute is upper-cased, because checkRequestSkipFlag set it
		// that way.
		String funcId = request.getParameter("funcId");
		if(StringTools.isEmpty(funcId)){
			funcId = (String)request.getAttribute("funcId");
		}
		boolean checkFlag = false;
		String userID = null;
		Map<String, Map<String, String>> funcRightMap = null;
		// Needs the matching session bean to exist; with none, the dereference below throws.
		if(MANAGE_URL.equals(urlType)){
			ManageSessionBean manageSessBean = SessionInfoUtil.getManageSessBean(request.getSession());
			funcRightMap = manageSessBean.getFuncRightMap();
			userID = manageSessBean.getUserID();
		}else{
			UserSessionBean userSessBean = SessionInfoUtil.getUserSessBean(request.getSession());
			//模块编码对应的权限授予情况
			funcRightMap = userSessBean.getFuncRightMap();
			userID = userSessBean.getUserID();
		}
		
		Map<String, String> rightMap = funcRightMap.get(funcId);
		if(rightMap != null){
			// Only a VIEW value of "1" counts, and the whole rightMap is then exposed to the page
			// as the rightMap attribute.
			String isView = rightMap.get("VIEW");
			if("1".equals(isView)){
				checkFlag = true;
				//获取各页按钮的权限信息
				request.setAttribute("rightMap", rightMap);
			}
		}
		
		String url = request.getRequestURI();
		// Example: URI "/ctx/rpt/list/F001" with context "/ctx" gives "/rpt/list", the same key
		// form that funcUrlMap uses.
		url = url.substring(request.getContextPath().length(), url.lastIndexOf("/"));//去除contextPath以及最后一个funcId
		if(checkFlag){
			//获取当前URL对应的模块ID信息
			Map<String, String> funcIdMap = funcUrlMap.get(url);
			if(funcIdMap != null){
				Iterator<String> it = funcIdMap.keySet().iterator();
				while(it.hasNext()){
					String key = it.next();
					
					if(funcRightMap.containsKey(key)){
						haveRight = true;
						break;
					}
				}
			}
		}
		if(!haveRight){
			logger.error("用户["+userID+"]没有功能模块["+funcId+"]下URL："+url+"的访问权限");
		}
		return haveRight;
	}
	
	public String judgeRequestType(HttpServletRequest request){
		String url = request.getRequestURI();
		//去除contextPath
		url = url.substring(request.getContextPath().length());
		// Example: "/manage/user/F01" gives MANAGE_URL, while "/rpt/list/F01" gives PLATFORM_URL.
		if(url.startsWith("/manage/"))
			return MANAGE_URL;
		else
			return PLATFORM_URL;
	}
	
	/**
	 * Merges one module's URLs into the live map, changing existing inner maps in place;
	 * funcSysMap is left untouched.
	 */
	public void addFuncUrlMap(String funcId){
		List<LabelBean> funcUrlList = MybatisDao.getDAO().selectList("WebMapper.queryFuncCheckUrl",funcId);
		for(int i=0;i<funcUrlList.size();i++){
			LabelBean labelBean = funcUrlList.get(i);
			String checkUrl = labelBean.getLabelCode();
			String urlFuncId = labelBean.getLabelName();
			
			Map<String, String> urlMap = funcUrlMap.get(checkUrl);
			if(urlMap == null){
				urlMap = new HashMap<String, String>();
			}
			urlMap.put(urlFuncId, null);
			synchronized (funcUrlMap) {
				funcUrlMap.put(checkUrl, urlMap);
			}
		}
	}
	
	/**
	 * Does nothing until getIntance has created the instance, and leaves funcId2funcNameMap as
	 * first loaded.
	 */
	public void refreshValidateUrlMap(){
		synchronized (lock) {
			if(urlUtil != null){
				urlUtil.refreshNoValidUrlMap();
				urlUtil.refreshFuncUrlMap();
			}
		}
	}
}
