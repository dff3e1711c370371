package com.soldanor.dataprovider;

import com.soldanor.init.Logger2;
import com.soldanor.metrics.ItemStatistics;
import com.soldanor.metrics.StatsReporter;

/**
 * Writes each sample of the server's statistics to the monitor log as one row of separated values:
 * the time of the sample, then figures 1 to 53; with the header on, the column names come first.
 */
public class TabCollector implements StatsReporter {
    private static final Logger2 log = Logger2.getLogger(TabCollector.class.getName());

    private final boolean headerOn;
    private boolean headerDone;
    private volatile boolean closed;

    public TabCollector(boolean headerOn) {
        this.headerOn = headerOn;
    }

    public String getSep() {
        return "\t";
    }

    public void fillHeader(StringBuilder builder) {
        builder.append("date");
        for (int i = 1; i <= 53; i++) {
            builder.append(getSep()).append(i < 10 ? "stat0" : "stat").append(i);
        }
    }

    protected void fillRow(StringBuilder builder, ItemStatistics stats) {
        builder.append(stats.getStatDate().getTime());
        for (Number value : TextCollector.values(stats)) {
            builder.append(getSep()).append(value);
        }
    }

    @Override
    public String getName() {
        return "tab";
    }

    @Override
    public boolean isClosed() {
        return closed;
    }

    public void close() {
        closed = true;
    }

    @Override
    public synchronized void report(ItemStatistics stats) {
        if (headerOn && !headerDone) {
            StringBuilder header = new StringBuilder();
            fillHeader(header);
            log.info(header.toString());
            headerDone = true;
        }
        StringBuilder row = new StringBuilder();
        fillRow(row, stats);
        log.info(row.toString());
    }
}
