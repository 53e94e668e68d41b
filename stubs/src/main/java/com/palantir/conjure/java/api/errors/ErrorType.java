// Stand-in for an outside library: a named error kind whose code fixes the HTTP status of the error response.
package com.palantir.conjure.java.api.errors;

import com.palantir.logsafe.Preconditions;
import com.palantir.logsafe.SafeArg;
import java.util.Objects;
import java.util.regex.Pattern;

public final class ErrorType {
    private static final Pattern NAME = Pattern.compile("[A-Z][A-Za-z0-9]*:[A-Z][A-Za-z0-9]*");

    public static final ErrorType UNAUTHORIZED = create(Code.UNAUTHORIZED, "Default:Unauthorized");
    public static final ErrorType PERMISSION_DENIED = create(Code.PERMISSION_DENIED, "Default:PermissionDenied");
    public static final ErrorType INVALID_ARGUMENT = create(Code.INVALID_ARGUMENT, "Default:InvalidArgument");
    public static final ErrorType NOT_FOUND = create(Code.NOT_FOUND, "Default:NotFound");
    public static final ErrorType REQUEST_ENTITY_TOO_LARGE =
            create(Code.REQUEST_ENTITY_TOO_LARGE, "Default:RequestEntityTooLarge");
    public static final ErrorType INTERNAL = create(Code.INTERNAL, "Default:Internal");

    public enum Code {
        INVALID_ARGUMENT(400),
        UNAUTHORIZED(401),
        PERMISSION_DENIED(403),
        NOT_FOUND(404),
        CONFLICT(409),
        REQUEST_ENTITY_TOO_LARGE(413),
        FAILED_PRECONDITION(500),
        INTERNAL(500),
        TIMEOUT(500),
        CUSTOM_CLIENT(400),
        CUSTOM_SERVER(500);

        private final int httpErrorCode;

        Code(int httpErrorCode) {
            this.httpErrorCode = httpErrorCode;
        }
    }

    private final Code code;
    private final String name;

    private ErrorType(Code code, String name) {
        this.code = code;
        this.name = name;
    }

    /** The name reads "Namespace:Name", for example "Jaxrs:BadRequest". */
    public static ErrorType create(Code code, String name) {
        Preconditions.checkNotNull(code, "code");
        Preconditions.checkArgument(
                name != null && NAME.matcher(name).matches(),
                "Error name must look like 'Namespace:Name'",
                SafeArg.of("name", name));
        return new ErrorType(code, name);
    }

    public Code code() {
        return code;
    }

    public String name() {
        return name;
    }

    public int httpErrorCode() {
        return code.httpErrorCode;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof ErrorType that && code == that.code && name.equals(that.name);
    }

    @Override
    public int hashCode() {
        return Objects.hash(code, name);
    }

    @Override
    public String toString() {
        return code + " (" + name + ")";
    }
}
