/*
 * Turns a raw battery-voltage reply into display text. It strips the echoed ATRV command, the
 * prompt and the line breaks, then takes the first number of one or two digits with an optional
 * decimal part and appends " Volt". With no number found it returns a fixed fallback text.
 */
package com.dradavia.coodiag.core.obd;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.text.MatchResult;
import unnamed.RegexMatchUtils;
import unnamed.StringContainsUtils;
import unnamed.StringReplaceUtils;

public final class BatteryVoltageParser {
    public static final int $stable = 0;
    public static final BatteryVoltageParser INSTANCE = new BatteryVoltageParser();

    private BatteryVoltageParser() {
    }

    public final String parse(String response) {
        String str;
        // Each replace works on the result of the previous one, so the echo, the prompt and CR/LF
        // are all gone before trimming.
        String clean = StringContainsUtils.trim(StringReplaceUtils.replace(StringReplaceUtils.replace(StringReplaceUtils.replace(StringReplaceUtils.replace(response, "ATRV", "", true), ">", "", false), "\r", "", false), "\n", "", false)).toString();
        String strValue = clean.toUpperCase(Locale.US);
        if (!StringContainsUtils.isBlank(strValue)) {
            Pattern pattern = Pattern.compile("\\d{1,2}([.,]\\d+)?");
            Matcher matcher = pattern.matcher(strValue);
            // first number in the response, e.g. "12.4" or "12,4"
            MatchResult match = RegexMatchUtils.find(matcher, 0, strValue);
            // A decimal comma is normalised: ATRV, CR, "12,6V", CR, ">" becomes "12,6V", matches
            // "12,6", and ends as "12.6 Volt".
            str = match != null ? StringReplaceUtils.replace(match.getValue(), ",", ".", false) : null;
        } else {
            str = null;
        }
        String voltage = str;
        if (voltage == null || StringContainsUtils.isBlank(voltage)) {
            return "Nicht verf\u00fcgbar";
        }
        return voltage + " Volt";
    }
}
