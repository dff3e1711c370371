/*
 * Formats each statistics sample as text and writes it to the log at info level: fillText takes
 * the 53 figures from values, in order, and joins them as name=value pairs separated by commas, or
 * in table mode as one "name: value" line each. TabCollector also reads values to fill its rows.
 */
package com.soldanor.dataprovider;

import com.soldanor.init.Logger2;
import com.soldanor.metrics.ItemStatistics;
import com.soldanor.metrics.StatsReporter;

/**
 * Writes each sample of the server's statistics to the monitor log as text: figures 1 to 53 as
 * name=value pairs on one line, or in table mode one figure a line.
 */
public class TextCollector implements StatsReporter {
    private static final Logger2 log = Logger2.getLogger(TextCollector.class.getName());

    private final boolean tableMode;
    /**
     * Volatile, so a close made on another thread is seen by isClosed.
     */
    private volatile boolean closed;

    public TextCollector(boolean tableMode) {
        this.tableMode = tableMode;
    }

    protected void fillText(StringBuilder builder, ItemStatistics stats) {
        Number[] values = values(stats);
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                builder.append(tableMode ? "\n" : ", ");
            }
            // Names pad figures 1 to 9 to two digits: index 8 gives stat09 and index 9 gives
            // stat10, so each name matches its getter's number.
            builder.append(i < 9 ? "stat0" : "stat").append(i + 1).append(tableMode ? ": " : "=").append(values[i]);
        }
    }

    /** Figures 1 to 53 of the sample, in order. */
    static Number[] values(ItemStatistics s) {
        // The order of this array fixes the column order of TabCollector's rows, whose header
        // numbers the columns 1 to 53, so the two must stay in step.
        return new Number[] {s.getStat01(), s.getStat02(), s.getStat03(), s.getStat04(), s.getStat05(),
            s.getStat06(), s.getStat07(), s.getStat08(), s.getStat09(), s.getStat10(), s.getStat11(),
            s.getStat12(), s.getStat13(), s.getStat14(), s.getStat15(), s.getStat16(), s.getStat17(),
            s.getStat18(), s.getStat19(), s.getStat20(), s.getStat21(), s.getStat22(), s.getStat23(),
            s.getStat24(), s.getStat25(), s.getStat26(), s.getStat27(), s.getStat28(), s.getStat29(),
            s.getStat30(), s.getStat31(), s.getStat32(), s.getStat33(), s.getStat34(), s.getStat35(),
            s.getStat36(), s.getStat37(), s.getStat38(), s.getStat39(), s.getStat40(), s.getStat41(),
            s.getStat42(), s.getStat43(), s.getStat44(), s.getStat45(), s.getStat46(), s.getStat47(),
            s.getStat48(), s.getStat49(), s.getStat50(), s.getStat51(), s.getStat52(), s.getStat53()};
    }

    @Override
    public String getName() {
        return "text";
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }

    @Override
    public void report(ItemStatistics stats) {
        StringBuilder text = new StringBuilder();
        fillText(text, stats);
        log.info(text.toString());
    }
}
