// Stand-in for an outside library: a failed response from another service that is not a conjure error.
package com.palantir.conjure.java.api.errors;

public class UnknownRemoteException extends RuntimeException {}
