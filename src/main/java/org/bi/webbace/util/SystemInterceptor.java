/*
 * Spring MVC interceptor that guards each request. preHandle registers the request with
 * ConcurrentVisit and lets URLs flagged as skipped straight through. For other URLs it requires,
 * in order, the session bean matching the URL type, the URL permission, and no pending forced
 * password change. A rejected request gets a short text or HTML fragment for AJAX, JSON or pjax
 * callers, or a forward to a JSP otherwise. It is also removed from ConcurrentVisit at once,
 * because Spring calls afterCompletion only after preHandle returned true. postHandle logs the
 * chosen view name.
 */
package org.bi.webbace.util;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.bi.util.StringTools;
import org.bi.webbace.bean.ManageSessionBean;
import org.bi.webbace.bean.UserSessionBean;
import org.springframework.web.servlet.ModelAndView;
import org.springframework.web.servlet.handler.HandlerInterceptorAdapter;

public class SystemInterceptor extends HandlerInterceptorAdapter {
    private Logger logger = LogManager.getLogger(this.getClass());
    
    /* (non-Javadoc)
    * @see org.springframework.web.servlet.handler.HandlerInterceptorAdapter#afterCompletion(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.lang.Object, java.lang.Exception)
    */
    @Override
    public void afterCompletion(HttpServletRequest request, HttpServletResponse response,
            Object handler, Exception ex) throws Exception {
        
        // Pairs with addRequest in preHandle; it also runs when the handler threw, so an accepted
        // request is always released.
        ConcurrentVisit.getIntance().removeRequest(request);
        
        super.afterCompletion(request, response, handler, ex);
    }
    
    /**
     * 记录跳转日志
     * @see org.springframework.web.servlet.handler.HandlerInterceptorAdapter#postHandle(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse, java.lang.Object, org.springframework.web.servlet.ModelAndView)
     */
    @Override
    public void postHandle(HttpServletRequest request, HttpServletResponse response, Object handler,
            ModelAndView modelAndView) throws Exception {
        
        if ( modelAndView != null) {
            String viewname = "";
            try {
                // viewname stays "" if this throws; a ModelAndView holding a View object instead
                // of a name logs "null".
                viewname = modelAndView.getViewName();
            }
            catch (Exception e) {
                logger.error("error:", e);
            }
            
            logger.info( "跳转的视图为: " + viewname);
            
        }
        
        super.postHandle(request, response, handler, modelAndView);
    }
    
    /**
     * 系统的拦截器
     */
    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler)
            throws Exception {
        
        // Registered before any check, so every exit below must either return true, leaving
        // removal to afterCompletion, or call removeRequest itself.
        ConcurrentVisit.getIntance().addRequest(request);
        
        // Set before the skip test, so pages served without login can still show the logo.
        request.setAttribute("LOGO_URL", InitParamUtil.LOGO_URL);
        
        if (StringTools.isNotEmpty(request.getParameter("pjax"))) {
            request.setAttribute("pjax", "1");
        }
        
        RequestUrlUtil urlUtil = RequestUrlUtil.getIntance();
        //0表示既不需要验证访问用户身份也不需要验证用户访问权限，1表示只验证访问用户身份，2表示还需要验证用户访问权限
        int checkState = urlUtil.checkRequestSkipFlag(request);
        if (checkState == RequestUrlUtil.SKIP_URL) {
            return super.preHandle(request, response, handler);
        }
        
        boolean existFlag = false;
        // 判断URL的类型，返回M表示后台菜单，返回U表示为前台菜单，不属于任何类型返回N
        String urlType = urlUtil.judgeRequestType(request);
        // Only MANAGE_URL checks the administrator bean; the front-end and unclassified URL types
        // both fall to the user bean. The request overloads return null for a present bean when
        // the session was replaced by a newer login.
        if (RequestUrlUtil.MANAGE_URL.equals(urlType)) {
            ManageSessionBean manageSessBean = SessionInfoUtil.getManageSessBean(request);
            if (manageSessBean != null) {
                existFlag = true;
            }
        }
        else {
            UserSessionBean userSessBean = SessionInfoUtil.getUserSessBean(request);
            if (userSessBean != null) {
                existFlag = true;
            }
        }
        
        if (!existFlag) {
            logger.info("访问用户的Session信息不存在。");
            
            // Set to "1" only by SessionInfoUtil's request getters when they rejected this session
            // as kicked.
            String kickFlag = (String)request.getAttribute("kickFlag");
            // A request is treated as asynchronous when its Accept header contains
            // application/json or X-Requested-With contains XMLHttpRequest; such callers get a
            // bare response body instead of a forward.
            if ((request.getHeader("accept") != null && request.getHeader("accept").indexOf("application/json") > -1) ||
                (request.getHeader("X-Requested-With") != null &&
                request.getHeader("X-Requested-With").indexOf("XMLHttpRequest") > -1)) {
                // Plain AJAX callers get the token OtherLogin or NoSession to tell a kicked
                // session from an expired one. pjax callers get a full HTML notice with a relogin
                // link instead.
                String responseMsg = "1".equals(kickFlag) ? "OtherLogin" : "NoSession";
                
                if (StringTools.isNotEmpty(request.getParameter("pjax"))) {
                	responseMsg = "<div style='position: absolute; left: 50%; margin-top: 40px; width: 600px; height: 600px; margin-left:-270px;'>";
                    responseMsg += "<div style='width: 600px; height: 120px; line-height: 50px; text-align: center; color: #4F4F4F; font-size: 22px; font-weight: bolder;'>";
                	if ("1".equals(kickFlag)) {
                		responseMsg += "系统检测到您的账号在其它地方登录！<a href='" + InitParamUtil.WEB_PATH +"/platform/login/page'>重新登录</a><br>System to detect your account login in other places!";
                	}
                	else {
                		responseMsg += "对不起，访问已超时！<a href='" + InitParamUtil.WEB_PATH +"/platform/login/page'>重新登录</a><br>Sorry, you access timeout!";
                	}
                	responseMsg += "</div>";
                    responseMsg += "<div style='width: 600px; height: 350px; background-image: url(" + 
                			InitParamUtil.RES_PATH + "/bace/img/error/timeout.png); background-repeat: no-repeat; background-position: center;'></div>";
                	responseMsg += "</div>";
                }
                
                PrintWriter writer = null;
                try {
                    // The body is sent as UTF-8 text/html even for the bare tokens, so the Chinese
                    // text in the fragments arrives intact.
                    response.setHeader("Content-type", "text/html;charset=UTF-8");
                    writer = response.getWriter();
                    writer.write(responseMsg);
                    writer.flush();
                }
                catch (Exception e) {
                    logger.error("error:", e);
                }
                finally {
                    if (writer != null) {
                        writer.close();
                    }
                }
            }
            else {
                // A forward keeps the browser URL unchanged; relogin.jsp can read the message from
                // the ex attribute.
                request.setAttribute("ex", "超时了，请重新登陆！");
                request.getRequestDispatcher("/relogin.jsp").forward(request, response);
            }
            
            ConcurrentVisit.getIntance().removeRequest(request);//被拒绝的请求不会调用afterCompletion
            return false;
        }
        else if (checkState == RequestUrlUtil.CHECK_ALL_URL && !urlUtil.judgeUserRight(request, urlType)) {
            if ((request.getHeader("accept") != null && request.getHeader("accept").indexOf("application/json") > -1) ||
                (request.getHeader("X-Requested-With") != null &&
                request.getHeader("X-Requested-With").indexOf("XMLHttpRequest") > -1)) {
                // Plain AJAX callers get this fixed text; pjax callers get the HTML page built
                // below.
                String responseMsg = "无权访问！";
                
                if (StringTools.isNotEmpty(request.getParameter("pjax"))) {
                	responseMsg = "<div style='position: absolute; left: 50%; margin-top: 40px; width: 767px; height: 600px; margin-left:-393px;'>";
                    responseMsg += "<div style='width: 430px; height: 50px; line-height: 50px; margin-top: 170px; float: left; text-align: center; color: #4F4F4F; font-size: 28px; font-weight: bolder;'>对不起，您没有访问权限！<br>Sorry, you do not have access!</div>";
                	responseMsg += "<div style='width: 337px; height: 500px; float: right; background-image: url(" + InitParamUtil.RES_PATH + "/bace/img/error/501.png); background-size: 337px 500px; background-repeat: no-repeat;'></div>";
                	responseMsg += "</div>";
                }
                
                PrintWriter writer = null;
                try {
                    response.setHeader("Content-type", "text/html;charset=UTF-8");
                    writer = response.getWriter();
                    writer.write(responseMsg);
                    writer.flush();
                }
                catch (Exception e) {
                    logger.error("error:", e);
                }
                finally {
                    if (writer != null) {
                        writer.close();
                    }
                }
            }
            else {
                request.setAttribute("ex", "您没有当前页面的访问权限！");
                // Forwarded like the relogin case, with the message in ex for 501.jsp.
                request.getRequestDispatcher("/501.jsp").forward(request, response);
            }
            // Released here for the same reason as above, since afterCompletion will not run for
            // this rejected request.
            ConcurrentVisit.getIntance().removeRequest(request);
            return false;
        }
        else if ("1".equals(request.getSession().getAttribute("forceChangePwd")) && checkState != RequestUrlUtil.CHECK_SESSION_URL) {
            request.getRequestDispatcher("/platform/sysmanage/safety/validate/manage_user?type=1")
                    .forward(request, response);
            ConcurrentVisit.getIntance().removeRequest(request);
            return false;
        }
        
        // All checks passed; the request stays registered in ConcurrentVisit until
        // afterCompletion.
        return super.preHandle(request, response, handler);
    }
}
