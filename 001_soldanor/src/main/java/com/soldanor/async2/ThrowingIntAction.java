package com.soldanor.async2;

/**
 * A callback function that accepts a parameter returning no result, but
 * throwing an exception when the execution fails.
 */
public interface ThrowingIntAction<E extends Exception> {

    /**
     * Invokes the callback function.
     * 
     * @param param
     *          the input value
     * @exception E
     *              if the computation fails
     */
    void accept(int param) throws E;

}
