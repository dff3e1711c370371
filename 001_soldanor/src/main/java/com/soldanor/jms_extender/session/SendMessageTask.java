/*
 * Builds a JMS message of the descriptor's kind through the handler and fills in its body,
 * properties and correlation id. It sets the delivery mode and default priority, then publishes
 * the message with the descriptor's destination, reply-to, time to live and delivery delay. The id
 * of the sent message then goes to the clients as the outcome; JMS and extender failures go to
 * TaskErrors.
 */
package com.soldanor.jms_extender.session;

import com.soldanor.jms_extender.JmsExtenderException;
import com.soldanor.jms_extender.connection.ExtenderException;
import com.soldanor.jms_extender.descriptors.MessageDescriptor;

import java.io.Serializable;
import java.util.Map;

import javax.jms.BytesMessage;
import javax.jms.DeliveryMode;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;
import javax.jms.ObjectMessage;
import javax.jms.TextMessage;

/**
 * Sends a client's message to its destination; the client gets the id of the message sent as
 * the outcome, or the error.
 */
class SendMessageTask implements Runnable {
  private final JmsSessionHandler handler;
  private final MessageDescriptor msgDescr;

  SendMessageTask(JmsSessionHandler handler, MessageDescriptor msgDescr) {
    this.handler = handler;
    this.msgDescr = msgDescr;
  }

  @Override
  public void run() {
    MessageDescriptor d = this.msgDescr;
    try {
      Message msg = handler.createMessage(d.kind);
      // The body's class must match the kind, e.g. a String for text or a byte array for bytes. A
      // mismatch throws ClassCastException, which the catches below do not handle.
      if (msg instanceof TextMessage) {
        ((TextMessage) msg).setText((String) d.body);
      } else if (msg instanceof ObjectMessage) {
        ((ObjectMessage) msg).setObject((Serializable) d.body);
      } else if (msg instanceof MapMessage) {
        // Map keys become strings through String.valueOf, so a key 7 becomes "7".
        for (Map.Entry<?, ?> e : ((Map<?, ?>) d.body).entrySet()) {
          ((MapMessage) msg).setObject(String.valueOf(e.getKey()), e.getValue());
        }
      } else if (msg instanceof BytesMessage) {
        ((BytesMessage) msg).writeBytes((byte[]) d.body);
      }
      if (d.properties != null) {
        for (Map.Entry<String, Object> e : d.properties.entrySet()) {
          msg.setObjectProperty(e.getKey(), e.getValue());
        }
      }
      if (d.correlationId != null) {
        msg.setJMSCorrelationID(d.correlationId);
      }
      msg.setJMSDeliveryMode(handler.isPersistent() ? DeliveryMode.PERSISTENT : DeliveryMode.NON_PERSISTENT);
      msg.setJMSPriority(Message.DEFAULT_PRIORITY);
      handler.publish(msg, d.destinationType, d.destinationName, d.replyToType, d.replyTo, d.timeToLive, d.deliveryDelay);
      OutcomeDispatcher disp = handler.getOutcomeDispatcher();
      if (disp != null) {
        // Read after publish returns, since a JMS provider assigns the message id on send.
        disp.dispatchOutcome(d.destinationName, msg.getJMSMessageID());
      }
    } catch (JMSException | JmsExtenderException e) {
      TaskErrors.report(handler, d.destinationName, e);
    } catch (ExtenderException e) {
      // not raised by the connector
    }
  }
}
