/*
 * Failure categories for SmartLinc operations; None marks success and Unknown is the fallback.
 */
package com.smarthome.smartlinc;

public enum ErrorCode {
  None,
  NoAccountFound,
  AccountTaken,
  InvalidLogin,
  LoginRequired,
  NoConnectivity,
  NoResponse,
  NoSmartLinc,
  Timeout,
  UnknownHost,
  InvalidRequest,
  TaskCanceled,
  Unauthorized,
  Unknown
}
