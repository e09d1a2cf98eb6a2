/*
 * Drives the application's code cache, schedule, log cleanup, directory listing and reload
 * endpoints through the WebAppTestBase helpers. Each test checks both the answer and its side
 * effects: the in-memory CodeCache, the codebook XML written under target, files in target/logs,
 * and the edited struts-config.xml and jaf.ini. The class setup creates jc_rows with eleven codes
 * and a JC_ROWS query that several tests run through common.do. Tests that edit a configuration
 * file restore it in a finally block and call the matching reload endpoint again, so later tests
 * see the original settings.
 */
package elvolio.jpattern.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Document;

import elvolio.jpattern.WebAppTestBase;
import elvolio.jpattern.common.servlet.StartServlet;
import elvolio.jpattern.common.util.CodeCache;

/**
 * codecache.do, the scheduler and schedule.do, the log file cleanup, readdir.do, reload.do and
 * reloadconfig.do.
 */
public class CacheScheduleTest extends WebAppTestBase {

	@BeforeClass
	public static void setUp() throws Exception {
		// Eleven rows is one more than the ten that common.do answers by default in
		// reloadConfigReadsTheEditedSettings, so a page limit is visible in the row count.
		sql("DROP TABLE IF EXISTS jc_rows", "CREATE TABLE jc_rows (code VARCHAR(10))",
				"INSERT INTO jc_rows VALUES ('r01'), ('r02'), ('r03'), ('r04'), ('r05'), ('r06'), ('r07'), ('r08'), ('r09'), ('r10'), ('r11')");
		// Registers JC_ROWS in the CACHE query file; the reload tests run it both through
		// common.do and through the /jcadded action they map.
		queryFile("CACHE", query("JC_ROWS", "SELECT", "SELECT code FROM jc_rows ORDER BY code", null, null));
	}

	@AfterClass
	public static void tearDown() throws Exception {
		// Removes the JCGRP rows of codeCacheReloadsMemoryAndXmlCodes, including the corp rows C1
		// and C2, so the shared tb_code table is left without them.
		sql("DELETE FROM tb_code WHERE uppercd = 'JCGRP'");
	}

	@Test
	public void codeCacheReloadsMemoryAndXmlCodes() throws Exception {
		// The '##' row is the group header: it gives the LCD codenm attribute and must not show up
		// among the group's codes. A1 is inserted after B2, so the expected A1, B2 order cannot
		// come from insertion order.
		sql("DELETE FROM tb_code WHERE uppercd = 'JCGRP'",
				"INSERT INTO tb_code (uppercd, code, codenm, sort_seq, etc_1) VALUES ('JCGRP', '##', 'JC group', 0, NULL),"
						+ " ('JCGRP', 'B2', 'Beta', 2, 'b'), ('JCGRP', 'A1', 'Alpha', 1, 'a')");
		File xmlFile = new File("target/codebook.xml");
		// Deleting the file first means the later parse can only succeed if this request wrote the
		// file.
		xmlFile.delete();
		String xml = get("/codecache.do?flag=codebook");
		assertTrue(xml, xml.contains("<error>false</error>") && xml.contains("<dataset id=\"codebook\""));

		String[] cols = CodeCache.getColumn("codebookcache");
		Vector rows = CodeCache.getCodeMap("codebookcache", "JCGRP");
		// getCodeMap returns the group's rows flattened into one Vector of cols.length entries per
		// row, so the two codes give 2 * cols.length entries and the '##' header adds none.
		assertEquals(2 * cols.length, rows.size());
		// These are offsets inside one row; the second row's values sit at cols.length plus the
		// same offset, e.g. with 5 columns and code at 1, the second code is at index 6.
		int code = Arrays.asList(cols).indexOf("code"), name = Arrays.asList(cols).indexOf("codenm");
		assertEquals(Arrays.asList("A1", "Alpha", "B2", "Beta"),
				Arrays.asList(rows.get(code), rows.get(name), rows.get(cols.length + code), rows.get(cols.length + name)));
		// SYSEXT is not created here, so this shows the reload kept the other groups alongside
		// JCGRP.
		assertTrue(CodeCache.getMap("codebookcache").containsKey("SYSEXT"));

		Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xmlFile);
		XPath xp = XPathFactory.newInstance().newXPath();
		assertEquals("JC group", xp.evaluate("/codebook/LCD[@uppercd='JCGRP']/@codenm", doc));
		assertEquals("2", xp.evaluate("count(/codebook/LCD[@uppercd='JCGRP']/SCD)", doc));
		assertEquals("A1", xp.evaluate("/codebook/LCD[@uppercd='JCGRP']/SCD[1]/@code", doc));
		assertEquals("Beta", xp.evaluate("normalize-space(/codebook/LCD[@uppercd='JCGRP']/SCD[2]/codenm)", doc));
		// The union must be empty: the header is no SCD, and code and uppercd are attributes, not
		// child elements.
		assertEquals("0", xp.evaluate("count(//SCD[@code='##'] | //SCD/code | //SCD/uppercd)", doc));

		// with _CORPCD the file holds the CMN codes and that corp's own
		sql("INSERT INTO tb_code (uppercd, code, corp_cd, codenm) VALUES ('JCGRP', 'C1', 'C01', 'Own'), ('JCGRP', 'C2', 'C02', 'Other')");
		// A count of 3 means A1, B2 and C1 of corp C01; C2, which belongs to C02, is left out.
		xml = get("/codecache.do?flag=codebook&_CORPCD=C01");
		assertTrue(xml, xml.contains("<error>false</error>"));
		doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xmlFile);
		assertEquals("3", xp.evaluate("count(/codebook/LCD[@uppercd='JCGRP']/SCD)", doc));
		assertEquals("C1", xp.evaluate("/codebook/LCD[@uppercd='JCGRP']/SCD[1]/@code", doc));
	}

	@Test
	public void scheduleAnswersTheKeptRows() throws Exception {
		String xml = "";
		// Polls up to 50 times, 200 ms apart, until the answer has no error, because the scheduled
		// service may still be on its first run; the first try does not wait.
		for (int i = 0; i < 50 && !xml.contains("<error>false</error>"); i++) {
			// the first run starts with the application
			xml = get("/schedule.do?_SERVICE_ID=COM000002&key=uppercd&val=DEMO");
			Thread.sleep(i == 0 ? 0 : 200);
		}
		// key=uppercd with val=DEMO narrows the kept rows to the DEMO group's three codes.
		assertEquals(Arrays.asList("01", "02", "03"), column(xml, "code"));
		assertEquals(Arrays.asList("DEMO", "DEMO", "DEMO"), column(xml, "uppercd"));

		// With an empty key the answer holds codes of several groups, so no filter is applied.
		xml = get("/schedule.do?_SERVICE_ID=COM000002&key=&val=DEMO");
		assertTrue(xml, column(xml, "code").containsAll(Arrays.asList("01", "SEARCH", "jpg", "EXE")));

		// A service that is not scheduled gives error code 9999, and the message names the asked
		// id and the scheduled ids in brackets.
		xml = get("/schedule.do?_SERVICE_ID=JC_NOT_SCHEDULED");
		assertTrue(xml, xml.contains("<error>true</error>") && xml.contains("<error-code>9999</error-code>"));
		assertTrue(xml, xml.contains("JC_NOT_SCHEDULED") && xml.contains("[COM000002]"));
	}

	@Test
	public void logfileCleanupDeletesOnlyOldFilesOfTheExtension() throws Exception {
		File dir = new File("target/logs");
		dir.mkdirs();
		// Ages are in days: 40 and 31 are past the cut-off and 30 is not, and the .txt file at 40
		// days shows that other extensions are left alone.
		String[] names = { "jc_40.log", "jc_31.log", "jc_30.log", "jc_now.log", "jc_40.txt" };
		int[] ages = { 40, 31, 30, 0, 40 };
		for (int i = 0; i < names.length; i++) {
			File f = new File(dir, names[i]);
			Files.write(f.toPath(), "x".getBytes(StandardCharsets.UTF_8));
			// Noon of the day N days back, so the age in days does not shift with the time of day
			// the test runs.
			f.setLastModified(LocalDate.now().minusDays(ages[i]).atTime(12, 0).atZone(ZoneId.systemDefault()).toInstant().toEpochMilli());
		}
		new StartServlet().init(null); // the start runs the cleanup (LOGFILE_INTERVAL) at once
		// Waits up to about ten seconds for both old .log files to disappear, since the cleanup
		// runs apart from init.
		for (int i = 0; i < 50 && (new File(dir, names[0]).exists() || new File(dir, names[1]).exists()); i++) {
			Thread.sleep(200);
		}
		// Only the 40- and 31-day .log files are expected to be gone.
		boolean[] kept = { false, false, true, true, true };
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], kept[i], new File(dir, names[i]).exists());
		}
	}

	@Test
	public void readDirListsParentThenDirectoriesThenFiles() throws Exception {
		File cur = new File("target/jc_view/list");
		// The directories and files are created in reverse name order, so the listing's order has
		// to come from sorting.
		for (String d : new String[] { "zdir", "cdir" }) {
			new File(cur, d).mkdirs();
		}
		for (String f : new String[] { "b.txt", "a.txt" }) {
			Files.write(new File(cur, f).toPath(), new byte[1]);
		}
		String xml = get("/readdir.do?_SERVICE_ID=JC_DIR&curdir=" + enc("target/jc_view/list/") + "&pardir=" + enc("target/jc_view/"));
		// The parent entry ".." comes first, then the directories, then the files, each group
		// sorted by name.
		assertEquals(Arrays.asList("..", "cdir", "zdir", "a.txt", "b.txt"), column(xml, "FILE_NAME"));
		assertEquals(Arrays.asList("Y", "Y", "Y", "N", "N"), column(xml, "ISDIR"));
		// The ".." row's path is pardir itself; a directory's path is curdir plus its name,
		// without a trailing slash.
		assertEquals(Arrays.asList("target/jc_view/", "target/jc_view/list/cdir"), column(xml, "FILE_PATH").subList(0, 2));
		assertEquals(Arrays.asList("", "/list/"), column(xml, "COMP_PATH").subList(0, 2));
		// All five rows carry the requested pardir as PARENT_DIR.
		assertEquals(5, java.util.Collections.frequency(column(xml, "PARENT_DIR"), "target/jc_view/"));
	}

	@Test
	public void reloadReadsTheEditedStrutsConfig() throws Exception {
		// Edits the source struts-config.xml; the test expects /reload.do to pick up the change
		// without a restart.
		File cfg = new File("src/main/webapp/WEB-INF/struts-config.xml");
		String line = "\t\t<action path=\"/jcadded\" type=\"elvolio.jpattern.common.action.CommonAction\" name=\"comForm\" scope=\"request\"/>\n";
		String original = new String(Files.readAllBytes(cfg.toPath()), StandardCharsets.UTF_8);
		String before;
		// Here an AssertionError from get stands for "path not mapped", so before is null only if
		// that call failed.
		try {
			before = get("/jcadded.do?_SERVICE_ID=JC_ROWS");
		} catch (AssertionError e) {
			before = null;
		}
		assertEquals("not mapped before the edit", null, before);
		try {
			// The new action goes right before the closing action-mappings tag, which is matched
			// together with its leading tab.
			Files.write(cfg.toPath(), original.replace("\t</action-mappings>", line + "\t</action-mappings>").getBytes(StandardCharsets.UTF_8));
			get("/reload.do");
			assertEquals("r01", column(get("/jcadded.do?_SERVICE_ID=JC_ROWS"), "code").get(0));
		} finally {
			// take out only the added line, so that edits made meanwhile by others stay
			String now = new String(Files.readAllBytes(cfg.toPath()), StandardCharsets.UTF_8);
			Files.write(cfg.toPath(), now.replace(line, "").getBytes(StandardCharsets.UTF_8));
			get("/reload.do");
		}
		// After the line is removed and reloaded, the regular mapping still works; _PAGE_ROW=1
		// cuts the answer to r01.
		assertEquals(Arrays.asList("r01"), column(get("/common.do?_SERVICE_ID=JC_ROWS&_PAGE_ROW=1"), "code"));
	}

	@Test
	public void reloadConfigReadsTheEditedSettings() throws Exception {
		File ini = new File("target/classes/jaf.ini");
		// Keeps the raw bytes so the finally block can write the file back exactly as it was.
		byte[] original = Files.readAllBytes(ini.toPath());
		String text = new String(original, StandardCharsets.UTF_8);
		// The default page size gives 10 of the 11 jc_rows codes.
		assertEquals(10, column(get("/common.do?_SERVICE_ID=JC_ROWS"), "code").size());
		try {
			// (?m) lets ^ and $ match at each line, so only the DEFAULT_PAGE_ROW line is replaced.
			Files.write(ini.toPath(), text.replaceAll("(?m)^DEFAULT_PAGE_ROW=.*$", "DEFAULT_PAGE_ROW=3").getBytes(StandardCharsets.UTF_8));
			get("/reloadconfig.do");
			assertEquals(Arrays.asList("r01", "r02", "r03"), column(get("/common.do?_SERVICE_ID=JC_ROWS"), "code"));
		} finally {
			Files.write(ini.toPath(), original);
			get("/reloadconfig.do");
		}
		// Ten rows again shows that the restored file was read back by the second reload.
		assertEquals(10, column(get("/common.do?_SERVICE_ID=JC_ROWS"), "code").size());
	}

	@Test
	public void readDirRefusesDirectoryOutsideWorkingDirectory() throws Exception {
		// A temporary directory lies outside the working directory, which is the case readdir.do
		// has to refuse.
		File outside = Files.createTempDirectory("jc_view").toFile();
		Files.write(new File(outside, "a.txt").toPath(), new byte[1]);
		String xml = get("/readdir.do?_SERVICE_ID=JC_DIR&curdir=" + enc(outside.getPath() + "/") + "&pardir=" + enc(outside.getParent() + "/"));
		assertTrue(xml, xml.contains("<error>true</error>") && !column(xml, "FILE_NAME").contains("a.txt"));
	}

	/** A first group with no codes, and names with ' & ]]> , still give a well-formed codebook. */
	@Test
	public void codebookKeepsEmptyGroupsAndMarkupInNames() throws Exception {
		File xmlFile = new File("target/codebook.xml");
		try {
			// AJCQ has only its '##' header, which makes it a group with no codes; the doubled
			// quote is SQL escaping for one apostrophe.
			sql("INSERT INTO tb_code (uppercd, code, codenm, etc_1) VALUES ('AJCQ', '##', 'Tom''s & Jerry', NULL),"
					+ " ('JCGRR', '##', 'R group', NULL), ('JCGRR', 'R1', 'R & D', 'a]]>b')");
			assertTrue(get("/codecache.do?flag=codebook").contains("<error>false</error>"));
			Document doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(xmlFile);
			XPath xp = XPathFactory.newInstance().newXPath();
			assertEquals("Tom's & Jerry", xp.evaluate("/codebook/LCD[@uppercd='AJCQ']/@codenm", doc));
			assertEquals("0", xp.evaluate("count(/codebook/LCD[@uppercd='AJCQ']/*)", doc));
			assertEquals("R & D", xp.evaluate("normalize-space(/codebook/LCD[@uppercd='JCGRR']/SCD/codenm)", doc));
			// ']]>' inside etc_1 comes back intact, so it did not end a CDATA section early.
			assertEquals("a]]>b", xp.evaluate("normalize-space(/codebook/LCD[@uppercd='JCGRR']/SCD/etc_1)", doc));
		} finally {
			// Removes the rows and rebuilds the codebook so later tests do not see these groups in
			// the file or the cache.
			sql("DELETE FROM tb_code WHERE uppercd IN ('AJCQ', 'JCGRR')");
			get("/codecache.do?flag=codebook");
		}
	}

	/** With two MEMORYCACHEID services each keeps its own groups. */
	@Test
	public void codeCacheKeepsEachServiceGroupsApart() throws Exception {
		// JC_DEMO_CODES selects DEMO's codes without the header row and serves as a second memory
		// cache service.
		queryFile("CACHE16", query("JC_DEMO_CODES", "SELECT", "SELECT uppercd, code, codenm FROM tb_code WHERE uppercd = 'DEMO' AND code <> '##'", null, null));
		File ini = new File("target/classes/jaf.ini");
		byte[] original = Files.readAllBytes(ini.toPath());
		String text = new String(original, StandardCharsets.UTF_8);
		try {
			// Settings are reloaded before the cache is rebuilt, so the rebuild already sees both
			// comma-separated ids.
			Files.write(ini.toPath(), text.replaceAll("(?m)^MEMORYCACHEID=.*$", "MEMORYCACHEID=codebookcache,JC_DEMO_CODES").getBytes(StandardCharsets.UTF_8));
			get("/reloadconfig.do");
			get("/codecache.do?flag=codebook");
			assertEquals(java.util.Collections.singleton("DEMO"), CodeCache.getMap("JC_DEMO_CODES").keySet());
			// DEMO's three codes flattened at one column set per row.
			assertEquals(3 * CodeCache.getColumn("JC_DEMO_CODES").length, CodeCache.getCodeMap("JC_DEMO_CODES", "DEMO").size());
			assertTrue(CodeCache.getMap("codebookcache").containsKey("SYSEXT"));
		} finally {
			// Restores the file, then reloads and rebuilds in the same order so the cache again
			// holds only the original service.
			Files.write(ini.toPath(), original);
			get("/reloadconfig.do");
			get("/codecache.do?flag=codebook");
		}
	}
}
