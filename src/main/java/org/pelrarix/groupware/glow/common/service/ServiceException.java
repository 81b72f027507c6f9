package org.pelrarix.groupware.glow.common.service;

/**
 * The <code>ServiceException</code> exception is thrown when error is
 * occurred in service implementaion.
 */
public class ServiceException extends Exception {
	
	/**
	 * Operation is finished normally.
	 */
	public static final int OK                              = 0;
	/**
	 * Operation failed because service is unavailable.
	 */
	public static final int SERVICE_UNAVAILABLE             = 1;
    /**
     * Operation failed because permission is denied.
     */
    public static final int PERMISSION_DENIED               = 2;
	/**
	 * Operation failed because of invalid credential.
	 */
	public static final int AUTHENTICATION_FAILED           = 3;
	/**
	 * Operation failed and credential is required.
	 */
	public static final int AUTHENTICATION_REQUIRED         = 4;
	/**
	 * Operation failed because certification verification failed.
	 */
	public static final int CERTIFICATION_FAILED            = 5;
	/**
	 * Operation failed and certification is required.
	 */
	public static final int CERTIFICATION_REQUIRED          = 6;
	
	/**
	 * Operation failed and the reason is not specified.
	 */
	public static final int OPERATION_FAILED                = 7;
	/**
	 * Operation failed because it is not supported.
	 */
	public static final int OPERATION_UNSUPPORTED           = 8;
	/**
	 * Operation failed because the file size is zero.
	 */
	public static final int FILESIZE_ZERO                   = 9;
	/**
	 * Operation failed when load a file which is not in ICS format.
	 */
	public static final int FILE_NOT_IN_ICS_FORMAT          = 10;
	/**
	 * Operation failed when file is corrupted.
	 */
	public static final int FILE_IS_CORRUPTED               = 11;
	
	/**
	 * Operation failed because folder is not opened.
	 */
	public static final int FOLDER_CLOSED                   = 12;
	
	/** Object is not found */
	public static final int OBJECT_NOT_FOUND               = 100;   
	/* Operation is time out */
	public static final int TIME_OUT                       = 101;
	/** Object already exists */
	public static final int OBJECT_ALREADY_EXIST           = 102;
	
	/** Operation failed. */
	public static final int UNKNOWN_ERROR        		   = 110;
	
	private int errCode = 0;
	
	/**
	 * Constructs <code>ServiceException</code> with null message,
	 * and the <code>OK</code> error code.
	 */
	public ServiceException() {
		this(null, 0);
	}
	
	/**
	 * Constructs <code>ServiceException</code> with the specified message,
	 * and the <code>OK</code> error code.
	 * @param msg Exception message
	 */
	public ServiceException(String msg) {
		super(msg);
	}
	
	/**
	 * Constructs <code>ServiceException</code> with null message,
	 * and the specified error code.
	 * @param errCode See default error definition in this class.
	 */
	public ServiceException(int errCode) {
		this(null, errCode);
	}
	
	/**
	 * Constructs <code>ServiceException</code> with specified error detail.
	 * @param msg Error message.
	 * @param errCode See default error definition in this class.
	 */
	public ServiceException(String msg, int errCode) {
		super(msg); 
		this.errCode = errCode; 
	}
	
	/**
	 * Returns error code of this exception.
	 * @return Error code.
	 */
	public int getErrorCode(){
		return errCode;
	}
}
