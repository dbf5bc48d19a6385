/*
 * Holds a signed-in user's identity, company, department path, rights, database settings and
 * project assignments in the HTTP session, and reacts to being bound to or unbound from a session
 * through SessionInfoUtil. On binding it records the session ID for the user unless
 * InitParamUtil.REPEAT_LOGIN is 1, and in every case adds the user to a per-company count;
 * unbinding mirrors both steps using the user and company IDs. getDepId and getDepDegree derive
 * the current department and its depth from the ordered department ID list. Because the callbacks
 * read the user and company IDs, those should be set before the bean enters the session.
 */
package org.bi.webbace.bean;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import org.bi.webbace.util.InitParamUtil;
import org.bi.webbace.util.SessionInfoUtil;

public class UserSessionBean implements HttpSessionBindingListener,Serializable{
    private static final long serialVersionUID = 1L;
    /**
     * The no-argument constructor leaves every field at its declared default, so a bean is filled
     * in through its setters.
     */
    public UserSessionBean(){

    }

    private String userID;
    private String userName = null;
    private String companyFlag =null;
    private String companyId = null;
    private String companyName = null;
    private String companyTheme = null;
    /**
     * Ordered department IDs read as a path: getDepId returns the last entry and getDepDegree that
     * entry's index.
     */
    private List<String> depIdList = null;
    private String jobIdArray[] = null;
    private String mobileNum = null;
    private String email = null;
    private Map<String, Map<String, String>> funcRightMap = null;
    private String ipAddress = null;
    private String browserVersion = null;
    /**
     * Defaults to false; only the setter changes it.
     */
    private boolean viewAllFlag = false;
    private List<String> sysMenuList = null;

	private String dbName;
	private String dbType;
	private String isSso;
	private Map<String,String> projectIdMap;
    private List<String> pmProjectIdList;

	public String getDbName() {
		return dbName;
	}

	public void setDbName(String dbName) {
		this.dbName = dbName;
	}

	public String getDbType() {
		return dbType;
	}

	public void setDbType(String dbType) {
		this.dbType = dbType;
	}

	/**
	 * Static accessor for the serialization version constant, not tied to any instance.
	 */
	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String[] getJobIdArray() {
        return jobIdArray;
    }

    public void setJobIdArray(String[] jobIdArray) {
        this.jobIdArray = jobIdArray;
    }

    public Map<String, Map<String, String>> getFuncRightMap() {
        return funcRightMap;
    }

    public void setFuncRightMap(Map<String, Map<String, String>> funcRightMap) {
        this.funcRightMap = funcRightMap;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getBrowserVersion() {
        return browserVersion;
    }

    public void setBrowserVersion(String browserVersion) {
        this.browserVersion = browserVersion;
    }

    public String getCompanyId() {
        return companyId;
    }

    public void setCompanyId(String companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public List<String> getDepIdList() {
        return depIdList;
    }

    public void setDepIdList(List<String> depIdList) {
        this.depIdList = depIdList;
    }

    public boolean isViewAllFlag() {
        return viewAllFlag;
    }

    public void setViewAllFlag(boolean viewAllFlag) {
        this.viewAllFlag = viewAllFlag;
    }

    /**
     * Returns the last department ID, or an empty string when the list is null or empty; for
     * ["A","B","C"] it returns "C".
     */
    public String getDepId(){
        String deepId = "";
        if(depIdList != null && depIdList.size() >= 1) {
            deepId = depIdList.get(depIdList.size() - 1);
        }
        return deepId;
    }

    /**
     * Counts the levels below the first entry: ["A","B","C"] gives 2, a single entry gives 0, and
     * a null or empty list also gives 0, so a depth of 0 does not tell those cases apart.
     */
    public int getDepDegree(){
        int degree = 0;
        if(depIdList != null && depIdList.size() >= 1) {
            degree = depIdList.size() - 1;
        }
        return degree;
    }

    public String getMobileNum() {
        return mobileNum;
    }

    public void setMobileNum(String mobileNum) {
        this.mobileNum = mobileNum;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getCompanyFlag() {
        return companyFlag;
    }

    public void setCompanyFlag(String companyFlag) {
        this.companyFlag = companyFlag;
    }

    public List<String> getSysMenuList() {
        return sysMenuList;
    }

    public void setSysMenuList(List<String> sysMenuList) {
        this.sysMenuList = sysMenuList;
    }

    public Map<String, String> getProjectIdMap() {
        return projectIdMap;
    }

    public void setProjectIdMap(Map<String, String> projectIdMap) {
        this.projectIdMap = projectIdMap;
    }

    public List<String> getPmProjectIdList() {
        return pmProjectIdList;
    }

    public void setPmProjectIdList(List<String> pmProjectIdList) {
        this.pmProjectIdList = pmProjectIdList;
    }

    /**
     * The container calls this when the bean is stored as a session attribute; only the per-user
     * session entry depends on REPEAT_LOGIN.
     */
    public void valueBound(HttpSessionBindingEvent login) {
        UserSessionBean loginSessBean = this;//Jetty的绑定事件不带值，即自身
        if(loginSessBean != null && InitParamUtil.REPEAT_LOGIN != 1){
            String sessionId = login.getSession().getId();
            SessionInfoUtil.putUserSession(sessionId, loginSessBean.getUserID());
        }
        // Outside the REPEAT_LOGIN check, so the company count is updated on every binding,
        // including when repeat logins are allowed.
        SessionInfoUtil.addUserCnt(loginSessBean.getCompanyId(), loginSessBean.getUserID());
    }

    /**
     * Undoes valueBound: the session entry is removed by user ID under the same REPEAT_LOGIN
     * condition.
     */
    public void valueUnbound(HttpSessionBindingEvent logout) {
        UserSessionBean loginSessBean = this;
        if(loginSessBean != null && InitParamUtil.REPEAT_LOGIN != 1) {
            SessionInfoUtil.removeUserSession(loginSessBean.getUserID());
        }
        // Pairs with addUserCnt in valueBound using the same company and user IDs; changing either
        // ID while the bean sits in the session would make the two calls use different keys.
        SessionInfoUtil.removeUserCnt(loginSessBean.getCompanyId(), loginSessBean.getUserID());
    }

    public String getCompanyTheme() {
        return companyTheme;
    }

    public void setCompanyTheme(String companyTheme) {
        this.companyTheme = companyTheme;
    }

	public String getIsSso() {
		return isSso;
	}

	public void setIsSso(String isSso) {
		this.isSso = isSso;
	}

	/**
	 * projectIdMap and pmProjectIdList are left out of the text; string fields are wrapped in
	 * single quotes, so an unset one shows as 'null'.
	 */
	@Override
	public String toString() {
		StringBuilder builder = new StringBuilder();
		builder.append("UserSessionBean{").append("userID='").append(userID).append('\'').append(", userName='").append(userName).append('\'')
                .append(", companyFlag='").append(companyFlag).append('\'').append(", companyId='").append(companyId).append('\'')
                .append(", companyName='").append(companyName).append('\'').append(", companyTheme='").append(companyTheme).append('\'')
                .append(", depIdList=").append(depIdList).append(", jobIdArray=").append(Arrays.toString(jobIdArray)).append(", mobileNum='")
                .append(mobileNum).append('\'').append(", email='").append(email).append('\'').append(", ipAddress='").append(ipAddress).append('\'')
                .append(", browserVersion='").append(browserVersion).append('\'').append(", viewAllFlag=").append(viewAllFlag)
                .append(", sysMenuList=").append(sysMenuList).append(", dbName='").append(dbName).append('\'').append(", dbType='")
                .append(dbType).append('\'').append(", isSso='").append(isSso).append('\'').append(", funcRightMap=")
                .append(funcRightMap).append('}');
		return builder.toString();
	}
	
}
