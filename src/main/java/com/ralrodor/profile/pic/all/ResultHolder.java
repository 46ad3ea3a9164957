/*
 * Holds a code or a message together with a success flag; each setter also overwrites success.
 */
package com.ralrodor.profile.pic.all;

import java.util.Objects;

public class ResultHolder {

    private int code;
    private String message;
    public boolean success = false;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public boolean isSuccess() {
        return success;
    }

    public void setCode(boolean status, int code) {
        this.success        = status;
        this.code           = code;
    }

    /**
     * success is assigned before the null check, so a null message still changes it before the
     * throw.
     */
    public void setMessage(boolean status, String message) throws NullPointerException {
        this.success        = status;
        this.message        = Objects.requireNonNull(message);
    }

}
