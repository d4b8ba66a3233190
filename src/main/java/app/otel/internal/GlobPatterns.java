/*
 * Builds string predicates from glob patterns where '*' matches any run of characters and '?'
 * exactly one. Patterns without wildcards compare by case-insensitive equality; patterns with
 * wildcards become a case-sensitive regex that must match the whole string, with literal parts
 * quoted.
 */
package app.otel.internal;

import java.util.function.Predicate;
import java.util.regex.Pattern;

public abstract class GlobPatterns {
    public static Pattern globToPattern(String glob) {
        StringBuilder patternBuilder = new StringBuilder();
        // literalStart holds the start of the pending literal run, or -1 when there is none.
        int literalStart = -1;
        for (int index = 0; index < glob.length(); index++) {
            char c = glob.charAt(index);
            if (c == '*' || c == '?') {
                if (literalStart != -1) {
                    // Quoting keeps regex metacharacters such as '.' literal; "a*b?" becomes
                    // \Qa\E.*\Qb\E followed by a single dot.
                    patternBuilder.append(Pattern.quote(glob.substring(literalStart, index)));
                    literalStart = -1;
                }
                if (c == '*') {
                    patternBuilder.append(".*");
                } else {
                    patternBuilder.append(".");
                }
            } else if (literalStart == -1) {
                literalStart = index;
            }
        }
        // Flushes a literal tail left after the last wildcard.
        if (literalStart != -1) {
            patternBuilder.append(Pattern.quote(glob.substring(literalStart)));
        }
        return Pattern.compile(patternBuilder.toString());
    }

    public static Predicate<String> createGlobPatternPredicate(String globPattern) {
        // A regex is only compiled when the pattern contains a wildcard.
        int i = 0;
        Pattern pattern = null;
        while (i < globPattern.length()) {
            char c = globPattern.charAt(i);
            if (c == '*' || c == '?') {
                pattern = globToPattern(globPattern);
                break;
            }
            i++;
        }
        return new GlobPatternPredicate(globPattern, pattern);
    }

    public static class GlobPatternPredicate implements Predicate<String> {
        public final String globPattern;
        public final Pattern pattern;

        public GlobPatternPredicate(String globPattern, Pattern pattern) {
            this.globPattern = globPattern;
            this.pattern = pattern;
        }

        @Override
        public boolean test(String str) {
            // A lone "*" matches everything without touching the regex.
            if (this.globPattern.equals("*")) {
                return true;
            }
            Pattern pattern = this.pattern;
            if (pattern != null) {
                return pattern.matcher(str).matches();
            }
            // Without wildcards the comparison ignores case, so "Foo" matches "foo", while
            // wildcard patterns match case-sensitively; an empty glob matches only the empty
            // string.
            return this.globPattern.equalsIgnoreCase(str);
        }

        @Override
        public String toString() {
            return "GlobPatternPredicate{globPattern=" + this.globPattern + "}";
        }
    }
}
