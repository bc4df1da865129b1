package gov.velvetro.controls.db.util;

/**
 * Derives the password of a database account from its name: the name is packed in radix-50
 * (three characters per 16-bit word) and the words are folded into one 32-bit value, written as
 * eight hex digits after "PW".
 */
public class Rad50Hasher {

    private Rad50Hasher() { }

    private static int charToIndex(final char ch) {
        if (ch >= 'A' && ch <= 'Z')
            return ch - 'A' + 1;
        if (ch >= 'a' && ch <= 'z')
            return ch - 'a' + 1;
        if (ch >= '0' && ch <= '9')
            return ch - '0' + 30;
        if (ch == '$')
            return 27;
        if (ch == '.')
            return 28;
        if (ch == '?')
            return 29;
        return 0;
    }

    /**
     * The name in radix-50 words, three characters a word, padded with blanks.
     */
    static int[] encode(final String name) {
        final int[] words = new int[(name.length() + 2) / 3];

        for (int w = 0; w < words.length; w++) {
            int word = 0;
            for (int i = 3 * w; i < 3 * w + 3; i++)
                word = word * 40 + (i < name.length() ? charToIndex(name.charAt(i)) : 0);
            words[w] = word;
        }
        return words;
    }

    public static int hash(final String name) {
        int h = 0;

        for (int word : encode(name))
            h = (h * 31 + word) ^ (h >>> 16);
        return h;
    }

    public static String getPassword(final String user) {
        final String s = Integer.toHexString(hash(user)).toUpperCase();

        return "PW" + "00000000".substring(s.length()) + s;
    }
}
