package elvolio.jaf.common;

import java.util.ArrayList;
import java.util.Date;
import java.util.Properties;

import javax.activation.DataHandler;
import javax.activation.DataSource;
import javax.mail.Message;
import javax.mail.Session;
import javax.mail.Transport;
import javax.mail.internet.InternetAddress;
import javax.mail.internet.MimeBodyPart;
import javax.mail.internet.MimeMessage;
import javax.mail.internet.MimeMultipart;

/**
 * Sends a mail through SMTP.
 */
public class SendMail implements ILogger {

	/**
	 * Sends body (HTML when contentType is "HTML" or empty, plain text otherwise) to the
	 * addresses in to (separated by "," or ";"), with attachments (DataSource objects, named
	 * by getName()). Logs in with user/pwd when user is not empty, and uses STARTTLS when tls
	 * is "true". Returns "Y" when the server accepted the message, "N" when it could not
	 * be built or sent (the cause is logged); no exception escapes.
	 */
	public static String sendMail(String host, String subject, String body, String from, String to, ArrayList attachments,
			String user, String pwd, String contentType, String port, String tls) {
		try {
			boolean auth = user != null && !user.equals("");
			Properties props = new Properties();
			props.put("mail.smtp.host", host);
			if (port != null && !port.equals("")) {
				props.put("mail.smtp.port", port);
			}
			props.put("mail.smtp.starttls.enable", String.valueOf("true".equalsIgnoreCase(tls)));
			props.put("mail.smtp.auth", String.valueOf(auth));

			MimeMessage msg = new MimeMessage(Session.getInstance(props));
			msg.setFrom(new InternetAddress(from));
			msg.setRecipients(Message.RecipientType.TO, InternetAddress.parse(to.replace(';', ',')));
			msg.setSubject(subject, "UTF-8");
			msg.setSentDate(new Date());

			boolean html = contentType == null || contentType.equals("") || contentType.equalsIgnoreCase("HTML");
			String type = html ? "text/html; charset=UTF-8" : "text/plain; charset=UTF-8";
			if (attachments == null || attachments.isEmpty()) {
				msg.setContent(body, type);
			} else {
				MimeMultipart multipart = new MimeMultipart();
				MimeBodyPart text = new MimeBodyPart();
				text.setContent(body, type);
				multipart.addBodyPart(text);
				for (int i = 0; i < attachments.size(); i++) {
					DataSource ds = (DataSource) attachments.get(i);
					MimeBodyPart part = new MimeBodyPart();
					part.setDataHandler(new DataHandler(ds));
					part.setFileName(ds.getName());
					multipart.addBodyPart(part);
				}
				msg.setContent(multipart);
			}

			if (auth) {
				Transport.send(msg, user, pwd);
			} else {
				Transport.send(msg);
			}
			return "Y";
		} catch (Exception e) {
			log.error("[SendMail] send failed! " + e.getMessage(), e);
			return "N";
		}
	}
}
