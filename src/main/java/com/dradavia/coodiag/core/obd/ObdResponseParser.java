package com.dradavia.coodiag.core.obd;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import unnamed.EmptyLists;
import unnamed.IterableSizeUtils;
import unnamed.StringContainsUtils;
import unnamed.StringReplaceUtils;

public final class ObdResponseParser {
    public static final int $stable = 0;
    public static final ObdResponseParser INSTANCE = new ObdResponseParser();

    private ObdResponseParser() {
    }

    public final String normalizeHex(String raw) throws IOException {
        String cleaned = ObdResponseCleaner.INSTANCE.onlyHex(raw);
        if (ObdResponseCleaner.INSTANCE.isNegativeResponse(cleaned)) {
            return "";
        }
        return cleaned;
    }

    public final List<String> parseAsciiFromMode09(String raw) throws IOException {
        String cleaned = ObdResponseCleaner.INSTANCE.onlyHex(raw);
        if (StringContainsUtils.isBlank(cleaned) || ObdResponseCleaner.INSTANCE.isNegativeResponse(cleaned)) {
            return EmptyLists.EMPTY;
        }
        Iterable parts = StringContainsUtils.split(ObdResponseCleaner.INSTANCE.decodeAsciiFromHex(StringReplaceUtils.replace(StringReplaceUtils.replace(cleaned, "4904", "", false), "4906", "", false)), new char[]{'\u0000', ',', ';'});
        ArrayList trimmed = new ArrayList(IterableSizeUtils.collectionSizeOrDefault(parts));
        for (String part : (Iterable<String>) parts) {
            trimmed.add(StringContainsUtils.trim(part).toString());
        }
        ArrayList result = new ArrayList();
        for (Object part : trimmed) {
            if (!StringContainsUtils.isBlank((String) part)) {
                result.add(part);
            }
        }
        return result;
    }

    public final String parseVin(String raw) throws IOException {
        String cleaned = ObdResponseCleaner.INSTANCE.onlyHex(raw);
        if (cleaned.length() < 10 || ObdResponseCleaner.INSTANCE.isNegativeResponse(cleaned)) {
            return "";
        }
        String decoded = StringReplaceUtils.replace(StringReplaceUtils.replace(StringReplaceUtils.replace(StringReplaceUtils.replace(StringReplaceUtils.replace(StringReplaceUtils.replace(cleaned, "490201", "", false), "490202", "", false), "490203", "", false), "490204", "", false), "490205", "", false), "4902", "", false);
        String decoded2 = StringReplaceUtils.replace(ObdResponseCleaner.INSTANCE.decodeAsciiFromHex(decoded), " ", "", false);
        String trim = StringContainsUtils.trim(decoded2).toString();
        Pattern compile = Pattern.compile("^[A-HJ-NPR-Z0-9]{17}$");
        return compile.matcher(trim).matches() ? trim : "";
    }
}
