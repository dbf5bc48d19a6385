/*
 * Keeps the logged-in front-end user bean and back-end administrator bean in the HTTP session, and
 * tracks in Redis hashes, keyed by user ID, the session ID each account last logged in with. When
 * putUserSession or putManageSession replaces an older session ID, it writes a short-lived "KICK_"
 * + old session ID marker. The request-based getters later look up that marker for the current
 * session. Unless REPEAT_LOGIN is 1, they then treat the session as logged out and set the request
 * attribute kickFlag. addUserCnt and removeUserCnt keep a separate Redis hash per company ID that
 * lists its user IDs.
 */
package org.bi.webbace.util;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.bi.redis.RedisManage;
import org.bi.util.DateUtil;
import org.bi.util.StringTools;
import org.bi.webbace.bean.ManageSessionBean;
import org.bi.webbace.bean.UserSessionBean;

public class SessionInfoUtil {
    
    private static final String USER_SESSION_NAME = "UserSessBean"; // 前台用户保存在session中的用户信息名称
    
    private static final String MANAGE_SESSION_NAME = "ManageSessBean"; // 后台用户保存在session中的管理员信息名称
    
    private static final String USER_SESSION_MAP = "USER_SESSION_MAP"; // 前台用户SessionID维护REDIS缓存
    
    private static final String MANAGE_SESSION_MAP = "MANAGE_SESSION_MAP"; // 后台用户SessionID维护REDIS缓存
    
    /**
     * Prefix joined to a session ID to build the Redis key that marks that session as replaced by
     * a newer login of the same account.
     */
    private static final String OTHER_LOGIN = "KICK_"; // 踢出在线用户的REDIS缓存
    
    private static final int LOGIN_EXPRIE_TIME = 30 * 60; // 该缓存有效时间 (单位：秒)
    
    /**
     * 设置前台用户的缓存
     * @param oSession

     * @param userSessBean
     */
    public static void setUserSessBean(HttpSession oSession, UserSessionBean userSessBean) {
        // Both getUserSessBean overloads read this key and removeUserSessBean clears it; a second
        // call replaces the earlier bean.
        oSession.setAttribute(USER_SESSION_NAME, userSessBean);
    }

    /**
     * 设置后台管理员的缓存
     * @param oSession

     * @param manageSessBean
     */
    public static void setManageSessBean(HttpSession oSession, ManageSessionBean manageSessBean) {
        oSession.setAttribute(MANAGE_SESSION_NAME, manageSessBean);
    }
    
    /**
     * 获取前台用户的缓存
     * @param oSession

     * @return
     */
    public static UserSessionBean getUserSessBean(HttpSession oSession) {
        // Null when no front-end user has been stored in this session; the cast throws
        // ClassCastException if another type was stored under the same name.
        UserSessionBean userSessBean = (UserSessionBean) oSession.getAttribute(USER_SESSION_NAME);
        return userSessBean;
    }
    
    /**
     * 获取前台用户的缓存
     * @param request

     * @return
     */
    protected static UserSessionBean getUserSessBean(HttpServletRequest request) {
        // request.getSession() creates a session when none exists, so a first visit gives a fresh
        // session and a null bean rather than a null session.
        HttpSession oSession = request.getSession();
        UserSessionBean userSessBean = getUserSessBean(oSession);
        
        // Because of short-circuit order, Redis is consulted only when a bean is present and
        // repeat login is not allowed. getOtherLogin is non-empty only when a later login of the
        // same account wrote a KICK_ marker for this session ID within its 180-second lifetime.
        if (userSessBean != null && InitParamUtil.REPEAT_LOGIN != 1 && StringTools.isNotEmpty(getOtherLogin(oSession))) {
            // Returning null makes callers such as SystemInterceptor treat the request as having
            // no session, and kickFlag "1" lets them report a login elsewhere instead of a
            // timeout.
            RedisManage.del(oSession.getId(), 0);
            request.setAttribute("kickFlag", "1");
            return null;
        }
        
        return userSessBean;
    }
    
    /**
     * 获取后台管理员的缓存信息
     * @param oSession

     * @return
     */
    public static ManageSessionBean getManageSessBean(HttpSession oSession) {
        ManageSessionBean manageSessBean = (ManageSessionBean) oSession.getAttribute(MANAGE_SESSION_NAME);
        return manageSessBean;
    }
    
    /**
     * 获取后台管理员的缓存信息
     * @param request

     * @return
     */
    protected static ManageSessionBean getManageSessBean(HttpServletRequest request) {
        HttpSession oSession = request.getSession();
        ManageSessionBean manageSessBean = getManageSessBean(oSession);
        
        // Same kick rule as the user overload with the same KICK_ marker, since the marker is
        // keyed only by session ID.
        if (manageSessBean != null && InitParamUtil.REPEAT_LOGIN != 1 && StringTools.isNotEmpty(getOtherLogin(oSession))) {
            RedisManage.del(oSession.getId(), 0);
            request.setAttribute("kickFlag", "1");
            return null;
        }
        
        return manageSessBean;
    }
    
    /**
     * 移除台前用户的登入缓存
     * @param oSession
     */
    public static void removeUserSessBean(HttpSession oSession) {
        oSession.removeAttribute(USER_SESSION_NAME);
    }
    
    /**
     * 移除后台管理员的登入缓存
     * @param oSession
     */
    public static void removeManageSessBean(HttpSession oSession) {
        oSession.removeAttribute(MANAGE_SESSION_NAME);
    }
    
    /**
     * 把当前用户的SessionID存放到缓存中
     * @param sessionId

     * @param userID

     */
    public static void putUserSession(String sessionId, String userID) {
        // 先移除相对应的REDIS缓存对象
        List<String> retList = RedisManage.hmremove(USER_SESSION_MAP, new String[] { userID });
        // The first element hmremove returns is taken as the session ID previously stored for this
        // userID; a null or empty list means no earlier login was recorded.
        if (retList != null && retList.size() > 0) {
            String oldSessionId = retList.get(0);
            // The marker holds the current time and lives 6 * 30 = 180 seconds. If the old session
            // sends no request in that window, the marker expires and that session is no longer
            // detected as kicked.
            if (StringTools.isNotEmpty(oldSessionId)) {
                // 标记旧Session被踢出，缓存3分钟
                RedisManage.setex((OTHER_LOGIN + oldSessionId), 6 * 30, DateUtil.getToday("yyyy-MM-dd HH:mm:ss"));
            }
        }
        
        // The new session ID is written only after the old one has been marked, so the hash maps
        // each user ID to one session ID.
        Map<String, String> userSessMap = new HashMap<String, String>();
        userSessMap.put(userID, sessionId);
        RedisManage.hmset(USER_SESSION_MAP, userSessMap);
    }
    
    /**
     * 把当前用户添加到公司的用户缓存中
     * @param companyId

     * @param userID

     */
    public static void addUserCnt(String companyId, String userID) {
        // 先移除相对应的REDIS缓存对象
        RedisManage.hmremove(companyId, new String[] { userID });
        
        // The per-company hash uses the user ID as both field and value, so repeated logins of one
        // user keep a single entry.
        Map<String, String> userSessMap = new HashMap<String, String>();
        userSessMap.put(userID, userID);
        RedisManage.hmset(companyId, userSessMap);
    }
    
    /**
     * 从公司的用户缓存中删除当前用户
     * @param companyId

     * @param userID

     */
    public static void removeUserCnt(String companyId, String userID) {
        RedisManage.hmremove(companyId, new String[] { userID });
    }
    
    /**
     * 把当前用户SessionID存放到REDIS中
     * @param sessionId

     * @param userID

     */
    public static void putManageSession(String sessionId, String userID) {
        // 先移除相对应的REDIS缓存对象
        List<String> retList = RedisManage.hmremove(MANAGE_SESSION_MAP, new String[] { userID });
        // Mirrors putUserSession against MANAGE_SESSION_MAP, writing the same KICK_ prefix and the
        // same 180-second lifetime.
        if (retList != null && retList.size() > 0) {
            String oldSessionId = retList.get(0);
            if (StringTools.isNotEmpty(oldSessionId)) {
                // 标记旧Session被踢出，缓存3分钟
                RedisManage.setex((OTHER_LOGIN + oldSessionId), 6 * 30, DateUtil.getToday("yyyy-MM-dd HH:mm:ss"));
            }
        }
        
        Map<String, String> manageSessMap = new HashMap<String, String>();
        manageSessMap.put(userID, sessionId);
        RedisManage.hmset(MANAGE_SESSION_MAP, manageSessMap);
    }
    
    /**
     * 删除当前用户的SessionID存放REDIS
     * @param userID

     */
    public static void removeUserSession(String userID) {
        // Only drops the userID-to-session mapping; no KICK_ marker is written, so no other
        // session is rejected by this call.
        RedisManage.hmremove(USER_SESSION_MAP, new String[] { userID });
    }
    
    /**
     * 删除当前管理员用户的SessionID存放REDIS
     * @param userID

     */
    public static void removeManageSession(String userID) {
        RedisManage.hmremove(MANAGE_SESSION_MAP, new String[] { userID });
    }
    
    /**
     *  获取同一账号其他用户登入的缓存
     * @param oSession

     */
    public static String getOtherLogin(HttpSession oSession) {
        // An empty session ID yields null; otherwise the value RedisManage.remove returns for
        // KICK_ plus the ID is passed back, and callers test it only for non-emptiness.
        String sessionId = oSession.getId();
        if (StringTools.isNotEmpty(sessionId)) {
            return RedisManage.remove(OTHER_LOGIN + sessionId);
        }
        
        return null;
    }
    
}
