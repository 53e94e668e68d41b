// Stand-in for an outside library: a conjure error received from another service.
package com.palantir.conjure.java.api.errors;

public class RemoteException extends RuntimeException {
    private final int status;

    public RemoteException(String errorName, int status) {
        super("RemoteException: " + errorName + " with status " + status);
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
