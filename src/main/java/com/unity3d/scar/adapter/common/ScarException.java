package com.unity3d.scar.adapter.common;

/**
 * An ad error for the error handler: its code, message and the arguments that describe it; the
 * domain tells which ad network it came from.
 */
public abstract class ScarException extends Exception {
    private ScarErrorCode code;
    private Object[] args;

    public ScarException(ScarErrorCode code, String message, Object... args) {
        super(message);
        this.code = code;
        // With no varargs given, args is an empty array, not null.
        this.args = args;
    }

    public ScarErrorCode getCode() {
        return code;
    }

    /**
     * Returns the array itself, so changes by callers are seen here.
     */
    public Object[] getArgs() {
        return args;
    }

    public abstract String getDomain();
}
