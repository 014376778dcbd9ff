/*
 * Return codes for file operations: every failure is negative (-1 to -7) and each success positive
 * (1, 2), so callers can test the sign.
 */
package com.s1.camviewer.constant;

public class Const_FileError {
	
	public static final int FILE_CREATE_ERROR = -1;
	public static final int FILE_WRITE_ERROR = -2;
	public static final int FILE_CLOSE_ERROR = -3;
	public static final int FILE_NOT_FOUND_ERROR = -4;
	public static final int FILE_READ_ERROR = -5;
	public static final int FILE_DIFFERENT_PASS = -6;
	public static final int FILE_DELETE_ERROR = -7;
	
	public static final int FILE_CREATE_SUCCESS = 1;
	public static final int FILE_READ_SUCCESS = 2;
}
