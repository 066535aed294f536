package api;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;

/** The ApiException a pending task source is failed with. */
public class StatusException extends ApiException {
    public StatusException(Status status) {
        super(status);
    }
}
