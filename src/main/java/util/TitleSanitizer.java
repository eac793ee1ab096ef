package util;

public abstract class TitleSanitizer {

    /** One line of text for a list label: runs of white space become one space. */
    public static String sanitize(String title) {
        // null gives "". Newlines and tabs count as white space, so "First\n child" becomes "First
        // child".
        return title == null ? "" : title.replaceAll("\\s+", " ").trim();
    }

    /** "creature family" gives "Creature Family". */
    public static String toTitle(String text) {
        StringBuilder title = new StringBuilder();
        // Splits on single spaces and drops empty pieces, so the output has single spaces. Only
        // each word's first letter changes.
        for (String word : text.split(" ")) {
            if (word.isEmpty()) continue;
            if (title.length() > 0) title.append(' ');
            title.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1));
        }
        return title.toString();
    }
}
