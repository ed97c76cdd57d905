package app.api;

import com.google.android.gms.common.api.Status;

public class ApiException extends Exception {
    protected final Status status;

    public ApiException(Status status) {
        // The message joins d() and e() with ": ", using an empty string when e() is null.
        super(status.d() + ": " + (status.e() != null ? status.e() : ""));
        this.status = status;
    }

    public Status getStatus() {
        return this.status;
    }
}
