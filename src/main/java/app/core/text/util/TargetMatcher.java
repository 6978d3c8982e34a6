package app.core.text.util;

public class TargetMatcher {
    public static StringBuilder builder(String start) {
        return new StringBuilder(start);
    }

    public static String concat(String a, String b) {
        return a + b;
    }
}
