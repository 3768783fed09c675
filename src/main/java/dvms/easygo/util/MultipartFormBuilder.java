/*
 * Sends one multipart/form-data POST over HttpURLConnection. The constructor opens the connection
 * and its output stream, each addFormField or addFilePart then writes one part straight to that
 * stream, and finish closes the body and reads the reply. Text goes through the PrintWriter and
 * file bytes go directly to the underlying stream, so each method flushes the writer before
 * switching. Calls must come in that order, and the builder cannot be used after finish.
 */
package dvms.easygo.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * Writes a multipart/form-data POST through HttpURLConnection: form fields, then files, then the
 * closing boundary. finish() returns the server's reply, one line an element.
 */
public class MultipartFormBuilder {
	/**
	 * Multipart bodies separate header lines and parts with CRLF, so this fixed value is used
	 * rather than the platform line separator.
	 */
	private static final String LINE_FEED = "\r\n";
	private final String boundary;
	private final String charset;
	private final HttpURLConnection connection;
	private final OutputStream outputStream;
	private final PrintWriter writer;

	public MultipartFormBuilder(String requestUrl, String charset) throws IOException {
		this.charset = charset;
		// The boundary must not occur inside any part. The timestamp makes it differ between
		// requests.
		boundary = "===" + System.currentTimeMillis() + "===";
		connection = (HttpURLConnection) new URL(requestUrl).openConnection();
		connection.setUseCaches(false);
		connection.setDoOutput(true);
		connection.setDoInput(true);
		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		// getOutputStream connects and commits the request headers, so every request property must
		// be set before this line.
		outputStream = connection.getOutputStream();
		// Autoflush only acts on println, printf and format, so the append calls below are flushed
		// explicitly.
		writer = new PrintWriter(new OutputStreamWriter(outputStream, charset), true);
	}

	public void addFormField(String name, String value) {
		writer.append("--" + boundary).append(LINE_FEED);
		writer.append("Content-Disposition: form-data; name=\"" + name + "\"").append(LINE_FEED);
		writer.append("Content-Type: text/plain; charset=" + charset).append(LINE_FEED);
		writer.append(LINE_FEED).append(value).append(LINE_FEED);
		// Flushing here keeps this text ahead of any raw bytes that a later addFilePart writes
		// straight to outputStream.
		writer.flush();
	}

	public void addFilePart(String fieldName, File uploadFile) throws IOException {
		writer.append("--" + boundary).append(LINE_FEED);
		writer.append("Content-Disposition: form-data; name=\"" + fieldName + "\"; filename=\""
				+ uploadFile.getName() + "\"").append(LINE_FEED);
		writer.append("Content-Type: application/octet-stream").append(LINE_FEED);
		writer.append(LINE_FEED);
		// The part headers must reach outputStream before the file bytes, since both writers feed
		// the same stream.
		writer.flush();
		InputStream inputStream = new FileInputStream(uploadFile);
		byte[] buffer = new byte[4096];
		int bytesRead;
		while ((bytesRead = inputStream.read(buffer)) != -1) {
			outputStream.write(buffer, 0, bytesRead);
		}
		outputStream.flush();
		inputStream.close();
		// Ends the file data before the next boundary line.
		writer.append(LINE_FEED);
		writer.flush();
	}

	public List<String> finish() throws IOException {
		List<String> response = new ArrayList<String>();
		// The trailing "--" marks the last boundary, after which the server expects no more parts.
		writer.append("--" + boundary + "--").append(LINE_FEED);
		// Closing the writer also closes outputStream, so no part can be added after this.
		writer.close();
		// Waits for the reply. Any status other than 200, such as 201, throws IOException before
		// the body is read.
		int status = connection.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK) {
			throw new IOException("Server returned status " + status);
		}
		// The reply is decoded with the same charset used for the request. readLine drops the line
		// terminators.
		BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), charset));
		String line;
		while ((line = reader.readLine()) != null) {
			response.add(line);
		}
		reader.close();
		connection.disconnect();
		return response;
	}
}
