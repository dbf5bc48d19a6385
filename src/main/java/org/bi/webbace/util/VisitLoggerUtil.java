/*
 * Records visit log entries. recordVisitLog stamps each bean with a month key (yyyyMM), an id and
 * a visit time, creates that month's log table when it is not known, then appends the bean to a
 * shared synchronized queue. One background thread, started by the lazily created singleton,
 * drains the queue. It writes batches of up to 100 same-month entries, one MyBatis insert per
 * batch. tableDateMap caches the months whose tables exist, so the database is queried only when
 * the current month is missing from the cache.
 */
package org.bi.webbace.util;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.bi.util.DateUtil;
import org.bi.util.UniqueCodeUtil;
import org.bi.webbace.bean.VisitLoggerBean;
import org.bi.webbace.util.mybatis.MybatisDao;

/**
 * 说明：访问日志工具类，记录已访问系统的相关日志信息 
 */
public class VisitLoggerUtil{
  
  private static Logger logger = LogManager.getLogger(VisitLoggerUtil.class);
  
  //日志列表信息
  private static List<VisitLoggerBean> logList = Collections.synchronizedList(new ArrayList<VisitLoggerBean>());
  
  /**
   * Only the keys are used; every value is null.
   */
  private static Map<String,String> tableDateMap = new HashMap<String,String>();
  
  private static VisitLoggerUtil util = null;
  
  private static VisitLogThread thread = null;
  
  /**
   * getIntance is synchronized and builds this object once, so exactly one writer thread is
   * started.
   */
  private VisitLoggerUtil(){
    thread = new VisitLogThread();
    thread.start(); //启动日志插入线程
  }
  
  /**
   * 获得访问工具类实例
   * @return
   */
  public static synchronized VisitLoggerUtil getIntance(){
    
    if(util == null){
      
      util = new VisitLoggerUtil();
    }
    return util;
  }
  
  /**
   * 记录日志信息
   * @param logBean
   */
  public synchronized void recordVisitLog(VisitLoggerBean logBean){
    
    //判断开辟表是否存在
    
    //获得表的时间，只精确到月
    
    String tableDate = DateUtil.getToday("yyyyMMdd").substring(0, 6);
    
    boolean existFlag = false;
    
    // On a cache miss, every existing table month is loaded into the cache, and existFlag is set
    // if the current month is among them.
    if(!tableDateMap.containsKey(tableDate)){
      
      //从数据库的中查询表的时间
      List<String> tableDateList = MybatisDao.getDAO().selectList("WebMapper.queryVisitLogTableDate");
      for(int i = 0; i < tableDateList.size(); i++){
        String dateStr = tableDateList.get(i); 
        if(tableDate.equals(dateStr)){
          existFlag = true;
        }
        //将日志表的时间加入到缓存中
        tableDateMap.put(dateStr, null);
      }
    }
    else{
      
      existFlag = true;
    }
    
    // Set before the create call, which receives this bean; the writer also groups batches by this
    // value.
    logBean.setLogTableDate(tableDate);
    
    if(!existFlag){
      
      //日志表的创建
      MybatisDao.getDAO().update("WebMapper.createVisitLogTable",logBean);
      
      //将日志表的时间加入到缓存中
      tableDateMap.put(tableDate, null);
      
    }
    logBean.setLogId(UniqueCodeUtil.getLogId());
    
    logBean.setVisitTime(DateUtil.getToday("yyyy-MM-dd HH:mm:ss"));
    
    logList.add(logBean);
    
  }
  
  /**
   * 说明：该线程将日志插入数据库中，由于数据插入需要一些时间，采用线程进行插入
   */
  private class VisitLogThread extends Thread{
    
    private static final int INSERT_MAX_NUM = 100; //最大一次插入行数
    
    /**
     * The batch being collected. It is null between batches and reset after a successful write or
     * a discard.
     */
    private List<VisitLoggerBean> insertList = null; 
    
    @Override
    public void run()
    {
      int errorCount = 0; //日志插入异常的次数
      
      // Reused as the carrier for each insert, holding the batch's month key and entry list.
      VisitLoggerBean logBean = new VisitLoggerBean();
      
      while(true){
        
        try
        {
          
          // After an entry is added, "continue" goes back to collect the next one while the batch
          // is under 100. "break collect" stops early when the next entry belongs to another
          // month, leaving it at the head of the queue for the next batch.
          collect:
          if(logList.size() > 0){
            
            VisitLoggerBean vBean = logList.get(0);
            
            if(insertList == null){
              insertList = new ArrayList<VisitLoggerBean>();
              logBean.setLogTableDate(vBean.getLogTableDate());
            }
            else{
              
              //不同月份的日志不放入同一批次，先插入当前批次
              if(!vBean.getLogTableDate().equals(logBean.getLogTableDate())){
                break collect; 
              }
            }
            
            if(logList.size() > 0){
              // The entry is removed only after it was read and checked, and the queue head is
              // only ever removed by this thread.
              logList.remove(0);
            }
            insertList.add(vBean);
            
            logger.info(vBean.toString());
            
            if(insertList.size() < INSERT_MAX_NUM){
              continue;
            }
          
          }
 
          // Flushes when the batch is full, the month changed, or the queue is empty. If nothing
          // is pending, the thread sleeps 50 ms.
          if(insertList != null && insertList.size() > 0){
            
            logBean.setLogList(insertList);
            
            //将日志信息写入到数据库中
            MybatisDao.getDAO().insert("WebMapper.insertVisitLog", logBean);
            insertList = null;
            errorCount = 0;
          }
          else{
            
            Thread.sleep(50);
          }
          
        }
        catch(Exception e){
          
          // A failed batch is kept and retried after a 1 s pause. The first error is logged with
          // its stack trace. After 5 consecutive failures the batch is written to the log as text
          // and dropped.
          errorCount++;
          
          if(errorCount == 1){
            logger.error("error:", e);
          }
          
          if(errorCount >= 5 && (insertList != null && insertList.size() > 0)){
            
            logger.error("记录访问日志出现异常，需要将其存入日志文件中："+insertList.toString()); 
            insertList = null;
            errorCount = 0;
          }
          
          try
          {
            Thread.sleep(1000);
          }
          catch(InterruptedException ex)
          {
            logger.error(ex);
          }
        }
        finally{
          
          //待插入日志超过十万条且当前批次已满时，将当前批次写入日志文件
          if(logList != null && logList.size() > 100000 && 
              insertList != null && insertList.size() == INSERT_MAX_NUM){
            
            logger.error("访问日志信息来不及插入到数据表中，需要将其存入日志文件中："+insertList.toString());
            insertList = null;
          }
        }
      }
      
    }
    
  }
}
