package com.renbeto.baseModules.openAPI.exception;

/**
 * Failure of an open API operation, such as writing call records to HBase.
 */
public class MAPIException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so callers of batchInsert need not declare or catch it.
	 */
	public MAPIException(String message, Throwable cause) {
		super(message, cause);
	}

}
