// Small stand-in for the cloud SDK's exception (no registry serves the SDK): an error code and message, or a cause (code 9015).
package cn.bmob.v3.exception;

public class BmobException extends Exception {
	private final int errorCode;

	public BmobException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public BmobException(Throwable cause) {
		super(cause);
		this.errorCode = 9015;
	}

	public int getErrorCode() { return errorCode; }
}
