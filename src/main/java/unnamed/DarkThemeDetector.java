package unnamed;

import android.content.res.Configuration;
import android.content.res.Resources;

import com.dradavia.coodiag.core.obd.UniversalObdDtcParser;

import kotlin.jvm.functions.Function1;
import kotlin.text.MatchResult;

/*
 * Merged one-argument lambda class; the tag selects the body.
 * Tag 11: the system bar style's dark-mode detector (night mode of the given resources).
 * Tag 13: UniversalObdDtcParser's match-to-byte lambda.
 * */
public final class DarkThemeDetector implements Function1<Object, Object> {
    private final int tag;

    public DarkThemeDetector(int tag) {
        this.tag = tag;
    }

    @Override
    public Object invoke(Object arg) {
        switch (this.tag) {
            case 11:
                return (((Resources) arg).getConfiguration().uiMode & Configuration.UI_MODE_NIGHT_MASK)
                        == Configuration.UI_MODE_NIGHT_YES;
            case 13:
                return UniversalObdDtcParser.matchToByte((MatchResult) arg);
            default:
                throw new IllegalStateException("No lambda body for tag " + this.tag);
        }
    }
}
