// Stand-in for an outside library: a failed response from another service that is not a conjure error.
package com.palantir.conjure.java.api.errors;

public class UnknownRemoteException extends RuntimeException {
    private final int status;

    public UnknownRemoteException(int status) {
        super("Remote service answered with status " + status + " and no conjure error");
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
