// Stand-in for the kotlin.text Regex find helper whose name was hidden: hands on to kotlin-stdlib.
package unnamed;

import java.util.regex.Matcher;

import kotlin.text.MatchResult;
import kotlin.text.Regex;

public final class RegexMatchUtils {
    private RegexMatchUtils() {
    }

    public static MatchResult find(Matcher matcher, int from, CharSequence input) {
        return new Regex(matcher.pattern()).find(input, from);
    }
}
