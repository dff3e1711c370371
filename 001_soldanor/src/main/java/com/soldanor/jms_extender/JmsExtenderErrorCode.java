package com.soldanor.jms_extender;

/**
 * The errors the extender reports to its clients, each with its code and its reason (a format
 * for the arguments of the error).
 */
public enum JmsExtenderErrorCode {
  INVALID_DESTINATION_TYPE("JMSE01", "Invalid destination type for destination %s"),
  DESTINATION_NOT_FOUND("JMSE02", "Destination %s not found: %s"),
  JMS_ERROR("JMSE03", "JMS operation on destination %s failed: %s"),
  CONNECTION_NOT_AVAILABLE("JMSE04", "JMS connection not available"),
  TEMP_TOPIC_NOT_AVAILABLE("JMSE05", "Temporary topics are not available on shared sessions of pooled connections"),
  INVALID_ITEM("JMSE06", "Invalid item name %s"),
  CONFIGURATION_ERROR("JMSE07", "Invalid configuration: %s"),
  UNSUPPORTED_REQUEST("JMSE08", "Request %s not supported");

  public final String errorCode;
  public final String reason;

  JmsExtenderErrorCode(String errorCode, String reason) {
    this.errorCode = errorCode;
    this.reason = reason;
  }
}
