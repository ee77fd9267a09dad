/*
 * Rewrites C-style format placeholders into Java format conversions. convertFormat collects every
 * placeholder that formatPattern finds. If countMatches finds a character from argumentTypePattern
 * in a placeholder, such as the l in %ld, the whole placeholder becomes %s. Otherwise its final
 * letter is mapped through conversionMap. The patterns and the unmodifiable map are built once per
 * instance and only read afterwards.
 */
package localization.sydalio;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormatStringConverter {
    public final Pattern formatPattern;
    public final Pattern argumentTypePattern;
    public final Pattern conversionPattern;
    public final Map<String, String> conversionMap;

    public FormatStringConverter() {
        super();
        // Matches one placeholder: %, an optional n$ position, a flag, a width or *, a precision,
        // a second position or <, a length modifier, then one conversion character, as in %1$.2f
        // or %ld.
        this.formatPattern = Pattern.compile("\\%(\\d+\\$)?([-+0#])?(\\d+|\\*)?(\\.(\\d+|\\*))?((\\d+\\$)|(<))?(hh?|ll?|L|z|j|t|T)?[DdiuUfFeEgGxXoOscpaA@yjmYHIklMSLNpzZQbBhCtT]");
        this.argumentTypePattern = Pattern.compile("[hh?|ll?|L|z|j|t|T]");
        this.conversionPattern = Pattern.compile("[H|I|k|l|M|S|L|N|p|z|Z|s|Q|B|b|h|A|a|C|Y|y|j|m|d|e]");
        this.conversionMap = createConversionMap();
    }

    public final int countMatches(Matcher matcher) {
        int count = 0;
        while (matcher.find())
            count++;

        return count;
    }

    public String convertFormat(String format) {
        int matchCount;
        String result = null;

        if (format != null && !format.isEmpty()) {
            String current = format;
            Matcher matcher = formatPattern.matcher(current);
            ArrayList<String> formatMatches = new ArrayList<>();
            // All matches are gathered before any rewriting, so later changes to current cannot
            // shift the scan.
            while (matcher.find()) {
                formatMatches.add(matcher.group());
            }

            if (formatMatches.size() > 0) {
                for (String match : formatMatches) {
                    // conversion is the last character and special the one before it; for a bare
                    // %d special is the % itself.
                    String conversion = match.substring(match.length() - 1);
                    char special = match.charAt(match.length() - 2);

                    if (conversionMap.containsKey(conversion) && special != 'T' && special != 't') {
                        // Example: %ld has conversion d and special l, and l counts as a match, so
                        // every %ld becomes %s.
                        matchCount = countMatches(argumentTypePattern.matcher(match));
                        if (matchCount > 0) {
                            current = current.replaceAll(Pattern.quote(match), "%s");
                            continue;
                        }

                        // Only the last character is swapped: %@ becomes %s, %1$u becomes %1$d,
                        // and %d stays %d.
                        String s = conversionMap.get(conversion);
                        current = current.replace(match, match.substring(0, match.length() - 1) + s);
                    } else if ((!conversionPattern.matcher(conversion).matches() || special != 'T' && special != 't') && argumentTypePattern.matcher(match).matches()) {
                        current = current.replace(match, "%s");
                    }
                }

                // When nothing changed the result stays null, so "%d items" yields null rather
                // than itself.
                if (!format.equals(current)) {
                    result = current;
                }
            }
        }

        return result;
    }

    public final Map<String, String> createConversionMap() {
        HashMap<String, String> map = new HashMap<>();
        map.put("@", "s");
        map.put("d", "d");
        map.put("D", "d");
        map.put("x", "x");
        map.put("X", "X");
        map.put("o", "o");
        map.put("O", "o");
        map.put("f", "f");
        map.put("e", "e");
        map.put("g", "g");
        map.put("G", "G");
        map.put("c", "c");
        map.put("C", "C");
        map.put("s", "s");
        map.put("S", "S");
        map.put("a", "a");
        map.put("A", "A");
        map.put("F", "f");
        map.put("i", "d");
        map.put("u", "d");
        map.put("U", "d");
        map.put("p", "d");
        map.put("E", "E");
        map.put("b", "b");
        map.put("B", "B");

        return Collections.unmodifiableMap(map);
    }
}
