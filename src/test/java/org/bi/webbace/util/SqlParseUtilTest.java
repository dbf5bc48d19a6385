/*
 * Checks SqlParseUtil's two parsers against literal SQL strings. parseSqlSelect is expected to
 * return the number of columns a select lists, and parseTableName the tables a statement names, in
 * the order they appear.
 */
package org.bi.webbace.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class SqlParseUtilTest {

	@Test
	public void countsTheColumnsOfPlainAndUnionSelects() {
		assertEquals(3, SqlParseUtil.parseSqlSelect("select a, b, c from t where a = 1"));
		// Each union branch lists two columns, and the expected count is 2, not 4.
		assertEquals(2, SqlParseUtil.parseSqlSelect("select a, b from t1 union all select c, d from t2"));
		// A delete, a select with no column list and an empty string all expect 0 rather than an
		// exception.
		assertEquals(0, SqlParseUtil.parseSqlSelect("delete from t"));
		assertEquals(0, SqlParseUtil.parseSqlSelect("select from where"));
		assertEquals(0, SqlParseUtil.parseSqlSelect(""));
	}

	@Test
	public void findsTheTablesOfEachKindOfStatement() {
		assertEquals(Arrays.asList("t1", "t2"), SqlParseUtil.parseTableName("select * from t1 join t2 on t1.id = t2.id"));
		assertEquals(Arrays.asList("t3"), SqlParseUtil.parseTableName("insert into t3 (a) values (1)"));
		assertEquals(Arrays.asList("t4"), SqlParseUtil.parseTableName("update t4 set a = 1"));
		assertEquals(Arrays.asList("t5"), SqlParseUtil.parseTableName("delete from t5 where a = 1"));
		assertEquals(Arrays.asList("t6"), SqlParseUtil.parseTableName("replace into t6 (a) values (1)"));
		// Text that is no known statement gives an empty list, not null.
		assertTrue(SqlParseUtil.parseTableName("not a statement").isEmpty());
	}
}
