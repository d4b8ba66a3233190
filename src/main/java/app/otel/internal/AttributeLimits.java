/*
 * Caps OpenTelemetry attribute sets: keeps at most a count limit of entries and cuts string
 * values, including strings inside list values, to a length limit, where Integer.MAX_VALUE means
 * no length limit. Limits are checked first, so input that already fits is returned as the same
 * object.
 */
package app.otel.internal;

import io.opentelemetry.api.common.AttributeKey;
import io.opentelemetry.api.common.Attributes;
import io.opentelemetry.api.common.AttributesBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public abstract class AttributeLimits {
    /**
     * Lists are rebuilt element by element and non-string scalars pass through; with limit 3,
     * "abcd" becomes "abc" while "ab" is returned as is.
     */
    public static Object applyAttributeLengthLimit(Object value, final int attributeValueLengthLimit) {
        if (attributeValueLengthLimit == Integer.MAX_VALUE) {
            return value;
        }
        if (value instanceof List) {
            List list = (List) value;
            final ArrayList arrayList = new ArrayList(list.size());
            for (Object obj : list) {
                arrayList.add(applyAttributeLengthLimit(obj, attributeValueLengthLimit));
            }
            return arrayList;
        }
        if (!(value instanceof String)) {
            return value;
        }
        String str = (String) value;
        if (str.length() < attributeValueLengthLimit) {
            return value;
        }
        return str.substring(0, attributeValueLengthLimit);
    }

    public static Attributes applyAttributesLimit(final Attributes attributes, final int attributeCountLimit, final int attributeValueLengthLimit) {
        if ((attributes.isEmpty() || attributes.size() <= attributeCountLimit) && attributeValueLengthLimit == Integer.MAX_VALUE) {
            return attributes;
        }
        // Both fast paths return the input unchanged; this second one scans every value against
        // the length rule before deciding.
        if ((attributes.isEmpty() || attributes.size() <= attributeCountLimit) && allMatch(attributes.asMap().values(), new Predicate() {
            @Override
            public final boolean test(Object value) {
                return isWithinLengthLimitReversed(attributeValueLengthLimit, value);
            }
        })) {
            return attributes;
        }
        // Entries are copied in the map's iteration order and copying stops after
        // attributeCountLimit of them, so a limit of 0 yields empty attributes.
        AttributesBuilder attributesBuilder = Attributes.builder();
        int i = 0;
        for (Map.Entry<AttributeKey<?>, Object> entry : attributes.asMap().entrySet()) {
            if (i >= attributeCountLimit) {
                break;
            }
            attributesBuilder.put((AttributeKey) entry.getKey(), applyAttributeLengthLimit(entry.getValue(), attributeValueLengthLimit));
            i++;
        }
        return attributesBuilder.build();
    }

    public static boolean allMatch(Iterable iterable, final Predicate predicate) {
        for (Object obj : iterable) {
            if (!predicate.test(obj)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Values that are neither strings nor lists always pass; strings must be strictly shorter than
     * the limit, so with limit 3 the string "abc" fails and makes applyAttributesLimit rebuild
     * even though truncation leaves it unchanged.
     */
    public static boolean isWithinLengthLimit(Object value, final int i) {
        if (value instanceof List) {
            return allMatch((List) value, new Predicate() {
                @Override
                public final boolean test(Object element) {
                    return isElementWithinLengthLimit(i, element);
                }
            });
        }
        return !(value instanceof String) || ((String) value).length() < i;
    }

    /**
     * Argument-order adapter so the length check fits the predicate used in applyAttributesLimit.
     */
    public static boolean isWithinLengthLimitReversed(int i, Object value) {
        return isWithinLengthLimit(value, i);
    }

    /**
     * Same adapter, used for each element when a list value is checked.
     */
    public static boolean isElementWithinLengthLimit(int i, Object value) {
        return isWithinLengthLimit(value, i);
    }
}
