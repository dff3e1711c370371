/*
 * Full server management interface, extending the reduced one with its attribute and shutdown.
 * Plain get methods are read-only attributes, and the remaining methods are operations.
 */
package com.soldanor.jmx;

import java.util.Date;
import java.util.List;
import java.util.Map;

/** Server state and administrative operations. */
public interface ServerMBean extends MinimalMBean {
    Long getTotalMemory();

    Long getFreeMemory();

    String getJavaVersion();

    Long getUptimeMillis();

    Date getStartupTime();

    String getLSVersion();

    String getLSEdition();

    String getLSLicenseType();

    String getLSClientId();

    String getLocalHostIP();

    String getLocalHostname();

    String getStatus();

    Long getCumulAcceptPauseMillis();

    Long getNewAcceptPauseMillis();

    Boolean stop();

    Boolean block(Boolean enabled);

    Boolean drainSessions(Double speed);

    Boolean healthcheck(Boolean enabled);

    Boolean start();

    Boolean disableIP(String ip);

    Boolean enableIP(String ip);

    List<String> getDisabledIPsList();

    Boolean disableHostname(String hostname);

    Boolean enableHostname(String hostname);

    List<String> getDisabledHostnamesList();

    /**
     * Together with setMaxSessions below, this makes MaxSessions a read-write attribute.
     * MaxMPNDevices is paired the same way.
     */
    Integer getMaxSessions();

    void setMaxSessions(Integer newMaxSessions);

    Integer getMaxMPNDevices();

    void setMaxMPNDevices(Integer newMaxMPNDevices);

    Integer getSamplingPeriodMillis();

    Date getLastRefreshTime();

    /**
     * A get method that takes an argument is not an attribute under the standard MBean rules, so
     * this method and the other get methods with parameters below are exposed as operations.
     */
    String getConfigFile(String suffix);

    @Deprecated
    String getVersionConfigFile(String suffix);

    String getEditionConfigFile(String suffix);

    Map<String, String> getConfigAsProperties(String prefix);

    @Deprecated
    Map<String, String> getVersionConfigAsProperties(String suffix);

    Map<String, String> getEditionConfigAsProperties(String pathTo);
}
