/*
 * Tests ViewDataUitl's tree builders against the started app's data. getTreeData returns one level
 * of a dimension tree at a time, or the matches together with their ancestors when searching,
 * limited by user and company. getAreaData returns a province, city and county tree, and the level
 * that can be checked follows filterType. Both answers are JSON with a RES_DATA array. Each node
 * is turned into one id/pId/name/dimId string so that a whole level can be compared as a list.
 */
package org.bi.webbace.util;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.bi.webbace.WebAppStart;
import org.bi.webbace.bean.TreeParmaBean;
import org.junit.BeforeClass;
import org.junit.Test;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;

public class ViewDataUitlTest {

	@BeforeClass
	public static void start() throws Exception {
		WebAppStart.start();
	}

	/**
	 * click and search set more fields on the same bean and return it, so the helpers nest inside
	 * one call.
	 */
	private TreeParmaBean param(String dimId, String companyId, String userId, String filterType) {
		TreeParmaBean paramBean = new TreeParmaBean();
		paramBean.setDimId(dimId);
		paramBean.setCompanyId(companyId);
		paramBean.setUserId(userId);
		paramBean.setFilterType(filterType);
		return paramBean;
	}

	private TreeParmaBean click(TreeParmaBean paramBean, String clickDimId, String clickCode) {
		paramBean.setClickDimId(clickDimId);
		paramBean.setClickCode(clickCode);
		return paramBean;
	}

	private TreeParmaBean search(TreeParmaBean paramBean, String searchText) {
		paramBean.setSearchText(searchText);
		return paramBean;
	}

	/** 每个节点：id/pId/name/dimId，及nocheck、isParent */
	private List<String> nodes(JSONObject result) {
		List<String> nodes = new ArrayList<String>();
		JSONArray data = result.getJSONArray("RES_DATA");
		for (int i = 0; i < data.size(); i++) {
			JSONObject node = data.getJSONObject(i);
			// The nocheck and isParent flags are appended only when true. A missing pId prints as
			// null, while area nodes carry an empty pId.
			nodes.add(node.getString("id") + "/" + node.getString("pId") + "/" + node.getString("name") + "/"
					+ node.getString("dimId") + (node.getBooleanValue("nocheck") ? " nocheck" : "")
					+ (node.getBooleanValue("isParent") ? " parent" : ""));
		}
		return nodes;
	}

	private List<String> tree(TreeParmaBean paramBean) {
		JSONObject result = ViewDataUitl.getTreeData(paramBean);
		// Only getTreeData is checked for RES_MSG OK; area answers are compared by nodes alone.
		assertEquals("OK", result.get("RES_MSG"));
		return nodes(result);
	}

	private List<String> area(TreeParmaBean paramBean) {
		return nodes(ViewDataUitl.getAreaData(paramBean));
	}

	private List<String> list(String... nodes) {
		return new ArrayList<String>(Arrays.asList(nodes));
	}

	/** 搜索结果按order_value排序，同序时不定 */
	private List<String> sorted(List<String> nodes) {
		Collections.sort(nodes);
		return nodes;
	}

	@Test
	public void treeGivesTheTopLevelThenTheChildrenOfAClickedNode() {
		// Nodes above the requested dimension AREA_L3 carry both nocheck and parent. Nodes at
		// AREA_L3 itself carry neither, as the last click shows.
		assertEquals(list("R1/null/华南/AREA_L1 nocheck parent", "R2/null/华北/AREA_L1 nocheck parent"),
				tree(param("AREA_L3", "C001", "U001", null)));
		assertEquals(list("P1/R1/广东/AREA_L2 nocheck parent"), tree(click(param("AREA_L3", "C001", "U001", null), "AREA_L1", "R1")));
		assertEquals(list("C1/P1/广州/AREA_L3", "C2/P1/深圳/AREA_L3"), tree(click(param("AREA_L3", "C001", "U001", null), "AREA_L2", "P1")));
	}

	@Test
	public void treeSearchGivesTheMatchesWithTheirParents() {
		// Searching AREA_L3 for 州 returns the matching city 广州 together with its province and
		// region.
		assertEquals(list("C1/P1/广州/AREA_L3", "P1/R1/广东/AREA_L2 nocheck parent", "R1/null/华南/AREA_L1 nocheck parent"),
				sorted(tree(search(param("AREA_L3", "C001", "U001", null), "州"))));
		// With AREA_L2 requested, 河北 is the checkable match. 华北 also contains 北, but it appears
		// once, as a flagged parent.
		assertEquals(list("P2/R2/河北/AREA_L2", "R2/null/华北/AREA_L1 nocheck parent"),
				sorted(tree(search(param("AREA_L2", "C001", "U001", null), "北"))));
	}

	@Test
	public void treeIsLimitedToTheUsersCodesAndReadsTheSystemDatabaseWithoutCompanyDatabase() {
		// Company NO_DB has no database of its own, yet data still comes back from the system
		// database. User U002 sees only region R2.
		assertEquals(list("R2/null/华北/AREA_L1 nocheck parent"), tree(param("AREA_L3", "NO_DB", "U002", null)));
		assertEquals(list("C3/P2/石家庄/AREA_L3", "P2/R2/河北/AREA_L2 nocheck parent", "R2/null/华北/AREA_L1 nocheck parent"),
				sorted(tree(search(param("AREA_L3", "C001", "U002", null), "石"))));
		// 广州 lies outside U002's codes, so that search finds nothing at all.
		assertEquals(list(), tree(search(param("AREA_L3", "C001", "U002", null), "州")));
		// A null dimension gives RES_MSG DIM NULL and an empty RES_DATA instead of failing.
		JSONObject result = ViewDataUitl.getTreeData(param(null, "C001", "U001", null));
		assertEquals("DIM NULL", result.get("RES_MSG"));
		assertEquals(0, result.getJSONArray("RES_DATA").size());
	}

	@Test
	public void areaGivesProvincesWithMunicipalitiesAsCities() {
		// Each id joins the name and the level letter, such as 北京B. 北京 stands at level B as a
		// municipality. Filter type C leaves only counties checkable, so every province here is
		// flagged.
		assertEquals(list("北京B//北京/B nocheck parent", "广东A//广东/A nocheck parent", "河北A//河北/A nocheck parent"),
				area(param(null, null, null, "C")));
		assertEquals(list("北京B//北京/B", "广东A//广东/A nocheck parent", "河北A//河北/A nocheck parent"),
				area(param(null, null, null, "B")));
		// With filter type A, provinces are the end of the tree and come without flags.
		assertEquals(list("北京B//北京/B", "广东A//广东/A", "河北A//河北/A"), area(param(null, null, null, "A")));
	}

	@Test
	public void areaClickGivesCitiesOfAProvinceAndCountiesOfACity() {
		assertEquals(list("广州B/广东A/广州/B nocheck parent", "深圳B/广东A/深圳/B nocheck parent"),
				area(click(param(null, null, null, "C"), "A", "广东A")));
		assertEquals(list("广州B/广东A/广州/B", "深圳B/广东A/深圳/B"), area(click(param(null, null, null, "B"), "A", "广东A")));
		// Clicking a municipality at level B opens its districts at level C.
		assertEquals(list("东城区C/北京B/东城区/C", "海淀区C/北京B/海淀区/C"), area(click(param(null, null, null, "C"), "B", "北京B")));
	}

	@Test
	public void areaSearchFollowsTheFilterType() {
		// Search results stop at the filter type's level. With A, a match on 天河 shows only its
		// province; with B, the city under its province; with C, the district with both ancestors.
		assertEquals(list("广东A//广东/A"), area(search(param(null, null, null, "A"), "天河")));
		assertEquals(list("北京B//北京/B"), area(search(param(null, null, null, "B"), "海淀")));
		assertEquals(list("广东A//广东/A nocheck parent", "广州B/广东A/广州/B"), area(search(param(null, null, null, "B"), "天河")));
		assertEquals(list("广东A//广东/A nocheck parent", "广州B/广东A/广州/B nocheck parent", "天河区C/广州B/天河区/C"),
				area(search(param(null, null, null, "C"), "天河")));
	}
}
