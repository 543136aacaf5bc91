/*
 * Wraps android.util.Log so that each method writes only when the shared, publicly settable
 * DEBUG_LEVEL is above that method's level, and otherwise returns 0 instead of Log's result.
 */
package com.lanvivan.base.util;

import android.util.Log;

/**
 * 日志工具
 */
public class Logger{

  //日志级别 默认为无
  public static int DEBUG_LEVEL = 0;
  
  /**
   * Checks are strict, so at the default 0 nothing is logged, e needs DEBUG_LEVEL 2 or more, and v
   * needs 6; a level of 5 still drops verbose output.
   */
  private static final int ERROR = 1;
  
  private static final int WARN = 2;
  
  private static final int INFO = 3;
  
  private static final int DEBUG = 4;
  
  private static final int VERBOSE = 5;
  
  /** Verbose 级别日志 */
  public static int v(String tag, String msg) {
    if (DEBUG_LEVEL > VERBOSE) {
      return Log.v(tag, msg);
    }else {
      return 0;
    }
  }

  /** Debug 级别日志 */
  public static int d(String tag, String msg) {
    if (DEBUG_LEVEL > DEBUG) {
      return Log.d(tag, msg);
    } else {
      return 0;
    }
  }

  /** Info 级别日志 */
  public static int i(String tag, String msg) {
    if (DEBUG_LEVEL > INFO) {
      return Log.i(tag, msg);
    }else {
      return 0;
    }
  }

  public static int w(String tag, String msg) {
    if (DEBUG_LEVEL > WARN) {
      return Log.w(tag, msg);
    }else {
      return 0;
    }
  }

  /**
   * Error 级别日志
   */
  public static int e(String tag, String msg) {
    if (DEBUG_LEVEL > ERROR) {
      return Log.e(tag, msg);
    }else {
      return 0;
    }
  }
}
