/*
 * A mutable holder filled through its setters; a new response has status 0, a null body and null
 * result header, and service header 0.
 */
package dvms.easygo.model;

/**
 * Result of an HTTP request: status code, body and the "result"/"service" headers.
 */
public class ServerResponse {

	private int statusCode;
	private String body;
	private String resultHeader;
	/**
	 * The "service" header is stored as an int, while "result" stays a string.
	 */
	private int serviceHeader;

	public ServerResponse() {
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public void setResultHeader(String resultHeader) {
		this.resultHeader = resultHeader;
	}

	public void setServiceHeader(int serviceHeader) {
		this.serviceHeader = serviceHeader;
	}
}
