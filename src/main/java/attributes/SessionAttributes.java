/*
 * Defines OpenTelemetry string attribute keys for the current session id and for the id of the
 * session before it.
 */
package attributes;

import io.opentelemetry.api.common.AttributeKey;

public abstract class SessionAttributes {
    public static final AttributeKey<String> SESSION_ID_KEY = AttributeKey.stringKey("session.id");
    public static final AttributeKey<String> SESSION_PREVIOUS_ID_KEY = AttributeKey.stringKey("session.previous_id");
}
