/*
 * Wraps a byte array as a read-only activation DataSource: getInputStream opens a new stream over
 * the array on each call, or an empty one when the array is null, getContentType falls back to
 * application/octet-stream, and getOutputStream always throws.
 */
package elvolio.jaf.common;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.activation.DataSource;

/**
 * Read-only DataSource over a byte array, used for uploaded mail attachments.
 */
public class ByteArrayDataSource implements DataSource {

	private byte[] data;
	private String contentType;
	private String name;

	public ByteArrayDataSource(byte[] data, String contentType) {
		this.data = data;
		this.contentType = contentType;
	}

	/** Sets the attachment file name and returns this. */
	public ByteArrayDataSource setName(String name) {
		// Returning this lets the name be set in the same expression that constructs the source.
		this.name = name;
		return this;
	}

	public String getName() {
		return name;
	}

	public String getContentType() {
		return contentType == null || contentType.equals("") ? "application/octet-stream" : contentType;
	}

	public InputStream getInputStream() throws IOException {
		return new ByteArrayInputStream(data == null ? new byte[0] : data);
	}

	public OutputStream getOutputStream() throws IOException {
		throw new IOException("ByteArrayDataSource is read-only");
	}
}
