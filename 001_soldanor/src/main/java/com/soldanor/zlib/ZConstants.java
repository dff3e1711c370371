/*
 * Integer codes shared by the zlib classes: flush modes passed to deflate and inflate, state
 * markers, and the status codes those calls return.
 */
package com.soldanor.zlib;

public class ZConstants {

	/**
	 * Flush and status codes overlap; for example, NO_FLUSH and OK are both 0, so a value's
	 * meaning depends on whether it is passed in or returned.
	 */
	public static final int NO_FLUSH = 0;
	public static final int PARTIAL_FLUSH = 1;
	public static final int MAX_LENGTH_CODE = 9;
	public static final int ERRNO = -1;
	public static final int STREAM_END = 1;
	public static final int NEED_DICT = 2;
	public static final int OK = 0;
	
	public static final int STATE_INIT = 0;
	public static final int STATE_ACTIVE = 1;
	public static final int STATE_DONE = 2;
	
	
	public static final int FLUSH_MODE_FULL = 3;
	public static final int FLUSH_MODE_FINISH = 4;
	// Return codes for the compression/decompression functions. Negative
	// values are errors, positive values are used for special but normal 
	// events.
	public static final int RESULT_OK = 0;
	/**
	 * The unprefixed OK, STREAM_END, NEED_DICT and ERRNO above have the same values as these
	 * RESULT_ codes.
	 */
	public static final int RESULT_STREAM_END = 1;
	public static final int RESULT_NEED_DICT = 2;
	public static final int RESULT_ERRNO = -1;
	public static final int RESULT_STREAM_ERROR = -2;
	public static final int RESULT_DATA_ERROR = -3;
	public static final int RESULT_MEM_ERROR = -4;
	public static final int RESULT_BUF_ERROR = -5;
	public static final int RESULT_VERSION_ERROR = -6;
}
