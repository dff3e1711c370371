/*
 * A statistics listener that can also take minimum and maximum rate values.
 */
package com.soldanor.scheduling;

public interface RateListener extends StatisticsListener {

    void setMinimum(double rate);

    void setMaximum(double rate);
}
