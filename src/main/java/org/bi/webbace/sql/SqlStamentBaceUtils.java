/*
 * Chooses the dimension-code table for a tree query and hands the tree parameters to
 * CommonDBUtils.recurTreeSql, which builds the SQL.
 */
package org.bi.webbace.sql;

import java.util.List;

import org.bi.bace.DBInfoBean;
import org.bi.util.StringTools;
import org.bi.webbace.bean.TreeParmaBean;
import org.bi.webbace.db.CommonDBUtils;

/**
 * 页面数据的SQL语句工具类
 */
public class SqlStamentBaceUtils {

	/** 维度编码表 */
	private static final String DIM_CODE_TABLE = "dim_code";

	/**
	 * 获取树形数据的SQL，参数按顺序放入preParam
	 */
	public static String getTreeSql(TreeParmaBean paramBean, DBInfoBean dbInfoBean, List<String> dimList, List<String> preParam) {
		// Example: schema rpt gives rpt.dim_code, while a null bean or a blank schema leaves
		// dim_code.
		String table = DIM_CODE_TABLE;
		if (dbInfoBean != null && StringTools.isNotEmpty(dbInfoBean.getDbSchema())) {
			table = dbInfoBean.getDbSchema() + "." + DIM_CODE_TABLE;
		}
		return new CommonDBUtils().recurTreeSql(paramBean.getUserId(), paramBean.getDimId(), paramBean.getSearchText(),
				paramBean.getClickDimId(), paramBean.getClickCode(), table, dimList, preParam);
	}
}
