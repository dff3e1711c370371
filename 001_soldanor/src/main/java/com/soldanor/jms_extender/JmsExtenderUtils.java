package com.soldanor.jms_extender;

import com.soldanor.jms_extender.descriptors.DestinationType;
import com.soldanor.jms_extender.descriptors.ItemDescriptor;
import com.soldanor.jms_extender.session.ContainerProvider;

import javax.jms.InvalidDestinationException;
import javax.jms.JMSException;
import javax.jms.JMSSecurityException;

public class JmsExtenderUtils {

  private JmsExtenderUtils() {
  }

  /**
   * Key of a destination in the maps of subscriptions and producers.
   */
  public static String buildDestinationKey(DestinationType destType, String destName) {
    return destType + ":" + destName;
  }

  /**
   * Parses an item name, {@code TYPE:DESTINATION[:SUBSCRIPTION]} with TYPE one of topic, queue,
   * outcomes, exceptions; a subscription name on a topic makes the subscription durable.
   */
  public static ItemDescriptor parseItemName(String itemName) throws JmsExtenderException {
    String[] parts = itemName.split(":", 3);
    DestinationType type;
    try {
      type = DestinationType.valueOf(parts[0].toUpperCase());
    } catch (IllegalArgumentException e) {
      throw new JmsExtenderException(JmsExtenderErrorCode.INVALID_ITEM, itemName);
    }
    String destName = parts.length > 1 ? parts[1] : "";
    String subName = parts.length > 2 ? parts[2] : null;
    boolean durable = subName != null && type == DestinationType.TOPIC;
    return new ItemDescriptor(type, destName, subName, null, durable, false, false);
  }

  /**
   * Turns a JMS failure on a destination into the extender's own error.
   */
  public static JmsExtenderException toExtenderException(JMSException e, String destName) {
    JmsExtenderErrorCode code = e instanceof InvalidDestinationException ? JmsExtenderErrorCode.DESTINATION_NOT_FOUND : JmsExtenderErrorCode.JMS_ERROR;
    JmsExtenderException ex = new JmsExtenderException(code, destName, e.getMessage());
    ex.initCause(e);
    return ex;
  }

  /**
   * Tells whether retrying an operation that failed with the given error is pointless: a
   * security failure for the given credentials, or a destination that does not exist.
   */
  public static boolean isRecoveryDisabled(ContainerProvider provider, String adapterName, String password, Exception e) {
    if (e instanceof JMSSecurityException) {
      return true;
    }
    if (e instanceof JmsExtenderException) {
      String code = ((JmsExtenderException) e).getErrorCode();
      return code.equals(JmsExtenderErrorCode.INVALID_DESTINATION_TYPE.errorCode) || code.equals(JmsExtenderErrorCode.DESTINATION_NOT_FOUND.errorCode);
    }
    return e instanceof InvalidDestinationException;
  }
}
