package com.soldanor.jms_extender.session;

import java.util.List;

import javax.jms.Connection;

/**
 * What the session handlers need from the adapter that contains them.
 */
public interface ContainerProvider {

  String getContainerName();

  /**
   * True when the handlers of the container share their topic sessions.
   */
  boolean getTopicSessionSharing();

  List<Connection> getConnectionPool();

  /**
   * The dispatcher of the outcomes and errors of the adapter's operations; when
   * {@code create} is false, null if there is none yet.
   */
  OutcomeDispatcher getOutcomeDispatcher(String adapterName, boolean create);
}
