package core.schoox.utils;

import java.text.Normalizer;

/**
 * Text clean-up for strings read from the server.
 */
public class StringFormatter {

    private StringFormatter() {
    }

    /**
     * Brings a server string into one form: Unicode NFC (so composed and decomposed accents
     * compare equal), line breaks as "\n" and no surrounding whitespace. Null stays null.
     */
    public static String normalizeText(String text) {
        if (text == null) {
            return null;
        }
        String normalized = Normalizer.normalize(text, Normalizer.Form.NFC);
        normalized = normalized.replace("\r\n", "\n").replace('\r', '\n');
        return normalized.trim();
    }
}
