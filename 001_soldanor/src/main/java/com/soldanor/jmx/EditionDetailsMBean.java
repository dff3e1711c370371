/*
 * A read-only view of edition details for JMX. It covers the highest client versions allowed per
 * platform, the platforms and features turned off by configuration, the limits on users and
 * message rate, the expiry date and the license validation type.
 */
package com.soldanor.jmx;

import java.util.Date;
import java.util.List;
import java.util.Map;

/** Details of the edition the server runs under: features, limits and client libraries allowed. */
public interface EditionDetailsMBean {
    /**
     * As a standard MBean interface, each getX or isX method becomes an attribute named after the
     * method, so renaming a method renames the attribute JMX clients see.
     */
    String getAndroidMaxVersionAllowed();

    String getBlackBerryMaxVersionAllowed();

    List<String> getClientLibs();

    String getDotNetStandardMaxVersionAllowed();

    Date getExpiryDate();

    Map<String, String> getExtendedNames();

    List<String> getFeaturesDisablebByConf();

    String getFlashMaxVersionAllowed();

    String getFlexMaxVersionAllowed();

    String getGenericMaxVersionAllowed();

    String getJavaMEMaxVersionAllowed();

    String getJavaSEMaxVersionAllowed();

    String getLicenseValidationType();

    /**
     * Boxed Double and Integer types, unlike the primitive booleans, let these attributes be null.
     */
    Double getMaxMsgRate();

    Integer getMaxUsersAllowed();

    /**
     * Version limits as one map, alongside the separate per-platform getters.
     */
    Map<String, String> getMaxVersionsAllowed();

    String getNodeJSMaxVersionAllowed();

    String getOSXMaxVersionAllowed();

    String getPCLMaxVersionAllowed();

    String getPythonMaxVersionAllowed();

    String getSilverLightMaxVersionAllowed();

    String getUnityMaxVersionAllowed();

    String getiOSMaxVersionAllowed();

    String gettvOSMaxVersionAllowed();

    String getvisionOSMaxVersionAllowed();

    String getwatchOSMaxVersionAllowed();

    /**
     * The is-prefixed boolean getters become boolean attributes under the same naming rule.
     */
    boolean isAndroidDisabledByConf();

    boolean isBBDisabledByConf();

    boolean isBandwidthControlAllowed();

    boolean isBandwidthControlDisabledByConf();

    boolean isDotNetStandardDisabledByConf();

    boolean isFlashDisabledByConf();

    boolean isFlexDisabledByConf();

    boolean isGenericDisabledByConf();

    boolean isJMXAllowed();

    boolean isJMXDisabledByConf();

    boolean isJavaMEDisabledByConf();

    boolean isJavaSEDisabledByConf();

    boolean isMPNAllowed();

    boolean isMPNDisabledByConf();

    boolean isMaxMsgRateReducedByConf();

    boolean isOSXDisabledByConf();

    boolean isPCLDisabledByConf();

    boolean isPythonDisabledByConf();

    boolean isSilverLightDisabledByConf();

    boolean isTLSAllowed();

    boolean isTLSDisabledByConf();

    boolean isUnityDisabledByConf();

    boolean isiOSDisabledByConf();

    boolean istvOSDisabledByConf();

    boolean isvisionOSDisabledByConf();

    boolean iswatchOSDisabledByConf();
}
