<%@ page contentType="text/plain;charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true"
	import="java.util.*,com.alibaba.fastjson.JSON,org.bi.webbace.bean.*,org.bi.webbace.util.*,org.bi.webbace.util.restful.RestfulUtil,org.springframework.web.client.RestTemplate"%>
<%--
  示例页：代替平台页面做调用方的部分，每个调用都经过项目自身的类并打印结果。
  由容器的JSP servlet处理，不经过SystemInterceptor。用法见README。
--%>
<%
request.setCharacterEncoding("UTF-8");
String action = request.getParameter("action");
Map<String, Map<String, String>> funcRightMap = new HashMap<String, Map<String, String>>();
if (request.getParameter("funcIds") != null) {
	for (String funcId : request.getParameter("funcIds").split(",")) {
		funcRightMap.put(funcId.trim().toUpperCase(), Collections.singletonMap("VIEW", "1"));
	}
}
UserSessionBean user = SessionInfoUtil.getUserSessBean(session);
if ("login".equals(action)) {
	user = new UserSessionBean();
	user.setUserID(request.getParameter("userID"));
	user.setUserName(request.getParameter("userName"));
	user.setCompanyId(request.getParameter("companyId"));
	user.setFuncRightMap(funcRightMap);
	SessionInfoUtil.setUserSessBean(session, user);
	out.println("用户已登录，会话" + session.getId() + "：" + user);
} else if ("manage".equals(action)) {
	ManageSessionBean manager = new ManageSessionBean();
	manager.setUserID(request.getParameter("userID"));
	manager.setUserName(request.getParameter("userName"));
	manager.setFuncRightMap(funcRightMap);
	SessionInfoUtil.setManageSessBean(session, manager);
	out.println("管理员已登录，会话" + session.getId() + "：" + manager);
} else if ("logout".equals(action)) {
	SessionInfoUtil.removeUserSessBean(session);
	SessionInfoUtil.removeManageSessBean(session);
	out.println("已退出");
} else if ("tree".equals(action) || "area".equals(action)) {
	TreeParmaBean paramBean = new TreeParmaBean();
	paramBean.setDimId(request.getParameter("dimId"));
	paramBean.setSearchText(request.getParameter("searchText"));
	paramBean.setClickCode(request.getParameter("clickCode"));
	paramBean.setClickDimId(request.getParameter("clickDimId"));
	paramBean.setFilterType(request.getParameter("filterType"));
	if (user != null) {
		paramBean.setCompanyId(user.getCompanyId());
		paramBean.setUserId(user.getUserID());
	}
	out.println("tree".equals(action) ? ViewDataUitl.getTreeData(paramBean) : ViewDataUitl.getAreaData(paramBean));
} else if ("sql".equals(action)) {
	out.println("查询列数：" + SqlParseUtil.parseSqlSelect(request.getParameter("sql")));
	out.println("表：" + SqlParseUtil.parseTableName(request.getParameter("sql")));
} else if ("oc".equals(action)) {
	RestTemplate restTemplate = new RestTemplate();
	out.println("项目：" + JSON.toJSONString(RestfulUtil.getProjectByStaff(restTemplate, request.getParameter("staffId"))));
	out.println("数据源：" + JSON.toJSONString(RestfulUtil.getDBSourceByProject(restTemplate, request.getParameter("project"))));
	out.println("用户：" + JSON.toJSONString(RestfulUtil.getStaffByProject(restTemplate, request.getParameter("project"))));
} else if ("count".equals(action)) {
	out.println("并发访问数：" + ConcurrentVisit.getIntance().getConcurrentNum());
} else if ("refresh".equals(action)) {
	RequestUrlUtil.getIntance().refreshValidateUrlMap();
	if (request.getParameter("funcId") != null) {
		RequestUrlUtil.getIntance().addFuncUrlMap(request.getParameter("funcId"));
	}
	out.println("URL规则已刷新");
} else {
	out.println("action：login、manage、logout、tree、area、sql、oc、count、refresh，见README");
}
%>
