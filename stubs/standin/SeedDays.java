package standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigDecimal;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.function.UnaryOperator;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import static java.time.format.DateTimeFormatter.BASIC_ISO_DATE;

/**
 * The days of the stand-ins' seed data (the hospital server's seed*.json, the ward round's
 * seed.json), which are written as on {@link #SEED_DAY}. The stand-ins move each date of their seed
 * by the days between that day and today when they load it, so that a run and the tests show the
 * same on any day: days in text ("yyyy-MM-dd", with a time or inside a message), the ward's
 * "yyyyMMddHH:mm:ss" and "/Date(millis+0800)/", and times given as milliseconds or seconds.
 * Birthdays ("birth...") stay; a weekday ("week") beside a "workDate" follows its day.
 */
public final class SeedDays {
    /** The day that the seed's dates are written for. */
    public static final LocalDate SEED_DAY = LocalDate.of(2026, 12, 15);

    private static final Pattern DAY = Pattern.compile("(?<!\\d)\\d{4}-\\d{2}-\\d{2}(?!\\d)");
    private static final Pattern COMPACT_DAY = Pattern.compile("(?<!\\d)\\d{8}(?=\\d{2}:\\d{2})");
    private static final Pattern MILLIS = Pattern.compile("(?<=/Date\\()\\d{13}");
    /** Seconds of 2000-01-01 and 2100-01-01: a number between them is a time in seconds, or times 1000 in milliseconds. */
    private static final long FIRST = 946684800L, LAST = 4102444800L;

    private SeedDays() {
    }

    /** Moves the seed's dates to today, in place, and returns the seed. */
    public static <T extends JsonElement> T move(T seed) {
        move(seed, ChronoUnit.DAYS.between(SEED_DAY, LocalDate.now()));
        return seed;
    }

    private static JsonElement move(JsonElement e, long days) {
        if (e.isJsonObject()) {
            JsonObject o = e.getAsJsonObject();
            for (String key : new ArrayList<>(o.keySet())) {
                if (!key.toLowerCase().contains("birth")) {
                    o.add(key, move(o.get(key), days));
                }
            }
            if (o.has("week") && o.has("workDate")) {
                LocalDate day = LocalDate.parse(o.get("workDate").getAsString().substring(0, 10));
                o.addProperty("week", "周" + "一二三四五六日".charAt(day.getDayOfWeek().getValue() - 1));
            }
        } else if (e.isJsonArray()) {
            JsonArray a = e.getAsJsonArray();
            for (int i = 0; i < a.size(); i++) {
                a.set(i, move(a.get(i), days));
            }
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString()) {
            return new JsonPrimitive(moveText(e.getAsString(), days));
        } else if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isNumber()) {
            BigDecimal n = e.getAsBigDecimal();
            if (n.signum() > 0 && n.stripTrailingZeros().scale() <= 0) {
                long v = n.longValue();
                if (v >= FIRST && v < LAST) {
                    return new JsonPrimitive(v + days * 86400L);
                } else if (v >= FIRST * 1000 && v < LAST * 1000) {
                    return new JsonPrimitive(v + days * 86400000L);
                }
            }
        }
        return e;
    }

    private static String moveText(String text, long days) {
        text = replace(DAY, text, day -> LocalDate.parse(day).plusDays(days).toString());
        text = replace(COMPACT_DAY, text, day -> LocalDate.parse(day, BASIC_ISO_DATE).plusDays(days).format(BASIC_ISO_DATE));
        return replace(MILLIS, text, millis -> String.valueOf(Long.parseLong(millis) + days * 86400000L));
    }

    /** The text with each match of the pattern replaced; a match that is no real day stays. */
    private static String replace(Pattern pattern, String text, UnaryOperator<String> moved) {
        StringBuffer out = new StringBuffer();
        Matcher m = pattern.matcher(text);
        while (m.find()) {
            try {
                m.appendReplacement(out, moved.apply(m.group()));
            } catch (DateTimeParseException notADay) {
                m.appendReplacement(out, m.group());
            }
        }
        return m.appendTail(out).toString();
    }
}
