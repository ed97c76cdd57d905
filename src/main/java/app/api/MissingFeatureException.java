/*
 * Unsupported-operation exception that carries a Feature and builds its message on demand as
 * "Missing " plus the feature's string form, so a null feature reads "Missing null".
 */
package app.api;

import common.Feature;

public final class MissingFeatureException extends UnsupportedOperationException {
    private final Feature feature;

    public MissingFeatureException(Feature feature) {
        this.feature = feature;
    }

    @Override
    public String getMessage() {
        return "Missing " + String.valueOf(this.feature);
    }
}
