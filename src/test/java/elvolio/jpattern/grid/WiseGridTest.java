/*
 * Posts grid text to wisegrid.do and parses the answers with OperateGridData. The tests check
 * paging, several services in one request, and saves whose create, update and delete rows succeed
 * or fail together. They also cover the XML forwards and error answers. Before each test fill
 * rebuilds jg_item with 25 rows, ids 1 to 25 named n1 to n25, and setUp registers the select and
 * MULTI write queries of the GRID query file. Grid text is assembled from HEAD and the column
 * helper using OperateGridData's own delimiters.
 */
package elvolio.jpattern.grid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import elvolio.jpattern.WebAppTestBase;
import xlib.cmc.GridData;
import xlib.cmc.GridHeader;
import xlib.cmc.OperateGridData;

/**
 * wisegrid.do: grid text in WISEGRID_DATA / WISEGRID_SUB1, queries and saves through WiseGridAction,
 * answers through WiseGridWriteServlet (wgwrite), WiseGridServlet (wgdsl) and UCDataSetServlet (ucdsl).
 */
public class WiseGridTest extends WebAppTestBase {

	private static final String C = OperateGridData.colDlm, B = OperateGridData.baseDlm;
	/**
	 * A grid header with data type S and a row count of 0, the part every posted grid starts with.
	 */
	private static final String HEAD = "WISEGRID_DATATYPE,F=S" + C + "WISEGRID_ROWCOUNT,W=0" + C;
	private static final String ITEM_GRID = HEAD + "id,T=" + C + "name,T=" + C;

	@BeforeClass
	public static void setUp() throws Exception {
		String id = "<arg id=\"id\" type=\"INTEGER\"/>", name = "<arg id=\"name\" type=\"STRING\"/>";
		// JG_ITEMU binds name before id, matching the order of the UPDATE's placeholders.
		queryFile("GRID", query("JG_ITEMS", "SELECT", "SELECT id, name FROM jg_item ORDER BY id", null, null)
				+ query("JG_CNT", "SELECT", "SELECT count(*) cnt FROM jg_item", null, null)
				+ query("JG_MAX", "SELECT", "SELECT max(id) top FROM jg_item", null, null)
				+ query("JG_ITEMI", "MULTI", "INSERT INTO jg_item (id, name) VALUES (?, ?)", id + name, null)
				+ query("JG_ITEMU", "MULTI", "UPDATE jg_item SET name = ? WHERE id = ?", name + id, null)
				+ query("JG_ITEMD", "MULTI", "DELETE FROM jg_item WHERE id = ?", id, null));
	}

	@Before
	public void fill() throws Exception {
		StringBuilder rows = new StringBuilder("INSERT INTO jg_item VALUES ");
		for (int i = 1; i <= 25; i++) {
			rows.append(i == 1 ? "" : ",").append("(").append(i).append(",'n").append(i).append("')");
		}
		// Dropping and recreating the table before each test keeps one test's saves and deletes
		// out of the next.
		sql("DROP TABLE IF EXISTS jg_item", "CREATE TABLE jg_item (id INT PRIMARY KEY, name VARCHAR(40))", rows.toString());
	}

	/** Grid text asking for JG_ITEMS through the grid's own params, with paging type and navigate value. */
	private static String navigate(String pageingType, String navigate, String pageRow) {
		// The navigate value is sent after a leading 0, as "WISEGRID_NAVIGATE,V=0,<navigate>".
		return ITEM_GRID + "_WS_SERVICE_ID,P=JG_ITEMS" + C + "_WS_SERVICE_TYPE,P=SQLSERVICE" + C + "_PAGEINGTYPE,P="
				+ pageingType + C + "_PAGE_ROW,P=" + pageRow + C + "WISEGRID_NAVIGATE,V=0," + navigate + C;
	}

	/** A column of grid text: cells of value and hidden value. */
	private static String column(String id, String... valueHidden) {
		// For example column("id", "1", "1") gives "id,T=1", B, "1", B, C: the value and hidden
		// value of one cell.
		StringBuilder sb = new StringBuilder(id).append(",T=");
		for (String v : valueHidden) {
			sb.append(v).append(B);
		}
		return sb.append(C).toString();
	}

	private static List<String> values(GridData grid, String id) {
		GridHeader h = grid.getHeader(id);
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < h.getRowCount(); i++) {
			list.add(h.getValue(i));
		}
		return list;
	}

	private static List<String> ids(int from, int to) {
		List<String> ids = new ArrayList<String>();
		for (int i = from; i <= to; i++) {
			ids.add(String.valueOf(i));
		}
		return ids;
	}

	@Test
	public void gridParamsQueryTheNextPageWithTotalAndNavigateValue() throws Exception {
		// Read as zero-based pages of 5: type N after page 1 (ids 6 to 10) gives ids 11 to 15, and
		// the answer's navigate value moves to 2.
		GridData grid = OperateGridData.parse(post("/wisegrid.do", "WISEGRID_DATA", navigate("N", "1", "5")));
		assertEquals("true", grid.getStatus());
		assertEquals(ids(11, 15), values(grid, "id"));
		assertEquals("n11", values(grid, "name").get(0));
		assertEquals(25, grid.getTotalCount());
		assertEquals("2", grid.getNavigateValue());

		// With type P, "10,2" over pages of 10 gives ids 21 to 25, the last five of 25 rows, and
		// the value comes back unchanged.
		grid = OperateGridData.parse(post("/wisegrid.do", "WISEGRID_DATA", navigate("P", "10,2", "10")));
		assertEquals(ids(21, 25), values(grid, "id"));
		assertEquals("10,2", grid.getNavigateValue());
	}

	@Test
	public void serviceIdsWithGridFlagsAnswerEachGridAndAttachTheOthers() throws Exception {
		// Flags 1,1,0 answer JG_ITEMS in WISEGRID_DATA and JG_CNT in WISEGRID_SUB1. JG_MAX has
		// flag 0, so it is attached to the master as an XML param.
		String answer = post("/wisegrid.do", "_SERVICE_ID", "JG_ITEMS,JG_CNT,JG_MAX", "_WISEGRID", "1,1,0",
				"_PAGE_ROW", "3", "WISEGRID_DATA", ITEM_GRID, "WISEGRID_SUB1", HEAD + "cnt,T=" + C);
		assertTrue(answer, answer.startsWith("WISEGRID_ID,G=WISEGRIDDATA_MASTER" + C));
		GridData master = OperateGridData.parse(answer);
		assertEquals(ids(1, 3), values(master, "id"));
		assertEquals("25", master.getParam("_TOTAL_COUNT"));
		assertTrue(master.getParam("JG_MAX"), master.getParam("JG_MAX").contains("<top><![CDATA[25]]></top>"));
		// The sub grid's text is cut from its own WISEGRID_ID header to the end of the answer.
		GridData sub = OperateGridData.parse(answer.substring(answer.indexOf("WISEGRID_ID,G=WISEGRID_SUB1")));
		assertEquals(Arrays.asList("25"), values(sub, "cnt"));
	}

	@Test
	public void saveRunsInsertUpdateDeleteTogetherAndAnswersTheTotal() throws Exception {
		// Each cell is given twice, value and hidden value. The rows insert 101 and 102, update 2
		// and delete 3.
		String data = HEAD + column("CRUD", "+", "C", "+", "C", "*", "U", "-", "D")
				+ column("id", "101", "101", "102", "102", "2", "2", "3", "3")
				+ column("name", "a", "a", "b", "b", "two", "two", "", "");
		GridData grid = OperateGridData.parse(post("/wisegrid.do", "_SERVICE_ID", "JG_ITEMS", "_WISEGRID", "1",
				"_MODE", "save", "_SAVEAUTOSELECT", "true", "WISEGRID_DATA", data));
		assertEquals(grid.getMessage(), "true", grid.getStatus());
		// JG_ITEMT counts all four saved rows and JG_ITEMI the two inserts.
		assertTrue(grid.getParam("JG_ITEMT"), grid.getParam("JG_ITEMT").contains("<SUCCESS_COUNT><![CDATA[4]]>"));
		assertTrue(grid.getParam("JG_ITEMI"), grid.getParam("JG_ITEMI").contains("<SUCCESS_COUNT><![CDATA[2]]>"));
		// Id 3 is deleted, so only 2, 101 and 102 remain, in id order: two, a, b.
		assertEquals("two,a,b", sqlValue("SELECT group_concat(name ORDER BY id) FROM jg_item WHERE id IN (2, 3, 101, 102)"));
		// the select runs in the save's transaction, so the answer shows the saved rows
		assertEquals(Arrays.asList("1", "2", "4"), values(grid, "id").subList(0, 3));
		assertEquals("two", values(grid, "name").get(1));
		// 25 rows plus two inserts minus one delete gives 26.
		assertEquals("26", grid.getParam("_TOTAL_COUNT"));
	}

	@Test
	public void aFailingSaveServiceCommitsNoneAndAnswersStatusFalse() throws Exception {
		// Inserting id 1 clashes with the existing key, which makes the whole save fail.
		String data = HEAD + column("CRUD", "+", "C", "*", "U", "-", "D") + column("id", "1", "1", "2", "2", "3", "3")
				+ column("name", "dup", "dup", "two", "two", "", "");
		GridData grid = OperateGridData.parse(post("/wisegrid.do", "_SERVICE_ID", "JG_ITEMS", "_WISEGRID", "1",
				"_MODE", "save", "WISEGRID_DATA", data));
		assertEquals("false", grid.getStatus());
		assertTrue(grid.getMessage(), grid.getMessage().contains("Duplicate"));
		// The update of 2 and the delete of 3 were not kept either, so nothing was committed.
		assertEquals("n2", sqlValue("SELECT name FROM jg_item WHERE id = 2"));
		assertEquals("1", sqlValue("SELECT count(*) FROM jg_item WHERE id = 3"));
	}

	@Test
	public void xmlServletsAnswerTheRowsAndTheGridText() throws Exception {
		for (String forward : new String[] { "wgdsl", "ucdsl" }) {
			String xml = post("/wisegrid.do", "_SERVICE_ID", "JG_ITEMS", "_WISEGRID", "1", "_PAGE_ROW", "3",
					"_FORWARD_ID", forward, "WISEGRID_DATA", ITEM_GRID);
			assertTrue(xml, xml.contains("<error>false</error>") && xml.contains("<dataset id=\"JG_ITEMS\" totalrowcount=\"25\""));
			// 19 is the length of "<griddata><![CDATA[", 10 plus 9 characters.
			String text = xml.substring(xml.indexOf("<griddata><![CDATA[") + 19, xml.indexOf("]]></griddata>")).trim();
			assertEquals(forward, ids(1, 3), values(OperateGridData.parse(text), "id"));
		}
		// JG_CNT, flagged 0, comes as plain XML in the same wgdsl answer as the grid rows.
		String xml = post("/wisegrid.do", "_SERVICE_ID", "JG_ITEMS,JG_CNT", "_WISEGRID", "1,0", "_PAGE_ROW", "3",
				"_FORWARD_ID", "wgdsl", "WISEGRID_DATA", ITEM_GRID);
		assertTrue(xml, xml.contains("<id><![CDATA[3]]></id>") && xml.contains("<cnt><![CDATA[25]]></cnt>"));
	}

	@Test
	public void anUnknownServiceAnswersStatusFalseWithAMessage() throws Exception {
		// A service id with no registered query must still give a parsable grid answer.
		String data = ITEM_GRID + "_WS_SERVICE_ID,P=JG_NO_SUCH" + C + "WISEGRID_NAVIGATE,V=0,0" + C;
		GridData grid = OperateGridData.parse(post("/wisegrid.do", "WISEGRID_DATA", data));
		assertEquals("false", grid.getStatus());
		assertTrue(grid.getMessage().length() > 0);
	}

	/** A grid whose rows fail to go in (page row 0 with paging type N) or that gets no rows keeps that answer. */
	@Test
	public void aFailedOrEmptyGridKeepsItsOwnStatusAndMessage() throws Exception {
		// Page row 0 with type N makes the grid's rows fail to go in, so the status is false.
		GridData grid = OperateGridData.parse(post("/wisegrid.do", "WISEGRID_DATA", navigate("N", "0", "0")));
		assertEquals("false", grid.getStatus());
		sql("DELETE FROM jg_item");
		// With the table emptied and _LANGUAGE=en, the grid answers true with the English no-data
		// message.
		grid = OperateGridData.parse(post("/wisegrid.do", "_SERVICE_ID", "JG_ITEMS", "_WISEGRID", "1", "_LANGUAGE", "en",
				"WISEGRID_DATA", ITEM_GRID));
		assertEquals("true", grid.getStatus());
		assertEquals("No data found.", grid.getMessage());
	}

	@Test
	public void aSaveWithoutAutoSelectAnswersItsResult() throws Exception {
		String data = HEAD + column("CRUD", "+", "C") + column("id", "101", "101") + column("name", "a", "a");
		GridData grid = OperateGridData.parse(post("/wisegrid.do", "_SERVICE_ID", "JG_ITEMS", "_WISEGRID", "1",
				"_MODE", "save", "WISEGRID_DATA", data));
		assertEquals(grid.getMessage(), "true", grid.getStatus());
		assertTrue(grid.getParam("JG_ITEMT"), grid.getParam("JG_ITEMT").contains("<SUCCESS_COUNT><![CDATA[1]]>"));
		assertEquals("a", sqlValue("SELECT name FROM jg_item WHERE id = 101"));
	}

	@Test
	public void xmlServletsAnswerTheErrorXmlWhenTheXmlFails() throws Exception {
		for (String forward : new String[] { "wgdsl", "ucdsl" }) {
			// _REC_ROW=x is not a number, and the error XML carries the exception's name.
			String xml = post("/wisegrid.do", "_SERVICE_ID", "JG_ITEMS", "_WISEGRID", "1", "_REC_ROW", "x",
					"_FORWARD_ID", forward, "WISEGRID_DATA", ITEM_GRID);
			assertTrue(forward + ": " + xml, xml.contains("<error>true</error>") && xml.contains("NumberFormatException"));
		}
	}

	/** Two grids saved in one request: each service gets only its own grid's rows. */
	@Test
	public void twoGridsSavedTogetherKeepTheirOwnRows() throws Exception {
		// Registers JG_OTHERI; the test expects the save of the service JG_OTHERS to write the
		// second grid's rows through it.
		queryFile("GRID16", query("JG_OTHERI", "MULTI", "INSERT INTO jg_item (id, name) VALUES (?, ?)",
				"<arg id=\"id\" type=\"INTEGER\"/><arg id=\"name\" type=\"STRING\"/>", null));
		String first = HEAD + column("CRUD", "+", "C") + column("id", "101", "101") + column("name", "a", "a");
		String second = HEAD + column("CRUD", "+", "C") + column("id", "201", "201") + column("name", "x", "x");
		post("/wisegrid.do", "_SERVICE_ID", "JG_ITEMS,JG_OTHERS", "_WISEGRID", "1,1", "_MODE", "save",
				"WISEGRID_DATA", first, "WISEGRID_SUB1", second);
		// "a" comes only from the first grid and "x" only from the second, each inserted once.
		assertEquals("a,x", sqlValue("SELECT group_concat(name ORDER BY id) FROM jg_item WHERE id > 100"));
	}
}
