package com.soldanor.async2;

import java.lang.reflect.UndeclaredThrowableException;

/**
 * Dispatches the steps of a {@link StepSource}, in order, up to its number of slots or until a
 * step says to stop. A checked error of a step leaves as an {@link UndeclaredThrowableException},
 * which the execution unwraps and reports.
 */
public class TaskGroup {
    private final int slots;
    private final StepSource source;

    public TaskGroup(int slots, StepSource source) {
        this.slots = slots;
        this.source = source;
    }

    public int getSlots() {
        return slots;
    }

    /**
     * @return the number of steps run
     */
    public int dispatchAll(TaskContext ctx) {
        int index = 0;
        try {
            while (index < slots) {
                boolean goOn = source.step(index++, ctx);
                if (!goOn) {
                    break;
                }
            }
        } catch (RuntimeException e) {
            throw e;
        } catch (Exception e) {
            throw new UndeclaredThrowableException(e);
        }
        return index;
    }
}
