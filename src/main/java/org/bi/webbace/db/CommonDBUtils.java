/*
 * Builds a SQL string that reads a tree of dimension codes from a given table, restricted to the
 * codes AuthorityMapper.queryDimCodes returns for the user across the listed dimension IDs.
 * recurTreeSql first gathers those codes, then builds one of three shapes: a nested EXISTS chain
 * over every dimension level, the same chain stopped at a clicked level and filtered by parent
 * code, or, for a search, label LIKE queries. Every value is a ? placeholder whose value is
 * appended to the caller's preParam list in the order the placeholders appear, so the string and
 * the list must be executed together; recurDimSql supplies one level of the search chain.
 */
package org.bi.webbace.db;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bi.util.StringTools;
import org.bi.webbace.util.mybatis.MybatisDao;

public class CommonDBUtils {

    /**
     * preParam must be mutable and is only appended to; dimList is iterated before any check, so
     * it must not be null. When dimId or dimList is empty, the code queries still run but an empty
     * string is returned.
     */
    public String recurTreeSql(String userId, String dimId, String searchText,
                               String clickDimId, String clickCode, String table,
                               List<String> dimList, List<String> preParam) {
        StringBuilder sql = new StringBuilder();

        List<String> allCodes = new ArrayList<>();
        for (String dimIdValue : dimList) {
            Map<String, String> paramMap = new HashMap<>();
            paramMap.put("userId", userId);
            paramMap.put("dimId", dimIdValue);
            List<String> dimCodes = MybatisDao.getDAO().selectList("AuthorityMapper.queryDimCodes", paramMap);
            allCodes.addAll(dimCodes);
        }

        String[] dimCodeArray = allCodes.toArray(new String[allCodes.size()]);
        if (StringTools.isNotEmpty(dimId) && dimList != null && dimList.size() > 0) {

            int dimNum = dimList.size();

            // No search text: build the level chain, either cut off at the clicked level or
            // covering all levels.
            if (!StringTools.isNotEmpty(searchText)) {

                if (StringTools.isNotEmpty(clickCode) && StringTools.isNotEmpty(clickDimId)) {

                    //确定点击的dimId
                    int num = 0;
                    int listSize = dimList.size();
                    // Scans from the end so the last matching position wins; num stays 0 when
                    // nothing matches.
                    for (int i = listSize - 1; i >= 0; i--) {
                        if (clickDimId.equals(dimList.get(i))) {
                            num = i;
                            break;
                        }
                    }

                    //根据点击的dimId，递归获取子项SQL语句
                    StringBuilder innerSql = new StringBuilder();
                    // Each pass wraps the previous level's query in EXISTS, joining this level's
                    // code to the previous level's parent code, so inner placeholders come first
                    // in the text, matching the order their values were added. The code list
                    // filter goes only on level 0, the innermost query.
                    for (int i = 0; i < num; i++) {
                        innerSql.setLength(0);
                        String tNm = "t" + i;
                        innerSql.append("select ").append(tNm).append(".dim_id, ").append(tNm).append(".code_value, ").
                                append(tNm).append(".label_value, ").append(tNm).append(".order_value, ").
                                append(tNm).append(".parent_code_value from ");
                        innerSql.append(table);
                        innerSql.append(" ").append(tNm).append(" ");
                        innerSql.append("where ");
                        if (i > 0) {
                            innerSql.append("exists (");
                            innerSql.append(sql);
                            innerSql.append(" and ").append(tNm).append(".code_value=t").append(i - 1).append(".parent_code_value");
                            innerSql.append(") and ");
                        }
                        if (allCodes.size() > 0 && i == 0) {
                            innerSql.append(tNm).append(".code_value").append(" in(");
                            // One ? per gathered code, then the trailing comma is cut: three codes
                            // give in(?,?,?).
                            for (int j = 0; j < allCodes.size(); j++) {
                                innerSql.append("?");
                                innerSql.append(",");
                            }
                            innerSql.setLength(innerSql.length() - 1);
                            innerSql.append(")").append(" and ");
                            Collections.addAll(preParam, dimCodeArray);
                        }
                        innerSql.append(tNm).append(".dim_id=? ");
                        preParam.add(dimList.get(i));
                        sql.setLength(0);
                        sql.append(innerSql);
                    }
                    // Example: dimList [A,B], clicked dimension B, two codes: num is 1, so one
                    // level is built, giving select ... from table t0 where t0.code_value in(?,?)
                    // and t0.dim_id=? and parent_code_value = ? order by order_value with
                    // parameters code1, code2, A, clickCode.
                    sql.append(" and parent_code_value = ?");
                    sql.append(" order by order_value");
                    preParam.add(clickCode);
                } else {
                    // Without a click, every dimension becomes a level and the outermost query is
                    // ordered.
                    int num = dimList.size();
                    StringBuilder innerSql = new StringBuilder();
                    for (int i = 0; i < num; i++) {
                        innerSql.setLength(0);
                        String tNm = "t" + i;
                        innerSql.append("select ").append(tNm).append(".dim_id, ").append(tNm).append(".code_value, ").
                                append(tNm).append(".label_value, ").append(tNm).append(".order_value, ").
                                append(tNm).append(".parent_code_value from ");
                        innerSql.append(table);
                        innerSql.append(" ").append(tNm).append(" ");
                        innerSql.append("where ");
                        if (i > 0) {
                            innerSql.append("exists (");
                            innerSql.append(sql);
                            innerSql.append(" and ").append(tNm).append(".code_value=t").append(i - 1).append(".parent_code_value");
                            innerSql.append(") and ");
                        }
                        if (allCodes.size() > 0 && i == 0) {
                            innerSql.append(tNm).append(".code_value").append(" in(");
                            for (int j = 0; j < allCodes.size(); j++) {
                                innerSql.append("?");
                                innerSql.append(",");
                            }
                            innerSql.setLength(innerSql.length() - 1);
                            innerSql.append(")").append(" and ");
                            Collections.addAll(preParam, dimCodeArray);
                        }
                        innerSql.append(tNm).append(".dim_id=? ");
                        preParam.add(dimList.get(i));
                        sql.setLength(0);
                        sql.append(innerSql);
                    }
                    sql.append(" order by order_value");
                }
            } else {
                // Wrapping in % makes the LIKE match the text anywhere in label_value.
                searchText = "%" + searchText + "%";

                //如果是多表联合查询，递归获取外层sql
                if (dimNum != 1) {
                    String tmpSql = "";
                    List<String> tmpPreParam = new ArrayList<>();
                    // tmpPreParam keeps growing and is never cleared, because each level's SQL
                    // repeats all inner levels; it is added whole after each level. Searching x
                    // over dims [A,B] with no codes, preParam becomes %x%, A, %x%, A, B for the
                    // two union parts.
                    for (int i = 0; i < dimNum; i++) {
                        tmpSql = recurDimSql(i, tmpSql, table, searchText, dimList.get(i), tmpPreParam, dimCodeArray, allCodes);
                        if (sql.length() > 0) {
                            sql.append(" union all ");
                        }
                        sql.append(tmpSql);
                        preParam.addAll(tmpPreParam);
                    }
                    // The ordering applies to the whole union.
                    sql.append(" order by order_value");
                } else {
                    // A single dimension needs no chain; the dimension value bound here is dimId,
                    // not dimList.get(0).
                    sql.append("select a.dim_id,a.code_value,a.label_value,a.order_value,a.parent_code_value from ");
                    sql.append(table);
                    sql.append(" a where ");
                    if (allCodes.size() > 0) {
                        sql.append("a.code_value").append(" in(");
                        for (int j = 0; j < allCodes.size(); j++) {
                            sql.append("?");
                            sql.append(",");
                        }
                        sql.setLength(sql.length() - 1);
                        sql.append(")").append(" and ");
                        Collections.addAll(preParam, dimCodeArray);
                    }
                    sql.append("a.dim_id=? and a.label_value like ? order by a.order_value");
                    preParam.add(dimId);
                    preParam.add(searchText);
                }
            }
        }
        return sql.toString();
    }

    /**
     * Builds level i of the search chain: level 0 holds the label LIKE and, when codes exist, the
     * code list; each later level only checks that its code is the parent of a matching row from
     * tmpSql. Its placeholders' values go into tmpPreParam in text order.
     */
    private String recurDimSql(int i, String tmpSql, String table, String searchText, String dimId,
                               List<String> tmpPreParam, String[] dimCodeArray, List<String> allCodes) {
        String tNm = "t" + i;
        StringBuilder sql = new StringBuilder();
        sql.append("select ").append(tNm).append(".dim_id, ").append(tNm).append(".code_value, ").
                append(tNm).append(".label_value, ").append(tNm).append(".order_value, ").
                append(tNm).append(".parent_code_value from ");
        sql.append(table);
        sql.append(" ").append(tNm).append(" ");
        sql.append("where ");
        if (StringTools.isNotEmpty(tmpSql)) {
            sql.append("exists (");
            sql.append(tmpSql);
            sql.append(" and ").append(tNm).append(".code_value=t").append(i - 1).append(".parent_code_value");
            sql.append(") and ");
        } else {
            // An empty tmpSql marks the first level, the only one filtered by label.
            sql.append(tNm).append(".label_value like ? and ");
            tmpPreParam.add(searchText);
        }
        if (allCodes.size() > 0 && i == 0) {
            sql.append(tNm).append(".code_value").append(" in(");
            for (int j = 0; j < allCodes.size(); j++) {
                sql.append("?");
                sql.append(",");
            }
            sql.setLength(sql.length() - 1);
            sql.append(")").append(" and ");
            Collections.addAll(tmpPreParam, dimCodeArray);
        }
        sql.append(tNm).append(".dim_id=? ");
        tmpPreParam.add(dimId);
        return sql.toString();
    }
}
