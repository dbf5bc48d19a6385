/*
 * Logs, without running it, the SQL that a mapped statement produces for a parameter object,
 * together with the value bound to each placeholder in order.
 */
package org.bi.webbace.util.mybatis.paginator.support;

import java.util.ArrayList;
import java.util.List;

import org.apache.ibatis.mapping.BoundSql;
import org.apache.ibatis.mapping.ParameterMapping;
import org.apache.ibatis.reflection.MetaObject;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSession;
import org.apache.log4j.LogManager;
import org.apache.log4j.Logger;

/**
 * SQL辅助类
 */
public class SQLHelp {

	private static Logger logger = LogManager.getLogger(SQLHelp.class);

	/**
	 * 打印语句的SQL及绑定的参数值
	 */
	public static void printSql(SqlSession dao, String statementId, Object param) {
		Configuration configuration = dao.getConfiguration();
		BoundSql boundSql = configuration.getMappedStatement(statementId).getBoundSql(param);
		List<Object> values = new ArrayList<Object>();
		for (ParameterMapping mapping : boundSql.getParameterMappings()) {
			String name = mapping.getProperty();
			// Values created during binding, such as foreach items, are taken from the bound SQL
			// first.
			if (boundSql.hasAdditionalParameter(name)) {
				values.add(boundSql.getAdditionalParameter(name));
			} else if (param == null || configuration.getTypeHandlerRegistry().hasTypeHandler(param.getClass())) {
				values.add(param);
			} else {
				// Otherwise the placeholder's property name is read from the bean or map, for
				// example userId from a TreeParmaBean.
				MetaObject metaObject = configuration.newMetaObject(param);
				values.add(metaObject.getValue(name));
			}
		}
		// Runs of whitespace collapse to one space, so a statement split across indented lines is
		// logged on a single line.
		logger.info("执行SQL[" + statementId + "]：" + boundSql.getSql().replaceAll("\\s+", " ") + " 参数：" + values);
	}
}
