package com.obrovio.core.plugins;

/**
 * Error codes shared by every plugin. Each plugin's own codes start at 100.
 */
public enum CommonError {
    GenericError(1),
    InsuficientParams(2);

    public final int value;

    CommonError(int value) {
        this.value = value;
    }
}
