/*
 * Holds the outcome of a background task as a result or an exception, and isSuccessful checks only
 * whether an exception was set.
 */
package com.fenvinor.mobile.asynctask;

public class ReturnValue<ResultType> {
    private Exception mException;
    private ResultType mResult;

    public Exception getException() {
        return mException;
    }

    public ResultType getResult() {
        return mResult;
    }

    public boolean isSuccessful() {
        return mException == null;
    }

    public void setException(Exception e) {
        mException = e;
    }

    public void setResult(ResultType result) {
        mResult = result;
    }
}
