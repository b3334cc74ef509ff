/*
 * Case-insensitive substring test. Each keyword character may also match a precomposed Hangul
 * syllable that begins with that initial consonant.
 */
package unnamed;

/**
 * 列表索引的匹配: value中是否含有keyword(不区分大小写)。
 * keyword中的韩文初声(ㄱ,ㄴ...)可以匹配以该初声开头的韩文音节。
 */
public class KoreanChosungMatcher {

    private static final char HANGUL_BEGIN = '\uAC00';
    private static final char HANGUL_END = '\uD7A3';
    /**
     * The 19 initial consonants in Unicode syllable order, indexed by a syllable's offset divided
     * by 588.
     */
    private static final char[] CHOSUNG = { '\u3131', '\u3132', '\u3134', '\u3137', '\u3138', '\u3139', '\u3141',
            '\u3142', '\u3143', '\u3145', '\u3146', '\u3147', '\u3148', '\u3149', '\u314A', '\u314B', '\u314C',
            '\u314D', '\u314E' };

    public static boolean matchChosung(String value, String keyword) {
        // A null argument, or a keyword longer than the value, gives false; an empty keyword
        // matches at position 0.
        if (value == null || keyword == null || keyword.length() > value.length()) {
            return false;
        }
        for (int i = 0; i + keyword.length() <= value.length(); i++) {
            int j = 0;
            while (j < keyword.length() && matches(value.charAt(i + j), keyword.charAt(j))) {
                j++;
            }
            if (j == keyword.length()) {
                return true;
            }
        }
        return false;
    }

    private static boolean matches(char v, char k) {
        if (Character.toUpperCase(v) == Character.toUpperCase(k)) {
            return true;
        }
        if (v >= HANGUL_BEGIN && v <= HANGUL_END) {
            // Each initial consonant covers 21 vowels times 28 finals, 588 syllables: offset 0
            // gives index 0, and offset 588 gives index 1.
            return CHOSUNG[(v - HANGUL_BEGIN) / (21 * 28)] == k;
        }
        return false;
    }
}
