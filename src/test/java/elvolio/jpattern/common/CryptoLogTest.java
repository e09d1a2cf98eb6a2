/*
 * Checks CCrypto's hashes and ciphers directly, then how the web layer uses them. It covers
 * columns encoded on a grid save and decoded in answers, values written to the tb_tranlog table,
 * and lines sent to the CUSTOMLOG logger. The class setup creates jc_secret and adds the ENCPARM
 * code JCCARD for the jccard parameter. It also registers the queries and rebuilds the code cache,
 * which fills the encoding maps the later requests rely on. Grid text is built with GS after each
 * entry and RS after each part of a cell.
 */
package elvolio.jpattern.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bouncycastle.crypto.engines.SEEDEngine;
import org.bouncycastle.crypto.params.KeyParameter;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import elvolio.jaf.common.CCrypto;
import elvolio.jaf.common.CIni;
import elvolio.jpattern.WebAppTestBase;

/**
 * CCrypto, the grid's _ENCODE_COL, the answers' _DECODE_COL, the transaction log (_TRANLOG) and the
 * custom log (_CUSTOMLOG) with the ENCPARM codes.
 */
public class CryptoLogTest extends WebAppTestBase {

	/**
	 * Group and record separator control characters, which delimit grid entries and the value and
	 * hidden value of a cell.
	 */
	private static final String GS = "\u001d", RS = "\u001e";
	private static final String SSN = "800101-1234567";

	@BeforeClass
	public static void setUp() throws Exception {
		sql("DROP TABLE IF EXISTS jc_secret",
				"CREATE TABLE jc_secret (id INT PRIMARY KEY, pwd VARCHAR(200), card VARCHAR(200), ssn VARCHAR(200), memo VARCHAR(200))",
				"DELETE FROM tb_code WHERE uppercd = 'ENCPARM' AND code = 'JCCARD'",
				// logged encoded by CCustomLog only: no TRANLOG in etc_3
				"INSERT INTO tb_code (uppercd, code, codenm, etc_1, etc_2) VALUES ('ENCPARM', 'JCCARD', 'card', 'jccard', 'AES')");
		String s = "<arg id=\"%s\" type=\"STRING\"/>";
		queryFile("CRYPTO",
				query("JC_GRIDI", "INSERT", "INSERT INTO jc_secret (id, pwd, card, ssn, memo) VALUES (?, ?, ?, ?, ?)",
						"<arg id=\"id\" type=\"INTEGER\"/>" + String.format(s, "pwd") + String.format(s, "card")
								+ String.format(s, "ssn") + String.format(s, "memo"), null)
				+ query("JC_GRIDS", "SELECT", "SELECT id, card, ssn, memo FROM jc_secret ORDER BY id", null, null)
				+ query("JC_LOG", "SELECT", "SELECT 1 AS one", null, null)
				+ query("JC_LOGBAD", "SELECT", "SELECT x FROM jc_missing", null, null));
		// the enc maps are filled by the code cache
		assertTrue(get("/codecache.do?flag=codebook").contains("<error>false</error>"));
	}

	@AfterClass
	public static void tearDown() throws Exception {
		sql("DELETE FROM tb_code WHERE uppercd = 'ENCPARM' AND code = 'JCCARD'");
	}

	/**
	 * Every entry, including the last, is followed by GS.
	 */
	private static String grid(String... entries) {
		StringBuilder sb = new StringBuilder();
		for (String e : entries) {
			sb.append(e).append(GS);
		}
		return sb.toString();
	}

	/** A text column of the grid with one cell (value and hidden value). */
	private static String cell(String id, String value) {
		// For example cell("id", "1") gives "id,T=1", RS, "1", RS.
		return id + ",T=" + value + RS + value + RS;
	}

	@Test
	public void cryptoHashesAndRoundTrips() throws Exception {
		// The expected digests are the published test vectors for "abc".
		assertEquals("900150983cd24fb0d6963f7d28e17f72", CCrypto.getHashCrypto("MD5", "abc"));
		assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", CCrypto.getHashCrypto("SHA-1", "abc"));
		assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", CCrypto.getHashCrypto("SHA-256", "abc"));
		// Hex output is 4 bits per character, so 384 and 512 bits give 96 and 128 characters.
		assertEquals(96, CCrypto.getHashCrypto("SHA-384", "abc").length());
		assertEquals(128, CCrypto.getHashCrypto("SHA-512", "abc").length());
		// Multibyte Hangul and a length over one cipher block test UTF-8 handling and padding
		// across blocks.
		String text = "비밀 text 1234567890 with more than one block";
		for (String type : new String[] { "AES", "DES" }) {
			String cipher = CCrypto.encryptText(type, text);
			// Cipher text is Base64, so only its alphabet may appear.
			assertTrue(type, cipher.matches("[A-Za-z0-9+/=]+"));
			assertEquals(type, text, CCrypto.decryptText(type, cipher));
		}
		assertFalse(CCrypto.encryptText("AES", text).equals(CCrypto.encryptText("DES", text)));
		String seed = CCrypto.encodeSeedText(text);
		assertTrue(seed.matches("[A-Za-z0-9+/=]+"));
		assertEquals(text, CCrypto.decodeSeedText(seed));
		// the cipher text is SEED's with the SEED_KEY of the settings: its first block decrypts to the text's
		SEEDEngine engine = new SEEDEngine();
		engine.init(false, new KeyParameter(CIni.getString("SEED_KEY").getBytes(StandardCharsets.UTF_8)));
		byte[] block = new byte[16];
		// Decrypts only the first 16-byte block. The first six characters take 3 + 3 + 1 + 3 = 10
		// UTF-8 bytes, so they lie wholly inside that block, while the block's end may split a
		// character.
		engine.processBlock(Base64.getDecoder().decode(seed), 0, block, 0);
		assertEquals(text.substring(0, 6), new String(block, StandardCharsets.UTF_8).substring(0, 6));
	}

	@Test
	public void gridEncodesParamsAndCellsAndAnswersDecodeThem() throws Exception {
		// _ENCODE_COL and _ENCODE_TYPE pair by position: pwd SHA-256, card AES, ssn SEED, memo
		// DES. memo comes as a plain parameter and is encoded too.
		String data = grid("_SERVICE_ID,P=JC_GRIDS", "_WISEGRID,P=1", "_MODE,P=save", "_SAVEAUTOSELECT,P=true",
				"_ENCODE_COL,P=pwd,card,ssn,memo", "_ENCODE_TYPE,P=SHA-256,AES,SEED,DES", "memo,P=note",
				"CRUD,T=C" + RS + "C" + RS, cell("id", "1"), cell("pwd", "secret"), cell("card", "1234-5678"), cell("ssn", SSN));
		String saved = post("/wisegrid.do", "WISEGRID_DATA", data);
		assertTrue(saved, saved.contains("WISEGRID_STATUS,U=true"));
		// A hash cannot be reversed, so pwd is compared with a fresh digest of the same text.
		assertEquals(CCrypto.getHashCrypto("SHA-256", "secret"), sqlValue("SELECT pwd FROM jc_secret WHERE id = 1"));
		String card = sqlValue("SELECT card FROM jc_secret WHERE id = 1");
		assertEquals("1234-5678", CCrypto.decryptText("AES", card));
		assertEquals(SSN, CCrypto.decodeSeedText(sqlValue("SELECT ssn FROM jc_secret WHERE id = 1")));
		assertEquals("note", CCrypto.decryptText("DES", sqlValue("SELECT memo FROM jc_secret WHERE id = 1")));

		String xml = get("/common.do?_SERVICE_ID=JC_GRIDS&_DECODE_COL=card,ssn,memo&_DECODE_TYPE=AES,SEED,DES");
		assertEquals(Arrays.asList("1234-5678"), column(xml, "card"));
		assertEquals(Arrays.asList(SSN), column(xml, "ssn"));
		assertEquals(Arrays.asList("note"), column(xml, "memo"));
		// a listed column of another type keeps its stored value
		String memo = sqlValue("SELECT memo FROM jc_secret WHERE id = 1");
		// memo is listed with SHA-256, a hash that cannot be decoded, so the answer keeps the
		// stored cipher text.
		assertEquals(Arrays.asList(memo), column(get("/common.do?_SERVICE_ID=JC_GRIDS&_DECODE_COL=card,memo&_DECODE_TYPE=AES,SHA-256"), "memo"));
		// without _DECODE_COL the answer holds the cipher text
		assertEquals(Arrays.asList(card), column(get("/common.do?_SERVICE_ID=JC_GRIDS"), "card"));

		// memo is listed as aes while it is stored with DES, and the expected answer keeps its
		// stored value.
		String text = post("/wisegrid.do", "WISEGRID_DATA", grid("_SERVICE_ID,P=JC_GRIDS", "_WISEGRID,P=1",
				"_DECODE_COL,P=card,ssn,memo", "_DECODE_TYPE,P=AES,SEED,aes", "card,T=", "ssn,T=", "memo,T="));
		assertTrue(text, text.contains("card,T=1234-5678" + RS));
		assertTrue(text, text.contains("ssn,T=" + SSN + RS));
		assertTrue(text, text.contains("memo,T=" + memo + RS));
	}

	@Test
	public void tranLogWritesOneRowPerRequest() throws Exception {
		// Clears earlier JC_ rows so the count below starts from zero.
		sql("DELETE FROM tb_tranlog WHERE tran_id LIKE 'JC_%'");
		get("/common.do?_SERVICE_ID=JC_LOG&_TRANLOG=Y&ssn=" + SSN + "&passwd=pw&jccard=plain&_USERID=u1");
		String row = "SELECT %s FROM tb_tranlog WHERE tran_id = '%s'";
		assertEquals("1", sqlValue("SELECT count(*) FROM tb_tranlog WHERE tran_id = 'JC_LOG'"));
		// tran_end_dt IS NOT NULL renders as 1, and the address is the loopback of the local test
		// server.
		assertEquals("Y|1|successful|u1|127.0.0.1|1", sqlValue(String.format(row,
				"concat_ws('|', succ_yn, rtn_cd, rtn_msg, user_id, user_ip, tran_end_dt IS NOT NULL)", "JC_LOG")));
		// The stored ssn is SEED-encoded and has lost its hyphen.
		assertEquals("8001011234567", CCrypto.decodeSeedText(sqlValue(String.format(row, "ssn", "JC_LOG"))));
		// in_data is SEED-encoded; decoded, it is name=value pairs separated by spaces.
		List<String> in = new ArrayList<String>(Arrays.asList(
				CCrypto.decodeSeedText(sqlValue(String.format(row, "in_data", "JC_LOG"))).trim().split(" ")));
		// ENCPARM rows with TRANLOG are written encoded; jccard (no TRANLOG) stays as it is
		assertTrue(in.toString(), in.contains("ssn=" + CCrypto.encodeSeedText(SSN)));
		assertTrue(in.toString(), in.contains("passwd=" + CCrypto.getHashCrypto("SHA-256", "pw")));
		assertTrue(in.toString(), in.contains("jccard=plain"));
		// _USERID went into user_id and is not repeated among the logged parameters.
		assertFalse(in.toString(), in.toString().contains("_USERID"));

		get("/common.do?_SERVICE_ID=JC_LOGBAD&_TRANLOG=Y");
		String bad = sqlValue(String.format(row, "concat_ws('|', succ_yn, rtn_cd)", "JC_LOGBAD"));
		// A failed request logs N and a return code other than 1.
		assertTrue(bad, bad.startsWith("N|") && !bad.equals("N|1"));

		// The grid request is logged too, under the service id of its _SERVICE_ID param.
		post("/wisegrid.do", "WISEGRID_DATA", grid("_SERVICE_ID,P=JC_GRIDS", "_WISEGRID,P=1", "_TRANLOG,P=Y", "card,T="));
		assertEquals("Y|1", sqlValue(String.format(row, "concat_ws('|', succ_yn, rtn_cd)", "JC_GRIDS")));
	}

	@Test
	public void customLogWritesTheServiceAndCapsuledParams() throws Exception {
		final List<String> lines = new ArrayList<String>();
		// Collects each message sent to the CUSTOMLOG logger so the test can read the lines
		// written.
		Handler handler = new Handler() {
			public void publish(LogRecord r) {
				lines.add(r.getMessage());
			}
			public void flush() {
			}
			public void close() {
			}
		};
		Logger logger = Logger.getLogger("CUSTOMLOG");
		logger.addHandler(handler);
		// Counts the tb_tranlog rows before the requests, so the final check counts only this
		// test's rows.
		int before = count("JC_LOG");
		try {
			get("/common.do?_SERVICE_ID=JC_LOG&_CUSTOMLOG=Y&passwd=pw&jccard=plain&name=kim");
			get("/common.do?_SERVICE_ID=JC_LOG&_CUSTOMLOG=Y&_TRANLOG=Y");
		} finally {
			// Removing the handler keeps it from collecting messages in later tests.
			logger.removeHandler(handler);
		}
		// One line per _CUSTOMLOG request; the second request has no other parameters, so its line
		// is the service id alone.
		assertEquals(2, lines.size());
		assertEquals("[JC_LOG]", lines.get(1));
		String line = lines.get(0);
		assertTrue(line, line.startsWith("[JC_LOG]"));
		assertTrue(line, line.contains(" name=kim"));
		assertTrue(line, line.contains(" passwd=" + CCrypto.getHashCrypto("SHA-256", "pw")));
		// 8 is the length of " jccard="; the value runs to the next space.
		String card = line.substring(line.indexOf(" jccard=") + 8).split(" ")[0];
		// In the custom log jccard is AES-encrypted as its ENCPARM row says, although the
		// transaction log keeps it plain.
		assertEquals("plain", CCrypto.decryptText("AES", card));
		assertFalse(line, line.contains("_CUSTOMLOG"));
		// the custom log is no transaction log: only the _TRANLOG request wrote one
		assertEquals(before + 1, count("JC_LOG"));
	}

	private static int count(String tranId) throws Exception {
		// The id is put straight into the SQL; callers pass only fixed ids.
		String n = sqlValue("SELECT count(*) FROM tb_tranlog WHERE tran_id = '" + tranId + "'");
		assertNotNull(n);
		return Integer.parseInt(n);
	}
}
