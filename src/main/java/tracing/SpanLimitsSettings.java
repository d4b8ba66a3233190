/*
 * Exposes a getter and a setter for each of five span limits: attribute count overall, per event
 * and per link, plus event count and link count.
 */
package tracing;

public interface SpanLimitsSettings {
    int getAttributeCountLimit();

    int getAttributeCountPerEventLimit();

    int getAttributeCountPerLinkLimit();

    int getEventCountLimit();

    int getLinkCountLimit();

    void setAttributeCountLimit(int limit);

    void setAttributeCountPerEventLimit(int limit);

    void setAttributeCountPerLinkLimit(int limit);

    void setEventCountLimit(int limit);

    void setLinkCountLimit(int limit);
}
