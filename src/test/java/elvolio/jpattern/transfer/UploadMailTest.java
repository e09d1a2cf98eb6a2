/*
 * Checks the upload and mail actions over HTTP against servers run inside the test. Setup starts a
 * GreenMail SMTP server with one login and an Apache FtpServer whose single user writes into
 * target/ftphome. Ports and credentials come from jaf.ini, and setup also registers the JM_LOG
 * insert query. Each test builds a multipart body by hand through multipart(), then checks the
 * parent-page callback script, the result XML, the saved files or the received messages. Mailboxes
 * are emptied before every test, so message counts start at zero; folder() empties each upload
 * folder before the test uses it.
 */
package elvolio.jpattern.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.mail.Multipart;
import javax.mail.Part;
import javax.mail.internet.MimeMessage;

import org.apache.ftpserver.FtpServer;
import org.apache.ftpserver.FtpServerFactory;
import org.apache.ftpserver.ftplet.Authority;
import org.apache.ftpserver.listener.ListenerFactory;
import org.apache.ftpserver.usermanager.PropertiesUserManagerFactory;
import org.apache.ftpserver.usermanager.impl.BaseUser;
import org.apache.ftpserver.usermanager.impl.WritePermission;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.configuration.GreenMailConfiguration;
import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.GreenMailUtil;
import com.icegreen.greenmail.util.ServerSetup;

import elvolio.jaf.common.CIni;
import elvolio.jpattern.WebAppTestBase;

/**
 * upload.do (UploadAction, SaveFileResultServlet, CUtil.ftpTrans) and sendmail.do (SendMailAction,
 * SendMail, SendMailResultServlet) against a local SMTP server (GreenMail) and FTP server (Apache
 * FtpServer) listening on the MAIL_PORT and FTP_PORT of jaf.ini.
 */
public class UploadMailTest extends WebAppTestBase {

	/**
	 * Read from jaf.ini, so the files are checked in the same directory the tests expect upload.do
	 * to write under.
	 */
	private static final File UPLOAD = new File(CIni.getString("UPLOAD_PATH"));
	/**
	 * The FTP user's home, where ftp_send uploads are expected to land.
	 */
	private static final File FTP_HOME = new File("target/ftphome");
	/**
	 * Started once for the class and shared by all tests; clean() empties its mailboxes before
	 * each test.
	 */
	private static GreenMail smtp;
	private static FtpServer ftp;

	/**
	 * The code cache must be loaded before upload.do checks extensions, and both servers must be
	 * listening before any request sends mail or uses FTP.
	 */
	@BeforeClass
	public static void servers() throws Exception {
		get("/codecache.do?flag=codebook"); // loads the SYSEXT and SYSUNTYPE codes that upload.do checks
		// Only mailer/secret may log in, which refusedLoginGivesResultN relies on.
		smtp = new GreenMail(new ServerSetup(Integer.parseInt(CIni.getString("MAIL_PORT")), "127.0.0.1", "smtp"))
				.withConfiguration(GreenMailConfiguration.aConfig().withUser("mailer", "secret"));
		smtp.start();
		FTP_HOME.mkdirs();
		FtpServerFactory factory = new FtpServerFactory();
		ListenerFactory listener = new ListenerFactory();
		listener.setServerAddress("127.0.0.1");
		listener.setPort(Integer.parseInt(CIni.getString("FTP_PORT")));
		factory.addListener("default", listener.createListener());
		BaseUser user = new BaseUser();
		user.setName(CIni.getString("FTP_ID"));
		user.setPassword(CIni.getString("FTP_PWD"));
		user.setHomeDirectory(FTP_HOME.getAbsolutePath());
		// WritePermission lets the FTP user store files, which the ftp_send test needs.
		user.setAuthorities(Collections.<Authority>singletonList(new WritePermission()));
		factory.setUserManager(new PropertiesUserManagerFactory().createUserManager());
		// The user is saved before createServer, so the server already knows it when the login
		// comes.
		factory.getUserManager().save(user);
		ftp = factory.createServer();
		ftp.start();
		// Holds the rows that JM_LOG writes after a send: the subject and the result code.
		sql("DROP TABLE IF EXISTS jm_maillog", "CREATE TABLE jm_maillog (subject VARCHAR(100), resultcd CHAR(1))");
		queryFile("JM", query("JM_LOG", "INSERT", "INSERT INTO jm_maillog VALUES (?, ?)",
				"<arg id=\"mail_subject\" type=\"STRING\"/><arg id=\"resultcd\" type=\"STRING\"/>", null));
	}

	@AfterClass
	public static void stopServers() {
		smtp.stop();
		ftp.stop();
	}

	@Before
	public void clean() throws Exception {
		// Otherwise received messages would pile up across tests and break the counts.
		smtp.purgeEmailFromAllMailboxes();
	}

	/** A fresh, empty folder under the upload directory. */
	private static File folder(String name) {
		File dir = new File(UPLOAD, name);
		dir.mkdirs();
		// Deletes only the files directly inside the folder, so each test starts with an empty
		// listing.
		for (File f : dir.listFiles()) {
			f.delete();
		}
		return dir;
	}

	private static String text(File f) throws Exception {
		// Decodes as UTF-8, the same charset multipart() uses for the body.
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * Four elements mark a file part, and multipart() tells the two kinds of part apart by length
	 * alone.
	 */
	private static String[] file(String field, String name, String type, String content) {
		return new String[] { field, name, type, content };
	}

	/** POSTs a multipart form of parts: {name, value} fields and {name, file name, type, content} files. */
	private static String multipart(String path, boolean ajax, String[]... parts) throws Exception {
		// nanoTime makes the boundary different for each call, so it does not clash with any
		// part's content.
		String b = "----jmtest" + System.nanoTime();
		StringBuilder body = new StringBuilder();
		for (String[] p : parts) {
			// A part of two elements is a plain field. Any other length is read as a file, with
			// the file name, content type and content at indexes 1, 2 and 3.
			body.append("--").append(b).append("\r\nContent-Disposition: form-data; name=\"").append(p[0]).append('"')
					.append(p.length == 2 ? "\r\n\r\n" + p[1] : "; filename=\"" + p[1] + "\"\r\nContent-Type: " + p[2] + "\r\n\r\n" + p[3])
					.append("\r\n");
		}
		// The boundary followed by '--' closes the form.
		body.append("--").append(b).append("--\r\n");
		HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + port + path).openConnection();
		con.setDoOutput(true);
		con.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + b);
		if (ajax) {
			// The Ajax header makes sendmail.do answer with result XML instead of the callback
			// script.
			con.setRequestProperty("Ajax", "true");
		}
		try (OutputStream out = con.getOutputStream()) {
			// The whole body is UTF-8, so Korean field values reach the server intact.
			out.write(body.toString().getBytes(StandardCharsets.UTF_8));
		}
		return read(con);
	}

	/**
	 * Builds a plain {name, value} field part.
	 */
	private static String[] f(String name, String value) {
		return new String[] { name, value };
	}

	private static String callback(String answer) {
		// Pulls the two quoted arguments of parent.callback, the original and the saved file name,
		// and joins them with '|' so the tests can split them.
		Matcher m = Pattern.compile("parent\\.callback\\('([^']*)', '([^']*)'\\)").matcher(answer);
		assertTrue(answer, m.find());
		return m.group(1) + "|" + m.group(2);
	}

	// ---- upload.do ----

	@Test
	public void uploadWritesFileUnderFolderNamedByDateUserIndex() throws Exception {
		File dir = folder("one");
		String[] names = callback(multipart("/upload.do", false, f("folder_name", "one"), f("userid", "kim"),
				file("_UPLOAD_FILE", "memo.txt", "text/plain", "hello"))).split("\\|");
		assertEquals("memo.txt", names[0]);
		// The saved name is a 14-digit timestamp, the userid, index 0 and the original extension.
		assertTrue(names[1], names[1].matches("\\d{14}_kim_0\\.txt"));
		assertEquals("hello", text(new File(dir, names[1])));
	}

	@Test
	public void uploadKeepsOrTakesGivenName() throws Exception {
		File dir = folder("names");
		// file_name_chg=N keeps the uploaded name, while new_file_nm replaces it. The callback
		// reports the original name first in both cases.
		assertEquals("memo.txt|memo.txt", callback(multipart("/upload.do", false, f("folder_name", "names"),
				f("file_name_chg", "N"), file("_UPLOAD_FILE", "memo.txt", "text/plain", "kept"))));
		assertEquals("memo.txt|given.txt", callback(multipart("/upload.do", false, f("folder_name", "names"),
				f("new_file_nm", "given.txt"), file("_UPLOAD_FILE", "memo.txt", "text/plain", "given"))));
		assertEquals("kept", text(new File(dir, "memo.txt")));
		assertEquals("given", text(new File(dir, "given.txt")));
	}

	/** Files come in the order Struts sets them (not by field index); each name pairs with its saved name. */
	@Test
	public void multiUploadWritesEachFileAndJoinsNames() throws Exception {
		File dir = folder("multi");
		String[] names = callback(multipart("/upload.do", false, f("folder_name", "multi"), f("upload_type", "MULTI"),
				f("userid", "lee"), file("_UPLOAD_FILES[0]", "a.txt", "text/plain", "a.txt data"),
				file("_UPLOAD_FILES[1]", "b.csv", "text/csv", "b.csv data"))).split("\\|");
		// Both lists are DEL-joined, and position k in one list matches position k in the other.
		String[] original = names[0].split(DEL), saved = names[1].split(DEL);
		assertEquals(2, saved.length);
		assertEquals(new java.util.HashSet<String>(java.util.Arrays.asList("a.txt", "b.csv")),
				new java.util.HashSet<String>(java.util.Arrays.asList(original)));
		for (int k = 0; k < 2; k++) {
			// substring(2) drops the one-letter stem and its dot, leaving txt or csv. The index in
			// the saved name is the position in the list, not the form field's index.
			assertTrue(saved[k], saved[k].matches("\\d{14}_lee_" + k + "\\." + original[k].substring(2)));
			assertEquals(original[k] + " data", text(new File(dir, saved[k])));
		}
	}

	/** bmp is in the built-in list but not among the SYSEXT codes; x-sh is a SYSUNTYPE code. */
	@Test
	public void refusedExtensionOrTypeIsNotWrittenAndAnswersLocalizedMessage() throws Exception {
		File dir = folder("refused");
		assertTrue(multipart("/upload.do", false, f("folder_name", "refused"), f("_LANGUAGE", "ko"),
				file("_UPLOAD_FILE", "pic.bmp", "image/bmp", "BM")).contains("parent.callbackFail('허용 되지 않는 파일 확장자입니다.')"));
		assertTrue(multipart("/upload.do", false, f("folder_name", "refused"), f("_LANGUAGE", "en"),
				file("_UPLOAD_FILE", "run.txt", "application/x-sh", "rm")).contains("parent.callbackFail('This file type is not allowed.')"));
		// Neither refused file may reach the folder.
		assertEquals(0, dir.list().length);
	}

	@Test
	public void folderOutsideUploadDirectoryIsRefused() throws Exception {
		// A sibling of the upload directory, reached through '../', must not receive the file.
		File outside = new File(UPLOAD.getParentFile(), UPLOAD.getName() + "-esc");
		outside.mkdirs();
		String answer = multipart("/upload.do", false, f("folder_name", "../" + outside.getName()), f("file_name_chg", "N"),
				file("_UPLOAD_FILE", "esc.txt", "text/plain", "x"));
		assertTrue(answer, answer.contains("parent.callbackFail("));
		assertTrue(!new File(outside, "esc.txt").exists());
	}

	@Test
	public void ftpSendPutsSavedFileOnFtpServer() throws Exception {
		folder("ftp");
		// new_file_nm fixes the saved name, so the FTP copy can be found under FTP_HOME.
		String name = callback(multipart("/upload.do", false, f("folder_name", "ftp"), f("ftp_send", "true"),
				f("new_file_nm", "sent.txt"), file("_UPLOAD_FILE", "memo.txt", "text/plain", "over ftp"))).split("\\|")[1];
		assertEquals("sent.txt", name);
		assertEquals("over ftp", text(new File(FTP_HOME, "sent.txt")));
	}

	// ---- sendmail.do ----

	@Test
	public void sendMailDeliversPlainTextToEachRecipient() throws Exception {
		// Recipients in mail_to are separated by ';'. callbackMail reports Y and a count of 1,
		// even for two recipients.
		String answer = multipart("/sendmail.do", false, f("mail_subject", "Hello"), f("mail_content", "plain body"),
				f("mail_from", "app@test.local"), f("mail_to", "kim@test.local;lee@test.local"), f("mail_type", "TEXT"));
		assertTrue(answer, answer.contains("parent.callbackMail('Y','1')"));
		MimeMessage[] got = smtp.getReceivedMessages();
		// GreenMail keeps one copy per recipient, so the two addresses give two messages.
		assertEquals(2, got.length);
		assertEquals("Hello", got[0].getSubject());
		assertEquals("app@test.local", got[0].getFrom()[0].toString());
		assertTrue(got[0].getContentType(), got[0].isMimeType("text/plain"));
		assertEquals("plain body", GreenMailUtil.getBody(got[0]).trim());
		// Each copy carries both addresses, lee being the second.
		assertEquals("lee@test.local", got[1].getAllRecipients()[1].toString());
	}

	@Test
	public void uploadedFileIsAttachedToHtmlMail() throws Exception {
		// Without mail_type the body is expected as HTML, with the uploaded file as a second part.
		multipart("/sendmail.do", false, f("mail_subject", "보고 첨부"), f("mail_content", "<b>본문</b>"),
				f("mail_from", "app@test.local"), f("mail_to", "kim@test.local"),
				file("_UPLOAD_FILE", "report.csv", "text/csv", "a,b"));
		assertEquals("보고 첨부", smtp.getReceivedMessages()[0].getSubject());
		Multipart mp = (Multipart) smtp.getReceivedMessages()[0].getContent();
		// The body part plus one attachment.
		assertEquals(2, mp.getCount());
		assertTrue(mp.getBodyPart(0).isMimeType("text/html"));
		assertEquals("<b>본문</b>", mp.getBodyPart(0).getContent());
		assertEquals("report.csv", mp.getBodyPart(1).getFileName());
		assertEquals("a,b", GreenMailUtil.getBody(mp.getBodyPart(1)).trim());
	}

	@Test
	public void mailFilePathsAreAttached() throws Exception {
		File dir = folder("mailfiles");
		File one = new File(dir, "one.txt"), two = new File(dir, "two.txt");
		Files.write(one.toPath(), "1".getBytes());
		Files.write(two.toPath(), "2".getBytes());
		// mail_file takes DEL-joined paths, here files under the upload directory. Each file
		// follows the body as its own part.
		multipart("/sendmail.do", false, f("mail_subject", "Files"), f("mail_content", "x"), f("mail_from", "app@test.local"),
				f("mail_to", "kim@test.local"), f("mail_file", one.getPath() + DEL + two.getPath()));
		Multipart mp = (Multipart) smtp.getReceivedMessages()[0].getContent();
		assertArrayEquals(new String[] { "one.txt", "two.txt" },
				new String[] { mp.getBodyPart(1).getFileName(), mp.getBodyPart(2).getFileName() });
		assertEquals(Part.ATTACHMENT, mp.getBodyPart(2).getDisposition());
	}

	/** The request's mail_id/mail_pwd log in; a refused login gives result N, not an error page. */
	@Test
	public void refusedLoginGivesResultN() throws Exception {
		// Fields shared by both sends; each send adds its own mail_pwd as the last part.
		String[][] base = { f("mail_subject", "Auth"), f("mail_content", "x"), f("mail_from", "app@test.local"),
				f("mail_to", "kim@test.local"), f("mail_id", "mailer") };
		// GreenMail refuses the wrong password, so no message arrives.
		String refused = multipart("/sendmail.do", false, append(base, f("mail_pwd", "wrong")));
		assertTrue(refused, refused.contains("parent.callbackMail('N','1')"));
		assertEquals(0, smtp.getReceivedMessages().length);
		String sent = multipart("/sendmail.do", false, append(base, f("mail_pwd", "secret")));
		assertTrue(sent, sent.contains("parent.callbackMail('Y','1')"));
		assertEquals(1, smtp.getReceivedMessages().length);
	}

	private static String[][] append(String[][] parts, String[] one) {
		// copyOf leaves one null slot at the end, which is filled with the extra part.
		String[][] all = java.util.Arrays.copyOf(parts, parts.length + 1);
		all[parts.length] = one;
		return all;
	}

	@Test
	public void ajaxRequestGetsResultXml() throws Exception {
		String xml = multipart("/sendmail.do", true, f("mail_subject", "Ajax"), f("mail_content", "x"),
				f("mail_from", "app@test.local"), f("mail_to", "kim@test.local"), f("_SERVICE_ID", "MAIL"));
		// With the Ajax header, the result comes as CDATA elements: resultcd Y and SUCCESS_COUNT
		// 1.
		assertTrue(xml, xml.contains("<resultcd><![CDATA[Y]]></resultcd>") && xml.contains("<SUCCESS_COUNT><![CDATA[1]]></SUCCESS_COUNT>"));
	}

	@Test
	public void serviceRunsAfterMailWithResultCode() throws Exception {
		// Clears earlier rows, so the lookup finds only this send.
		sql("DELETE FROM jm_maillog");
		String answer = multipart("/sendmail.do", false, f("mail_subject", "Logged"), f("mail_content", "x"),
				f("mail_from", "app@test.local"), f("mail_to", "kim@test.local"), f("_SERVICE_TYPE", "SQLSERVICE"),
				f("_SERVICE_ID", "JM_LOG"));
		assertTrue(answer, answer.contains("parent.callbackMail('Y','1')"));
		assertEquals(1, smtp.getReceivedMessages().length);
		// JM_LOG takes mail_subject from the form and resultcd from the send, which is Y here.
		assertEquals("Y", sqlValue("SELECT resultcd FROM jm_maillog WHERE subject = 'Logged'"));
	}

	/** A result that cannot be built still calls the parent page: the upload form is missing, or the mail's service fails. */
	@Test
	public void failedResultsStillCallTheParentPage() throws Exception {
		// A GET with no upload form behind it must still answer with callbackFail.
		String answer = get("/servlet/SaveFileResultServlet");
		assertTrue(answer, answer.contains("parent.callbackFail('"));
		answer = multipart("/sendmail.do", false, f("mail_subject", "Failed"), f("mail_content", "x"),
				f("mail_from", "app@test.local"), f("mail_to", "kim@test.local"), f("_SERVICE_TYPE", "SQLSERVICE"),
				f("_SERVICE_ID", "JM_NO_SUCH"));
		// A service id with no query behind it answers N with a count of 0.
		assertTrue(answer, answer.contains("parent.callbackMail('N','0')"));
	}

	@Test
	public void givenNameWithAnotherExtensionIsRefused() throws Exception {
		File dir = folder("renamed");
		// The given name's extension (jsp) differs from the uploaded txt, so nothing is written.
		String answer = multipart("/upload.do", false, f("folder_name", "renamed"), f("new_file_nm", "given.jsp"),
				file("_UPLOAD_FILE", "memo.txt", "text/plain", "x"));
		assertTrue(answer, answer.contains("parent.callbackFail("));
		assertEquals(0, dir.list().length);
	}

	/** Only files under UPLOAD_PATH are attached; a refused file answers the error, not a success row. */
	@Test
	public void mailFileOutsideUploadPathAnswersErrorAndSendsNothing() throws Exception {
		// Placed next to the upload directory, not inside it.
		File outside = new File(UPLOAD.getParentFile(), "jm_outside.txt");
		Files.write(outside.toPath(), "not for mail".getBytes());
		String xml = multipart("/sendmail.do", true, f("mail_subject", "Outside"), f("mail_content", "x"),
				f("mail_from", "app@test.local"), f("mail_to", "kim@test.local"), f("mail_file", outside.getPath()),
				f("_SERVICE_ID", "MAIL"));
		// The refusal shows as the error flag, with no success row.
		assertTrue(xml, xml.contains("<error>true</error>") && !xml.contains("SUCCESS_COUNT"));
		assertEquals(0, smtp.getReceivedMessages().length);
	}
}
