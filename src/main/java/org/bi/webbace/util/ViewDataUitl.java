/*
 * Builds flat lists of JSON nodes for a tree widget. Each node carries id, pId, name, dimId, open
 * and checkbox flags, and the client links a child to its parent by matching pId to id.
 * getTreeData reads a dimension's ancestor levels through MyBatis, then runs generated SQL over
 * plain JDBC against the company's storage database. getAreaData builds a province/city/county
 * hierarchy from MyBatis queries in one of three ways: a whole search result, the level below a
 * clicked node, or the top province level. Area node ids append a level letter A, B or C to the
 * name, so province "P" becomes "PA".
 */
package org.bi.webbace.util;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.bi.bace.DBInfoBean;
import org.bi.db.StorageDBUtil;
import org.bi.util.StringTools;
import org.bi.webbace.bean.AreaBean;
import org.bi.webbace.bean.TreeParmaBean;
import org.bi.webbace.sql.SqlStamentBaceUtils;
import org.bi.webbace.util.mybatis.MybatisDao;
import org.bi.webbace.util.mybatis.paginator.support.SQLHelp;

public class ViewDataUitl
{
  
  private static Logger logger = LogManager.getLogger(ViewDataUitl.class);
  
  /**
   * 获得树形数据信息
   * @param paramBean
   * @return
   */
  public static JSONObject getTreeData(TreeParmaBean paramBean)
  {
    // An empty dimId skips all querying, and the result is "DIM NULL" with an empty RES_DATA
    // array.
    String dimId = paramBean.getDimId();
    String searchText = paramBean.getSearchText();
    
    JSONObject resObj = new JSONObject();
    JSONArray jsonArray = new JSONArray();
    
    if(StringTools.isNotEmpty(dimId)){
      
      Connection conn = null;
      PreparedStatement st = null;
      ResultSet rs = null;
      
      try
      {
        
        //获取维度的层级关系
        List<String> dimList = MybatisDao.getDAO().selectList("WebMapper.queryDimParents", paramBean);
        
        // With no ancestor levels the storage database is never opened, and RES_MSG is "NO DATA".
        if(dimList != null && dimList.size() > 0){
          
          //获得数据库核心参数
          StorageDBUtil storageDBUtil = StorageDBUtil.getIntance();
          DBInfoBean dbInfoBean = storageDBUtil.queryCompanyDbInfo(MybatisDao.getDAO(), paramBean.getCompanyId());
          
          // Starts empty. Whatever getTreeSql adds to it is bound, in list order, as string
          // parameters once the statement is prepared.
          List<String> preParam = new ArrayList<String>();
          
          //获得执行的SQL信息
          String sql = SqlStamentBaceUtils.getTreeSql(paramBean, dbInfoBean, dimList, preParam);
          
          conn = storageDBUtil.getConnection(dbInfoBean);
          
          st = conn.prepareStatement(sql);
          
          //绑定执行参数
          for(int i = 0; i < preParam.size(); i++){
            
            // JDBC parameter indexes are 1-based, so list element 0 fills placeholder 1.
            st.setString(i+1, preParam.get(i));
          }
          
          rs = st.executeQuery();
          
          int rowNum = 0;
          
          while(rs.next()){
            
            String dId = rs.getString("dim_id"); //维度ID
            String pId = rs.getString("parent_code_value"); //父节点
            String name = rs.getString("label_value"); //name 标签
            String id = rs.getString("code_value"); //子节点代码
            
            JSONObject jsob = new JSONObject();
            
            jsob.put("id", id);
            jsob.put("pId", pId);
            jsob.put("name", name);
            jsob.put("dimId", dId);
            
            // A search expands every returned node so matches are visible; an unfiltered tree
            // starts collapsed.
            if(StringTools.isNotEmpty(searchText)){
              jsob.put("open", true);
            }
            else{
              jsob.put("open", false);
            }
            
            //判断这个代码值是否选择
            
            if(dimId.equals(dId)){
              // Only rows of the requested dimension get a checkbox. Rows from ancestor levels are
              // shown as parents whose checkbox is hidden.
              jsob.put("nocheck", false);
            }
            else{
              jsob.put("isParent", true);
              jsob.put("nocheck", true); 
            }
            jsonArray.add(jsob);
          }
          
          resObj.put("RES_MSG", "OK");
        }
        else{
          resObj.put("RES_MSG", "NO DATA");
        }
        
      }
      catch(SQLException e){
        
        // The error is logged and not rethrown. RES_MSG stays unset, and RES_DATA holds whatever
        // rows were added before the failure.
        logger.error("error:",e);
      }
      finally
      {
        // Each close has its own try, so a failing close still lets the later resources close. The
        // order is result set, then statement, then connection.
        if(rs != null){
          try
          {
            rs.close();
          }
          catch(SQLException e)
          {
          }
        }
        
        if(st != null){
          
          try
          {
            st.close();
          }
          catch(SQLException e)
          {
          }
        }
        if(conn != null){
          try
          {
            conn.close();
          }
          catch(SQLException e)
          {
          }
        }
        
      }
      
    }
    else{
      resObj.put("RES_MSG", "DIM NULL");
    }
   
    // RES_DATA is always present, even as an empty array when no dimension or no data was found.
    resObj.put("RES_DATA", jsonArray);
    return resObj;
  }
  
  /**
   * 获得地域数据
   * @param paramBean
   * @return
   */
  public static JSONObject getAreaData(TreeParmaBean paramBean){
    
    JSONObject resObj = new JSONObject();
    
    String searchText = paramBean.getSearchText();
    String clickCode = paramBean.getClickCode();
    String clickDimId = paramBean.getClickDimId();
    String filterType = paramBean.getFilterType();
    
    JSONArray jsonArray = new JSONArray();
    
    if(StringTools.isNotEmpty(searchText)){
      
      // Wraps the text in % for a LIKE match. The caller's bean is changed, so it holds the
      // wrapped value after the call.
      paramBean.setSearchText("%"+searchText+"%");
      
      SQLHelp.printSql(MybatisDao.getDAO(), "WebMapper.querySearchArea", paramBean);
      
      List<AreaBean> areaList = MybatisDao.getDAO().selectList("WebMapper.querySearchArea", paramBean);
      
      // Keys are province names and "province#city" pairs already emitted. Many rows share a
      // province or city, and these keys keep each such node from being added twice.
      Map<String,String> keyMap = new HashMap<String,String>();
      
      for(AreaBean aBean : areaList){
        
        String provice = aBean.getProvince();
        String city = aBean.getCity();
        String county = aBean.getCounty();
        
        String mpFlag = aBean.getMcpFlag(); //城市标示 1表示直辖市 0表示非直辖市
        
        JSONObject proJsob = null;
        
        //省份首次出现时创建省份节点
        if(keyMap.get(provice) == null){
          
          keyMap.put(provice, provice);
          
          proJsob = new JSONObject();
          proJsob.put("pId", "");
          proJsob.put("name", provice);
          
          
          // A row flagged "1" puts its province at city level B with id province+"B". Every other
          // province sits at level A with id province+"A".
          if("1".equals(mpFlag)){
            proJsob.put("dimId", "B");
            proJsob.put("id", provice+"B");
          }
          else{
            proJsob.put("dimId", "A");
            proJsob.put("id", provice+"A");
          }
          proJsob.put("open", true);
        }
        
        // With filter A, or with filter B on a municipality, the province itself is the checkable
        // leaf and deeper levels are skipped. Later rows of that province find proJsob null, so
        // they add nothing.
        if("A".equals(filterType) || ("B".equals(filterType) && "1".equals(mpFlag))){
          
          if(proJsob != null){
            
            proJsob.put("nocheck", false);
            jsonArray.add(proJsob);
          }
          
          continue;
        }
        
        // In every other case the province is a parent whose checkbox is hidden, added once when
        // it first appears.
        if(proJsob != null){
          proJsob.put("isParent", true);
          proJsob.put("nocheck", true);
          
          jsonArray.add(proJsob);
        }
        
        JSONObject cJsob = null;
        
        // City nodes are made only for non-municipality rows, each city once per province.
        // Province "P" with city "Q" gives id "QB" and pId "PA".
        if(keyMap.get(provice+"#"+city) == null && "0".equals(mpFlag)){
          
          keyMap.put(provice+"#"+city, city);
          
          cJsob = new JSONObject();
          cJsob.put("id", city+"B");
          cJsob.put("pId", provice+"A");
          cJsob.put("name", city);
          cJsob.put("dimId", "B");
          cJsob.put("open", true);
          
        }
        
        
          
        // Filter C makes the city a parent with a hidden checkbox. Every row also adds a checkable
        // county leaf, county+"C" under city+"B", and these are not deduplicated.
        if("C".equals(paramBean.getFilterType())){
          
          if(cJsob != null){
            
            cJsob.put("isParent", true);
            cJsob.put("nocheck", true);
            jsonArray.add(cJsob);
          }
          
          JSONObject coJsob = new JSONObject();
          coJsob.put("id", county+"C");
          coJsob.put("pId", city+"B");
          coJsob.put("name", county);
          coJsob.put("dimId", "C");
          coJsob.put("open", true);
          coJsob.put("nocheck", false);
          
          jsonArray.add(coJsob);
        }
        else{
          
          // Here the city becomes the checkable leaf, which is the case for filter B on a
          // non-municipality row.
          if(cJsob != null){
            
            cJsob.put("nocheck", false);
            jsonArray.add(cJsob);
          }
        }
        
      }
    
    }
    else if(StringTools.isNotEmpty(clickCode) && StringTools.isNotEmpty(clickDimId)){
      
      //选中文字加载下级数据
      
      //获得下级地域
      
      //去掉最后一个字符
      clickCode = clickCode.substring(0, clickCode.length()-1);
          
      List<String> proList = null;
      
      // Once the last character is stripped, a clicked "PA" is queried as "P". Clicking level A
      // loads cities at B under clickCode+"A". Any other dimId is treated as a city and loads
      // counties at C under clickCode+"B".
      String dimId = "B";
      
      String pId = "A";
      
      if("A".equals(clickDimId)){
        
        //省份 查询市机构
        proList = MybatisDao.getDAO().selectList("WebMapper.queryCity",clickCode);
      }
      else{
        
        //城市 查询县级结构
        pId = "B";
        dimId = "C";
        
        proList = MybatisDao.getDAO().selectList("WebMapper.queryCounty",clickCode);
      }
      
      for(String proName : proList){
        
        JSONObject jsob = new JSONObject();
        
        jsob.put("id", proName+dimId);
        jsob.put("pId", clickCode+pId);
        jsob.put("name", proName);
        jsob.put("dimId", dimId);
        jsob.put("open", false);
        
        // Children are checkable under filter B, or when the parent clicked was a city. Otherwise
        // they are parents that load their own children on a later click.
        if("B".equals(filterType) || "B".equals(clickDimId)){
          jsob.put("nocheck", false);
        }
        else{
          jsob.put("isParent", true);
          jsob.put("nocheck", true);
        }
        
        jsonArray.add(jsob);
      }
      
      
      
    }
    else{
      
      //查询省份信息
      List<AreaBean> proList = MybatisDao.getDAO().selectList("WebMapper.queryProvince");
      
      //遍历省份信息
      for(AreaBean areaBean : proList)
      {
        String proName = areaBean.getProvince();
        String mcpFlag = areaBean.getMcpFlag();
        // Uses the same municipality rule as the search branch. Here nodes start collapsed, so
        // their children are fetched through the click branch.
        boolean mcpTag = "1".equals(mcpFlag) ? true : false;
        
        JSONObject jsob = new JSONObject();
        
        jsob.put("pId", "");
        jsob.put("name", proName);
        
        if(mcpTag){
          jsob.put("dimId", "B");
          jsob.put("id", proName+"B");
        }
        else{
          jsob.put("dimId", "A");
          jsob.put("id", proName+"A");
        }
        jsob.put("open", false);
        
        // A province is checkable under filter A, or under filter B when it is a municipality;
        // otherwise its checkbox is hidden.
        if("A".equals(filterType) || (mcpTag && "B".equals(filterType))){
          jsob.put("nocheck", false);
        }
        else{
          jsob.put("isParent", true);
          jsob.put("nocheck", true);
        }
        
        jsonArray.add(jsob);
      }
      
      
    }
    
    resObj.put("RES_DATA", jsonArray);
    
    return resObj;
  }
}
