package elvolio.jpattern.taglib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import elvolio.jpattern.WebAppTestBase;

/**
 * The jpattern JSP tags through HTTP: example.jsp as shipped, and a test page (src/test/resources,
 * copied into the webapp while the tests run) for the branches the example does not reach.
 */
public class TagTest extends WebAppTestBase {

	private static final File TEST_PAGE = new File("src/main/webapp/TEST_tags.jsp");
	private static final String GROUPS = "('TGCORP', 'TGCACHE')";

	@BeforeClass
	public static void setUp() throws Exception {
		sql("DELETE FROM tb_code WHERE uppercd IN " + GROUPS,
				"INSERT INTO tb_code (uppercd, code, corp_cd, codenm, sort_seq) VALUES ('TGCORP', '##', 'CMN', 'Corp test', 0),"
						+ " ('TGCORP', '01', 'CMN', 'Alpha', 1), ('TGCORP', '02', 'OTH', 'Beta', 2),"
						+ " ('TGCORP', '03', 'CMN', 'Gamma', 3), ('TGCACHE', '01', 'CMN', 'One', 1)");
		Files.copy(new File("src/test/resources/elvolio/jpattern/taglib/tagtest.jsp").toPath(), TEST_PAGE.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		TEST_PAGE.deleteOnExit();
	}

	@AfterClass
	public static void tearDown() throws Exception {
		TEST_PAGE.delete();
		sql("DELETE FROM tb_code WHERE uppercd IN " + GROUPS);
	}

	/** GET with an Accept-Language header, the answer's body. */
	static String page(String path, String lang) throws Exception {
		HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		con.setRequestProperty("Accept-Language", lang);
		return read(con);
	}

	/** The options of select name as value=label, "*" before a selected one. */
	static List<String> options(String html, String name) {
		Matcher sel = Pattern.compile("<select name='" + name + "'.*?</select>", Pattern.DOTALL).matcher(html);
		assertTrue("select " + name, sel.find());
		List<String> list = new ArrayList<String>();
		Matcher m = Pattern.compile("<option value='([^']*)'( selected)?>([^<]*)</option>").matcher(sel.group());
		while (m.find()) {
			list.add((m.group(2) == null ? "" : "*") + m.group(1) + "=" + m.group(3));
		}
		return list;
	}

	/** The inputs named name as value=label, "*" before a checked one. */
	static List<String> inputs(String html, String name) {
		List<String> list = new ArrayList<String>();
		Matcher m = Pattern.compile("<input name='" + name + "' value='([^']*)'[^>]*?( checked )?>([^<\\r\\n]*)").matcher(html);
		while (m.find()) {
			list.add((m.group(2) == null ? "" : "*") + m.group(1) + "=" + m.group(3));
		}
		return list;
	}

	@Test
	public void examplePageRendersEveryTag() throws Exception {
		String html = page("/example.jsp", "en");
		assertTrue(html.contains("<td class='titleM' >Tag examples</td>"));
		assertEquals(Arrays.asList("01=First", "*02=Second", "03=Third"), options(html, "demo"));
		assertEquals(Arrays.asList("*01=First", "02=Second", "03=Third"), inputs(html, "demo_chk"));
		assertTrue(html.contains("<input name='user_id' value=''") && html.contains("openUserFind('form1.user_id'"));
		assertTrue(html.contains("<button name='btnSearch' class='img_button' onclick=\"alert('search')\" style='width:112' title='' value='Search' auth='R' >"));
		assertTrue(html.contains("<td id='btnSearch_TdM' class='imgbtnM' padding='0 0 0 3'>Search</td>"));
		assertTrue(html.contains("value='Save' auth='W' alias='' >") && html.contains(">Save</td>"));
		assertTrue(html.contains("message: The job completed successfully.") && html.contains("/ No message for this key.</p>"));
		assertTrue(html.contains("<td  class='GRIDDT' width=\"80\" key=\"example.code\" column=\"code\" >Code</td>"));
		assertEquals(2, html.split("<td id='tbl_code'", -1).length - 1);
		assertTrue(html.contains("obj.AddHeader(\"codenm\", \"Name\", \"t_combo\", -1, 200, true);\r\n"
				+ "obj.BoundHeader();\r\nobj.SetParam(\"tree\", \"false\");\r\n"
				+ "obj.AddComboListValue('codenm','== Select ==','');\r\nobj.AddComboListValue('codenm','First','01');\r\n"
				+ "obj.AddComboListValue('codenm','Second','02');\r\nobj.AddComboListValue('codenm','Third','03');"));
		assertTrue("welcome page", get("/").contains("<select name='demo'"));
	}

	/** getLangMessage follows the request's locale: titles, messages, code msg_keys and button labels. */
	@Test
	public void acceptLanguageKoreanLocalizesLabels() throws Exception {
		String html = page("/example.jsp", "ko");
		assertTrue(html.contains(">\ud0dc\uadf8 \uc608\uc81c</td>"));
		assertTrue(html.contains("message: \uc131\uacf5\uc801\uc73c\ub85c \uc791\uc5c5\ud558\uc600\uc2b5\ub2c8\ub2e4."));
		assertTrue(html.contains("/ No message for this key.</p>"));
		assertEquals(Arrays.asList("*01=\uccab\uc9f8", "02=\ub458\uc9f8", "03=Third"), inputs(html, "demo_chk"));
		assertTrue(html.contains("value='\uc800\uc7a5' auth='W'"));
		assertTrue(html.contains("column=\"code\" >\ucf54\ub4dc</td>"));
	}

	/** brcode "A,B" adds the corp filter and binds A, then B; option 1 leads with "All" 00, 4 with "Select" "" (marked, as no selCode is ""). */
	@Test
	public void selectBindsBrcodePartsAndLeadsWithOption() throws Exception {
		String html = page("/TEST_tags.jsp", "en");
		assertEquals(Arrays.asList("00=All", "01=Alpha", "03=Gamma"), options(html, "corp"));
		assertEquals(Arrays.asList("*=== Select ==", "01=Alpha", "02=Beta", "03=Gamma"), options(html, "sel"));
	}

	@Test
	public void inputOptionLeadsWithOneAllRow() throws Exception {
		String html = page("/TEST_tags.jsp", "en");
		assertEquals(Arrays.asList("%=All", "01=Alpha", "02=Beta", "03=Gamma"), inputs(html, "rad"));
		// inputsearch without type renders as AGNT, also from a reused handler
		assertEquals(2, html.split("<input name='srch' ", -1).length - 1);
	}

	/** The page attribute LANGUAGE wins over the request's locale. */
	@Test
	public void languagePageAttributeWins() throws Exception {
		String html = page("/TEST_tags.jsp", "en");
		assertTrue(html.contains("[ko]\uc131\uacf5\uc801\uc73c\ub85c \uc791\uc5c5\ud558\uc600\uc2b5\ub2c8\ub2e4."));
		assertEquals("*=\uc804\uccb4", options(html, "kosel").get(0));
		assertEquals("00=All", options(html, "corp").get(0));
	}

	/** With MEMORYCACHE on, the select keeps the rows of its query and value until codecache.do; the input queries each time. */
	@Test
	public void selectRowsAreCachedInputRowsAreNot() throws Exception {
		page("/TEST_tags.jsp", "en");
		sql("INSERT INTO tb_code (uppercd, code, codenm, sort_seq) VALUES ('TGCACHE', '02', 'Two', 2)");
		String html = page("/TEST_tags.jsp", "en");
		assertEquals(Arrays.asList("01=One"), options(html, "csel"));
		assertEquals(Arrays.asList("01=One", "02=Two"), inputs(html, "cinp"));
		get("/codecache.do?flag=codebook");
		assertEquals(Arrays.asList("01=One", "02=Two"), options(page("/TEST_tags.jsp", "en"), "csel"));
	}

	/** The value of the first attr (in any case) on input name: a browser keeps only the first. */
	static String firstAttr(String html, String name, String attr) {
		Matcher in = Pattern.compile("<input name=\\s*'" + name + "'[^>]*>").matcher(html);
		assertTrue("input " + name, in.find());
		Matcher m = Pattern.compile("\\s" + attr + "=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE).matcher(in.group());
		assertTrue(name + " " + attr, m.find());
		return m.group(1);
	}

	/** The page's onBlur and onKeyDown join the tag's own handlers; moreEvent is one quoted onclick. */
	@Test
	public void pageHandlersRunWithTheTagsOwn() throws Exception {
		String html = page("/TEST_tags.jsp", "en");
		assertEquals("user_id_onBlur(this, 'form1' , 'false', 'user_id', 'usr','usr_nm');mine()", firstAttr(html, "usr", "onblur"));
		for (String name : new String[] { "day", "strt_per", "end_per" }) {
			assertEquals(name, "checkOnlyNumber();mine()", firstAttr(html, name, "onkeydown"));
		}
		assertTrue(html.contains("<td class='titleC' onclick=\"showMore('a', 1)\"></td>"));
	}

	/** A grid whose combo option is no number fails the page instead of writing half a script. */
	@Test
	public void gridFailureReachesThePage() throws Exception {
		URL url = new URL("http://127.0.0.1:" + port + "/TEST_tags.jsp?badgrid=1");
		assertEquals(500, ((HttpURLConnection) url.openConnection()).getResponseCode());
	}
}
