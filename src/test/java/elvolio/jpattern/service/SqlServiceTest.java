/*
 * Drives the SQL service end to end over HTTP. A class-level setup rebuilds the jt_item and
 * jt_edit tables, the jt_seq sequence and three procedures, then registers one SVC query file of
 * JT_ queries. Each test requests common.do, json.do, forward.do or codecache.do and checks the
 * answer's columns, totals or error flags, often reading the tables directly as well. All tests
 * share these fixtures, so the tests that write to jt_edit mostly use ids of their own (101, 201
 * to 205, 301, 401, 501). jt_item is never written after setup, so totals on it stay at 25.
 */
package elvolio.jpattern.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;

import elvolio.jpattern.WebAppTestBase;

/**
 * common.do, json.do and forward.do through CSQLServiceManager, on a table and query file made here.
 */
public class SqlServiceTest extends WebAppTestBase {

	/**
	 * Carries no row window of its own. The tests expect _PAGE and _PAGE_ROW to cut it, so page 3
	 * of 10 rows gives ids 21 to 25.
	 */
	private static final String SELECT_ALL = "SELECT id, name FROM jt_item ORDER BY id";
	/**
	 * Takes its row window through the two placeholders and returns it in descending order, so
	 * page 2 of 10 rows is expected as ids 20 down to 11. The count queries named after each PURE
	 * query count all 25 rows for the total.
	 */
	private static final String PURE = "SELECT * FROM (SELECT id, name, row_number() over (ORDER BY id) rn FROM jt_item) a "
			+ "WHERE rn BETWEEN ? AND ? ORDER BY rn DESC";

	/**
	 * Runs once before any test. Every fixture is dropped before it is created, so a rerun against
	 * the same database starts from the same rows and sequence value.
	 */
	@BeforeClass
	public static void setUp() throws Exception {
		// jt_count counts the items with id >= p_min into its OUT parameter, so 10 gives 16.
		// jt_list returns the items up to p_max. jt_bump adds one to a jt_edit qty.
		sql("DROP TABLE IF EXISTS jt_item", "CREATE TABLE jt_item (id INT PRIMARY KEY, name VARCHAR(40), qty INT)",
				"DROP TABLE IF EXISTS jt_edit", "CREATE TABLE jt_edit (id INT PRIMARY KEY, name VARCHAR(40), qty INT)",
				"INSERT INTO jt_edit VALUES (1, 'a', 1), (2, 'b', 2)",
				"DROP SEQUENCE IF EXISTS jt_seq", "CREATE SEQUENCE jt_seq START WITH 1000",
				"DROP PROCEDURE IF EXISTS jt_count",
				"CREATE PROCEDURE jt_count(IN p_min INT, OUT p_cnt INT) SELECT COUNT(*) INTO p_cnt FROM jt_item WHERE id >= p_min",
				"DROP PROCEDURE IF EXISTS jt_list",
				"CREATE PROCEDURE jt_list(IN p_max INT) SELECT id, name FROM jt_item WHERE id <= p_max ORDER BY id",
				"DROP PROCEDURE IF EXISTS jt_bump", "CREATE PROCEDURE jt_bump(IN p_id INT) UPDATE jt_edit SET qty = qty + 1 WHERE id = p_id");
		// Builds one multi-row INSERT in which item i gets the name itemi and qty i*10. So qty >=
		// 200 matches ids 20 to 25 (six rows), and qty 240 matches id 24.
		StringBuilder rows = new StringBuilder("INSERT INTO jt_item VALUES ");
		for (int i = 1; i <= 25; i++) {
			// The comma goes before every row but the first, which keeps the VALUES list valid.
			rows.append(i == 1 ? "" : ",").append("(").append(i).append(",'item").append(i).append("',").append(i * 10).append(")");
		}
		sql(rows.toString());
		// Each query below lists its args in the order of its ? placeholders. For example,
		// JT_STMT_UPD puts name before id to match SET name = ? WHERE id = ?.
		String id = "<arg id=\"id\" type=\"INTEGER\"/>";
		// In JT_COND, name carries a condition fragment and qtycol has option R; the tests expect
		// both to fill the @ markers. JT_MASK uses option M. JT_SEQ draws _SEQ_NEXVAL from jt_seq.
		// JT_BAD writes to a table that does not exist, which gives the rollback test its failure.
		queryFile("SVC",
				query("JT_SEL", "SELECT", "SELECT id, name FROM jt_item WHERE qty >= ? ORDER BY id", "<arg id=\"minqty\" type=\"INTEGER\"/>", null)
				+ query("JT_PAGE", "PAGE", SELECT_ALL, null, null)
				+ query("JT_STMT_PAGE", "STMT_PAGE", SELECT_ALL, null, null)
				+ query("JT_PURE", "PAGE_PURE", PURE, null, null)
				+ query("JT_PURE_COUNT", "SELECT", "SELECT count(*) FROM jt_item", null, null)
				+ query("JT_STMT_PURE", "STMT_PAGE_PURE", PURE, null, null)
				+ query("JT_STMT_PURE_COUNT", "SELECT", "SELECT count(*) FROM jt_item", null, null)
				+ query("JT_STMT_SEL", "STMT_SELECT", "SELECT id, name FROM jt_item WHERE name = ? ORDER BY id", "<arg id=\"name\" type=\"STRING\"/>", null)
				+ query("JT_MSEL", "MULTISELECT", "SELECT id, name FROM jt_item WHERE id = ?", id, null)
				+ query("JT_INS", "INSERT", "INSERT INTO jt_edit (id, name, qty) VALUES (?, ?, 0)", id + "<arg id=\"name\" type=\"STRING\"/>", null)
				+ query("JT_STMT_UPD", "STMT_UPDATE", "UPDATE jt_edit SET name = ? WHERE id = ?", "<arg id=\"name\" type=\"STRING\"/>" + id, null)
				+ query("JT_MULTI", "MULTI", "UPDATE jt_edit SET qty = ? WHERE id = ?", "<arg id=\"qty\" type=\"INTEGER\"/>" + id, null)
				+ query("JT_BATCH", "BATCH", "INSERT INTO jt_edit (id, name, qty) VALUES (?, ?, ?)", "<arg id=\"rows\" type=\"STRING\"/>", null)
				+ query("JT_COND", "SELECT", "SELECT id FROM jt_item WHERE 1 = 1 @name @qtycol ORDER BY id",
						"<arg id=\"name\" type=\"STRING\" condition=\" AND name = ?\"/><arg id=\"qtycol\" type=\"STRING\" option=\"R\"/>", null)
				+ query("JT_MASK", "SELECT", "SELECT id FROM jt_item WHERE qty = ?", "<arg id=\"qty\" type=\"STRING\" option=\"M\"/>", null)
				+ query("JT_SEQ", "INSERT_SEQ", "INSERT INTO jt_edit (id, name, qty) VALUES (?, ?, 0)",
						"<arg id=\"_SEQ_NEXVAL\" type=\"INTEGER\"/><arg id=\"name\" type=\"STRING\"/>",
						"<query-sequence>jt_seq</query-sequence><query-pool>jdbc/jafora</query-pool>")
				+ query("JT_EDIT_SEL", "SELECT", "SELECT id FROM jt_edit WHERE name = ? ORDER BY id", "<arg id=\"name\" type=\"STRING\"/>", null)
				+ query("JT_BAD", "INSERT", "INSERT INTO jt_missing (id) VALUES (?)", id, null)
				+ query("JT_CALL_UPD", "CALL_UPDATE", "jt_count(?, ?)", "<arg id=\"minid\" type=\"INTEGER\"/><arg id=\"cnt\" type=\"INTEGER\" method=\"OUT\"/>", null)
				+ query("JT_CALL_BUMP", "CALL_UPDATE", "jt_bump(?)", "<arg id=\"id\" type=\"INTEGER\"/>", null)
				+ query("JT_CALL_SEL", "CALL_SELECT", "jt_list(?)", "<arg id=\"maxid\" type=\"INTEGER\"/>", null));
	}

	/**
	 * Takes the number from the totalrowcount attribute, allowing a leading minus. When the
	 * attribute is absent it returns null, so an assertEquals against "25" then fails instead of
	 * throwing.
	 */
	static String total(String xml) {
		Matcher m = Pattern.compile("totalrowcount=\"(-?\\d+)\"").matcher(xml);
		return m.find() ? m.group(1) : null;
	}

	/**
	 * Gives the inclusive range from..to as strings, the form in which column() values are
	 * compared. When from is greater than to the list is empty.
	 */
	static List<String> ids(int from, int to) {
		List<String> ids = new ArrayList<String>();
		for (int i = from; i <= to; i++) {
			ids.add(String.valueOf(i));
		}
		return ids;
	}

	@Test
	public void selectAnswersTheWindowWithTheTotal() throws Exception {
		// _PAGE=2 with _PAGE_ROW=10 is the second window, ids 11 to 20, counting pages from 1. The
		// total still counts all 25 matching rows.
		String xml = get("/common.do?_SERVICE_TYPE=SQLSERVICE&_SERVICE_ID=JT_SEL&minqty=0&_PAGE=2&_PAGE_ROW=10");
		assertTrue(xml, xml.contains("<error>false</error>"));
		assertEquals(ids(11, 20), column(xml, "id"));
		assertEquals("25", total(xml));
		// No _SERVICE_TYPE is given here, yet the SQL service is expected to answer. qty >= 200
		// matches ids 20 to 25; _START_ROW=2 with _REC_ROW=3 takes the 2nd to 4th of those, ids 21
		// to 23, while the total stays 6.
		xml = get("/common.do?_SERVICE_ID=JT_SEL&minqty=200&_START_ROW=2&_REC_ROW=3");
		assertEquals(ids(21, 23), column(xml, "id"));
		assertEquals("6", total(xml));
	}

	@Test
	public void pageTypesAnswerThePageAndTheCount() throws Exception {
		// Page 3 of 10 rows over 25 items is a short last page of five.
		for (String id : new String[] { "JT_PAGE", "JT_STMT_PAGE" }) {
			String xml = get("/common.do?_SERVICE_ID=" + id + "&_PAGE=3&_PAGE_ROW=10");
			assertEquals(id, ids(21, 25), column(xml, "id"));
			assertEquals(id, "25", total(xml));
		}
		// The PURE queries return their window in descending order, so the expected list is
		// reversed.
		List<String> descending = ids(11, 20);
		java.util.Collections.reverse(descending);
		for (String id : new String[] { "JT_PURE", "JT_STMT_PURE" }) {
			String xml = get("/common.do?_SERVICE_ID=" + id + "&_PAGE=2&_PAGE_ROW=10");
			assertEquals(id, descending, column(xml, "id"));
			assertEquals(id, "25", total(xml));
		}
	}

	@Test
	public void statementSelectAndMultiSelect() throws Exception {
		assertEquals(ids(7, 7), column(get("/common.do?_SERVICE_ID=JT_STMT_SEL&name=item7"), "id"));
		// DEL joins several values for one argument. The answer is expected to hold one row per
		// value, plus an index column that counts them from 0.
		String xml = get("/common.do?_SERVICE_ID=JT_MSEL&id=" + enc("3" + DEL + "5" + DEL + "9"));
		assertEquals(java.util.Arrays.asList("3", "5", "9"), column(xml, "id"));
		assertEquals(java.util.Arrays.asList("0", "1", "2"), column(xml, "index"));
	}

	@Test
	public void updatesAreCommittedAndCounted() throws Exception {
		// A Korean value checks that the name comes through URL encoding and the insert unchanged.
		String xml = get("/common.do?_SERVICE_ID=JT_INS&id=101&name=" + enc("새 항목"));
		assertEquals(java.util.Arrays.asList("1"), column(xml, "SUCCESS_COUNT"));
		assertEquals("새 항목", sqlValue("SELECT name FROM jt_edit WHERE id = 101"));

		xml = get("/common.do?_SERVICE_ID=JT_STMT_UPD&id=101&name=renamed");
		assertEquals(java.util.Arrays.asList("1"), column(xml, "SUCCESS_COUNT"));
		assertEquals("renamed", sqlValue("SELECT name FROM jt_edit WHERE id = 101"));
		get("/common.do?_SERVICE_ID=JT_STMT_UPD&id=101&name=" + enc("C:\\temp\\new\\"));
		// Backslashes, including a trailing one, must come back exactly as they were sent.
		assertEquals("C:\\temp\\new\\", sqlValue("SELECT name FROM jt_edit WHERE id = 101"));

		// The DEL-joined ids and qtys pair up by position (id 1 gets 7, id 2 gets 8), and
		// SUCCESS_COUNT adds both updates up to 2.
		xml = get("/common.do?_SERVICE_ID=JT_MULTI&id=" + enc("1" + DEL + "2") + "&qty=" + enc("7" + DEL + "8"));
		assertEquals(java.util.Arrays.asList("2"), column(xml, "SUCCESS_COUNT"));
		assertEquals("8", sqlValue("SELECT qty FROM jt_edit WHERE id = 2"));
		// An empty qty is expected to be stored as SQL NULL, not as zero or an empty string.
		xml = get("/common.do?_SERVICE_ID=JT_MULTI&id=2&qty=");
		assertEquals(xml, java.util.Arrays.asList("1"), column(xml, "SUCCESS_COUNT"));
		assertEquals(null, sqlValue("SELECT qty FROM jt_edit WHERE id = 2"));

		// The rows argument is split into rows at '|' and into the three placeholders at ','.
		xml = get("/common.do?_SERVICE_ID=JT_BATCH&rows=" + enc("201,b1,1|202,b2,2|203,b3,3"));
		assertEquals(java.util.Arrays.asList("3"), column(xml, "SUCCESS_COUNT"));
		assertEquals("3", sqlValue("SELECT count(*) FROM jt_edit WHERE id BETWEEN 201 AND 203"));
		// The second row has only two values, so the third parameter is never set. The whole batch
		// fails, and the valid row 204 is not kept either.
		xml = get("/common.do?_SERVICE_ID=JT_BATCH&rows=" + enc("204,b4,4|205,b5"));
		assertTrue(xml, xml.contains("Parameter at position 3 is not set"));
		assertEquals("0", sqlValue("SELECT count(*) FROM jt_edit WHERE id BETWEEN 204 AND 205"));
	}

	@Test
	public void conditionReplaceAndMaskOptions() throws Exception {
		// The name condition is added only because name is given, and qtycol's text is spliced in
		// as it is. Together they narrow the result to id 4.
		assertEquals(ids(4, 4), column(get("/common.do?_SERVICE_ID=JT_COND&name=item4&qtycol=" + enc("AND qty = 40")), "id"));
		// With no name and an empty qtycol both markers drop out. The answer is expected to hold
		// ids 1 to 10, the first window when no _PAGE_ROW is given.
		assertEquals(ids(1, 10), column(get("/common.do?_SERVICE_ID=JT_COND&qtycol="), "id"));
		// With mask option M, the value '1,20' is expected to match qty 120, which is id 12.
		assertEquals(ids(12, 12), column(get("/common.do?_SERVICE_ID=JT_MASK&qty=" + enc("1,20")), "id"));
	}

	@Test
	public void insertSeqTakesTheNextValueOfTheSequence() throws Exception {
		// jt_seq starts at 1000 and no other test draws from it, so the first insert is expected
		// to take id 1000.
		String xml = get("/common.do?_SERVICE_ID=JT_SEQ&name=seqrow");
		assertEquals(xml, java.util.Arrays.asList("1"), column(xml, "SUCCESS_COUNT"));
		assertEquals("1000", sqlValue("SELECT id FROM jt_edit WHERE name = 'seqrow'"));
		// one transaction: the select sees the update and the sequence row written before it
		xml = get("/common.do?_SERVICE_ID=JT_STMT_UPD,JT_SEQ,JT_EDIT_SEL&id=1&name=fresh");
		// The first service renamed id 1 to fresh, and the sequence row 1001 got the same name, so
		// the select sees both. 1001 holds only because the call above already drew 1000.
		assertEquals(xml, java.util.Arrays.asList("1", "1001"), column(xml, "id"));
	}

	@Test
	public void procedureCalls() throws Exception {
		// The OUT parameter comes back as the cnt column: ids 10 to 25 make 16.
		assertEquals(java.util.Arrays.asList("16"), column(get("/common.do?_SERVICE_ID=JT_CALL_UPD&minid=10"), "cnt"));
		assertEquals(ids(1, 3), column(get("/common.do?_SERVICE_ID=JT_CALL_SEL&maxid=3"), "id"));
		sql("INSERT INTO jt_edit VALUES (401, 'bump', 0)");
		get("/common.do?_SERVICE_ID=JT_CALL_BUMP,JT_CALL_BUMP&id=401");
		// The two services in one request each run the procedure once, so qty goes from 0 to 2.
		assertEquals("2", sqlValue("SELECT qty FROM jt_edit WHERE id = 401"));
	}

	@Test
	public void aFailingSecondServiceRollsBackTheFirst() throws Exception {
		// _PAGE_ROW=30 fits all 25 JT_SEL rows. Datasets come back in the order the services are
		// named, so the text before JT_SEL's dataset holds only JT_STMT_SEL's row.
		String xml = get("/common.do?_SERVICE_ID=JT_STMT_SEL,JT_SEL&name=item5&minqty=0&_PAGE_ROW=30");
		assertTrue(xml.indexOf("<dataset id=\"JT_STMT_SEL\"") < xml.indexOf("<dataset id=\"JT_SEL\""));
		assertEquals(ids(5, 5), column(xml.substring(0, xml.indexOf("<dataset id=\"JT_SEL\"")), "id"));

		// JT_BAD fails after JT_INS has inserted 301, so that insert must be rolled back.
		xml = get("/common.do?_SERVICE_ID=JT_INS,JT_BAD&id=301&name=first");
		assertTrue(xml, xml.contains("<error>true</error>"));
		assertTrue(xml, xml.contains("jt_missing"));
		assertEquals("0", sqlValue("SELECT count(*) FROM jt_edit WHERE id = 301"));

		// An unknown query id answers an error with code 1000 instead of an empty result.
		xml = get("/common.do?_SERVICE_ID=NO_SUCH_QUERY");
		assertTrue(xml, xml.contains("<error>true</error>"));
		assertTrue(xml, xml.contains("<error-code>1000</error-code>"));
	}

	@Test
	public void elvoLioDatasetMode() throws Exception {
		// _DATASET_MODE=U is expected to pack each column's values into one DEL-joined entry and
		// to echo the request arguments as param elements.
		String xml = get("/common.do?_SERVICE_ID=JT_SEL&minqty=0&_PAGE=1&_PAGE_ROW=2&_DATASET_MODE=U");
		assertTrue(xml, xml.contains("<error>false</error>"));
		assertEquals(java.util.Arrays.asList("1" + DEL + "2"), column(xml, "id"));
		assertTrue(xml, xml.contains("<param1 key=\"minqty\">"));
	}

	@Test
	public void jsonAnswersRowsAndTotals() throws Exception {
		// 25 rows in pages of 2 make 13 pages, the last of them holding one row.
		String json = get("/json.do?_SERVICE_TYPE=SQLSERVICE&_SERVICE_ID=JT_SEL&minqty=0&_PAGE=1&_PAGE_ROW=2");
		assertTrue(json, json.contains("\"JT_SEL\":[{"));
		assertTrue(json, json.contains("\"name\":\"item2\""));
		assertTrue(json, json.contains("\"JT_SEL_totalRowCnt\":25"));
		assertTrue(json, json.contains("\"JT_SEL_totalPage\":13"));
		assertTrue(json, json.contains("\"error\":false"));
		// q holds malformed JSON (a key with no value), which must give an error flag, not an
		// exception page.
		json = get("/json.do?_SERVICE_TYPE=SQLSERVICE&_SERVICE_ID=JT_SEL&q=" + enc("{\"minqty\":\"1\",\"name\":}"));
		assertTrue(json, json.contains("\"error\":true"));

		// With _DATATYPE=jsonp the JSON is wrapped in a call to the function named by callback.
		json = get("/json.do?_SERVICE_TYPE=SQLSERVICE&_SERVICE_ID=JT_SEL&minqty=0&_PAGE_ROW=1&_DATATYPE=jsonp&callback=f");
		assertTrue(json, json.trim().startsWith("f(") && json.trim().endsWith(")"));

		// In a POST, _JSON_DATA supplies the arguments as one JSON object instead of separate
		// fields.
		String xml = post("/common.do", "_SERVICE_ID", "JT_STMT_SEL", "_JSON_DATA", "{\"name\":\"item9\"}");
		assertEquals(ids(9, 9), column(xml, "id"));
	}

	@Test
	public void forwardGoesToTheNamedPage() throws Exception {
		assertTrue(get("/forward.do?_FORWARD_ID=example").contains("<select"));
		// The spdsl forward answers the rows in its own format. minqty=250 leaves only item25.
		String xml = get("/common.do?_FORWARD_ID=spdsl&_SERVICE_ID=JT_SEL&minqty=250");
		assertTrue(xml, xml.contains("item25"));
	}

	@Test
	public void aFailingCommitAnswersAnError() throws Exception {
		// an open XA transaction refuses the plain COMMIT that ends the request
		queryFile("SVC18", query("JT_XA", "UPDATE", "XA START 'jt18'", null, null));
		// A failing commit must turn the whole answer into an error and leave row 501 from JT_INS
		// unwritten.
		String xml = get("/common.do?_SERVICE_ID=JT_XA,JT_INS&id=501&name=xa");
		assertTrue(xml, xml.contains("<error>true</error>"));
		assertTrue(xml, xml.contains("XAER_RMFAIL"));
		assertEquals("0", sqlValue("SELECT count(*) FROM jt_edit WHERE id = 501"));
	}

	/** The answer parsed as XML; a malformed answer fails here. */
	static org.w3c.dom.Document parse(String xml) throws Exception {
		return javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new org.xml.sax.InputSource(new java.io.StringReader(xml)));
	}

	static String svctype(String xml) throws Exception {
		// Reads svctype from the first dataset element. Parsing turns escaped entities back into
		// raw text, so equality with the sent value shows the attribute was escaped and still
		// well-formed.
		return ((org.w3c.dom.Element) parse(xml).getElementsByTagName("dataset").item(0)).getAttribute("svctype");
	}

	@Test
	public void serviceTypeIsEscapedInEveryXmlAnswer() throws Exception {
		// Written raw, a quote and a '<' would break the attribute or the XML.
		String type = "a\"b<c";
		assertEquals(type, svctype(get("/codecache.do?_SERVICE_TYPE=" + enc(type))));
		assertEquals(type, svctype(get("/codecache.do?_DATASET_MODE=U&_SERVICE_TYPE=" + enc(type))));
		assertEquals(type, svctype(get("/codecache.do?_FORWARD_ID=spdsl&_SERVICE_TYPE=" + enc(type))));
		// Calls CXmlDataSet.getXml directly, which checks the same escaping without an HTTP
		// request.
		elvolio.jaf.common.CParamSet params = new elvolio.jaf.common.CParamSet();
		params.setParam("_SERVICE_TYPE", type);
		elvolio.jaf.database.CDataSet answer = new elvolio.jaf.database.CDataSet();
		answer.addNewRow("codebook", new elvolio.jaf.database.CDataSet());
		assertEquals(type, svctype(elvolio.jpattern.xmlhandler.CXmlDataSet.getXml(params, answer)));
	}

	@Test
	public void simpleXmlAnswersPipedRowsAlsoForCodeViews() throws Exception {
		// Runs once with the plain view and once with the code view. Only the code view is
		// expected to add a code_desc element.
		for (String view : new String[] { "", "&_VIEW_TYPE=CODE" }) {
			org.w3c.dom.Document doc = parse(get("/common.do?_FORWARD_ID=spdsl&_SERVICE_ID=JT_SEL&minqty=240" + view));
			// The simple format writes the column names, and each row, as '|'-terminated lists.
			// minqty=240 leaves ids 24 and 25.
			assertEquals(view, "id|name|", doc.getElementsByTagName("columninfo").item(0).getTextContent().trim());
			assertEquals(view, "24|item24|", doc.getElementsByTagName("recordset").item(0).getFirstChild().getNodeValue().trim());
			assertEquals(view, "25|item25|", doc.getElementsByTagName("recordset").item(1).getFirstChild().getNodeValue().trim());
			assertEquals(view, view.isEmpty() ? 0 : 1, doc.getElementsByTagName("code_desc").getLength());
		}
	}

	@Test
	public void anUnknownServiceTypeLooksUpEmpty() throws Exception {
		// An unregistered service type is expected to look up as an empty string, not null.
		assertEquals("", elvolio.jpattern.xmlhandler.CXmlParser.getServiceInfo("NO_SUCH_TYPE", "service-class"));
	}
}
