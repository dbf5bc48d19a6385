/*
 * Parses SQL text with JSqlParser through one shared CCJSqlParserManager, either to count the
 * columns a SELECT returns or to list the tables that a SELECT, DELETE, INSERT, REPLACE or UPDATE
 * statement names. Both methods catch every parse or cast failure and log the SQL and the
 * exception. They then fall back to 0 or an empty list instead of throwing.
 */
package org.bi.webbace.util;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import net.sf.jsqlparser.parser.CCJSqlParserManager;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.replace.Replace;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectBody;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SetOperationList;
import net.sf.jsqlparser.statement.update.Update;
import net.sf.jsqlparser.util.TablesNamesFinder;

import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;
import org.bi.util.StringTools;

/**
 * SQL语句解析工具类
 */
public class SqlParseUtil {
    private static Logger logger = LogManager.getLogger(SqlParseUtil.class);
    
    private static CCJSqlParserManager parserManager = new CCJSqlParserManager();
    
    /**
     * 解析查询SQL内容，获取查询的列数
     * @param sql SQL表达式
     * @return 返回查询列的个数，解析失败返回0
     */
    public static int parseSqlSelect(String sql) {
        int size = 0;
        if (StringTools.isEmpty(sql))
            return size;
        try {
            // A parsed statement that is not a SELECT fails this cast; the ClassCastException is
            // caught below and the method returns 0.
            Select select = (Select) parserManager.parse(new StringReader(sql));
            
            // For a set operation only the first branch is counted: "SELECT a, b FROM t UNION
            // SELECT c, d FROM u" gives 2. A first branch that is not a PlainSelect throws on the
            // cast and yields 0.
            if (select.getSelectBody() instanceof SetOperationList) {
                SetOperationList setList = (SetOperationList) select.getSelectBody();
                List<SelectBody> selList = setList.getSelects();
                PlainSelect selectBody = (PlainSelect) selList.get(0);
                List<SelectItem> columnList = selectBody.getSelectItems();
                size = columnList.size();
                
            }
            else if (select.getSelectBody() instanceof PlainSelect) {
                PlainSelect selectBody = (PlainSelect) select.getSelectBody();
                // Each select item counts once, so "SELECT * FROM t" gives 1 and "SELECT a, b + c
                // AS d FROM t" gives 2.
                List<SelectItem> columnList = selectBody.getSelectItems();
                size = columnList.size();
            }
            
        }
        catch (Exception e) {
            logger.error("解析SQL内容失败，SQL内容为：" + sql);
            logger.error("error:", e);
        }
        return size;
    }
    
    /**
     * Any statement type other than the five handled below yields the empty list created here. So
     * does an unparsable or null sql, because new StringReader(null) throws inside the try.
     */
    public static List<String> parseTableName(String sql) {
        List<String> tableList = new ArrayList<String>();
        try {
            Statement statement = parserManager.parse(new StringReader(sql));
            if (statement instanceof Select) {
                Select selectStatement = (Select) statement;
                TablesNamesFinder tablesNamesFinder = new TablesNamesFinder();
                // The finder's result replaces the initial empty list; only the branch that
                // matches the statement's runtime type runs.
                tableList = tablesNamesFinder.getTableList(selectStatement);
            }
            else if (statement instanceof Delete) {
                Delete deleteStatement = (Delete) statement;
                TablesNamesFinder tablesNamesFinder = new TablesNamesFinder();
                tableList = tablesNamesFinder.getTableList(deleteStatement);
            }
            else if (statement instanceof Insert) {
                Insert insertStatement = (Insert) statement;
                TablesNamesFinder tablesNamesFinder = new TablesNamesFinder();
                tableList = tablesNamesFinder.getTableList(insertStatement);
                
            }
            else if (statement instanceof Replace) {
                Replace replaceStatement = (Replace) statement;
                TablesNamesFinder tablesNamesFinder = new TablesNamesFinder();
                tableList = tablesNamesFinder.getTableList(replaceStatement);
            }
            else if (statement instanceof Update) {
                Update updateStatement = (Update) statement;
                TablesNamesFinder tablesNamesFinder = new TablesNamesFinder();
                tableList = tablesNamesFinder.getTableList(updateStatement);
            }
        }
        catch (Exception e) {
            logger.error("解析SQL内容失败，SQL内容为：" + sql);
            logger.error("error:", e);
        }
        
        return tableList;
    }
    
}
