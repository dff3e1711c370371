/*
 * Holds one sample of 53 numbered figures in an array indexed directly by figure number, plus the
 * time the sample was dated. A producer writes figures with setStat and calls onSample to date the
 * sample; a reporter then reads each figure through its own numbered getter, which reads the array
 * slot of the same number.
 */
package com.soldanor.metrics;

import java.util.Arrays;
import java.util.Date;

/**
 * One sample of the server's statistics, as the statistics reporters get it: figures 1 to 53
 * and the time of the sample. Custom monitoring beans extend it and hook {@link #onSample()}.
 */
public class ItemStatistics {
    /**
     * Slot 0 exists only so that figure numbers index the array directly: setStat(0, …) stores
     * there but no getter reads it, and an index of 54 or more throws
     * ArrayIndexOutOfBoundsException.
     */
    private final Number[] values = new Number[54];
    /**
     * Set at construction, so a sample that onSample never dated still reports when it was built;
     * volatile so a reading thread sees the latest date.
     */
    private volatile Date statDate = new Date();

    public ItemStatistics() {
        // Every figure starts as a Long zero, so the getter of a figure never set returns 0 rather
        // than null.
        Arrays.fill(values, Long.valueOf(0L));
    }

    /** Sets figure number {@code index} (1 to 53). */
    public void setStat(int index, Number value) {
        // The value is stored as given: setStat(7, null) makes getStat07() return null.
        values[index] = value;
    }

    /** Called when the sample is taken: it dates the sample. */
    public void onSample() {
        // A subclass that overrides onSample without calling super keeps the previous date.
        statDate = new Date();
    }

    /**
     * The time of the last onSample, or of construction if onSample was never called.
     */
    public Date getStatDate() {
        return statDate;
    }

    /**
     * Getter n reads slot n: getStat01 reads values[1], so a figure set by setStat(n, …) appears
     * only in the getter with the same two-digit number.
     */
    public Number getStat01() {
        return values[1];
    }

    public Number getStat02() {
        return values[2];
    }

    public Number getStat03() {
        return values[3];
    }

    public Number getStat04() {
        return values[4];
    }

    public Number getStat05() {
        return values[5];
    }

    public Number getStat06() {
        return values[6];
    }

    public Number getStat07() {
        return values[7];
    }

    public Number getStat08() {
        return values[8];
    }

    public Number getStat09() {
        return values[9];
    }

    public Number getStat10() {
        return values[10];
    }

    public Number getStat11() {
        return values[11];
    }

    public Number getStat12() {
        return values[12];
    }

    public Number getStat13() {
        return values[13];
    }

    public Number getStat14() {
        return values[14];
    }

    public Number getStat15() {
        return values[15];
    }

    public Number getStat16() {
        return values[16];
    }

    public Number getStat17() {
        return values[17];
    }

    public Number getStat18() {
        return values[18];
    }

    public Number getStat19() {
        return values[19];
    }

    public Number getStat20() {
        return values[20];
    }

    public Number getStat21() {
        return values[21];
    }

    public Number getStat22() {
        return values[22];
    }

    public Number getStat23() {
        return values[23];
    }

    public Number getStat24() {
        return values[24];
    }

    public Number getStat25() {
        return values[25];
    }

    public Number getStat26() {
        return values[26];
    }

    public Number getStat27() {
        return values[27];
    }

    public Number getStat28() {
        return values[28];
    }

    public Number getStat29() {
        return values[29];
    }

    public Number getStat30() {
        return values[30];
    }

    public Number getStat31() {
        return values[31];
    }

    public Number getStat32() {
        return values[32];
    }

    public Number getStat33() {
        return values[33];
    }

    public Number getStat34() {
        return values[34];
    }

    public Number getStat35() {
        return values[35];
    }

    public Number getStat36() {
        return values[36];
    }

    public Number getStat37() {
        return values[37];
    }

    public Number getStat38() {
        return values[38];
    }

    public Number getStat39() {
        return values[39];
    }

    public Number getStat40() {
        return values[40];
    }

    public Number getStat41() {
        return values[41];
    }

    public Number getStat42() {
        return values[42];
    }

    public Number getStat43() {
        return values[43];
    }

    public Number getStat44() {
        return values[44];
    }

    public Number getStat45() {
        return values[45];
    }

    public Number getStat46() {
        return values[46];
    }

    public Number getStat47() {
        return values[47];
    }

    public Number getStat48() {
        return values[48];
    }

    public Number getStat49() {
        return values[49];
    }

    public Number getStat50() {
        return values[50];
    }

    public Number getStat51() {
        return values[51];
    }

    public Number getStat52() {
        return values[52];
    }

    /**
     * Slot 53 is the highest that setStat can fill and a getter reads.
     */
    public Number getStat53() {
        return values[53];
    }
}
