// Stand-in for an outside library: writes a QosReason onto a response as headers.
package com.palantir.conjure.java.api.errors;

public final class QosReasons {
    private static final String REASON_HEADER = "Qos-Reason";
    private static final String DUE_TO_HEADER = "Qos-Due-To";
    private static final String RETRY_HINT_HEADER = "Qos-Retry-Hint";

    private QosReasons() {}

    /** The reason is always written; the due-to and retry hint only when present. */
    public static <T> void encodeToResponse(
            QosReason reason, T response, QosResponseEncodingAdapter<? super T> adapter) {
        adapter.setHeader(response, REASON_HEADER, reason.reason());
        reason.dueTo().ifPresent(dueTo -> adapter.setHeader(response, DUE_TO_HEADER, dueTo.toString()));
        reason.retryHint().ifPresent(hint -> adapter.setHeader(response, RETRY_HINT_HEADER, hint.toString()));
    }

    public interface QosResponseEncodingAdapter<T> {
        void setHeader(T response, String headerName, String headerValue);
    }
}
