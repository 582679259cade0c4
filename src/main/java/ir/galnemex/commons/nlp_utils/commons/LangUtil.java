package ir.galnemex.commons.nlp_utils.commons;

/**
 * Tells languages apart by the script of their letters.
 */
public class LangUtil {

	/**
	 * Counts Arabic-script letters, presentation forms included, as Persian and Latin letters as
	 * English. The larger count wins; a tie gives Persian if there is any, and text with neither
	 * gives Unknown. Never returns null.
	 */
	public static Language detectLanguage(String text) {
		int persianLetters = 0;
		int englishLetters = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (isPersianLetter(c)) {
				persianLetters++;
			} else if (isEnglishLetter(c)) {
				englishLetters++;
			}
		}
		if (persianLetters > 0 && persianLetters >= englishLetters) {
			return Language.Persian;
		}
		if (englishLetters > 0) {
			return Language.English;
		}
		return Language.Unknown;
	}

	/**
	 * A token is English when it holds at least one Latin letter and nothing but Latin letters,
	 * digits and ASCII punctuation, e.g. "PDF" or "v1.2", but not "PDF ها" or "2020".
	 */
	public static boolean isEnglishToken(String token) {
		return token.matches("[\\p{Alnum}\\p{Punct}]*[A-Za-z][\\p{Alnum}\\p{Punct}]*");
	}

	private static boolean isEnglishLetter(char c) {
		return (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
	}

	/**
	 * Letters of the Arabic blocks (U+0600-U+06FF, U+0750-U+077F) and the Arabic presentation
	 * forms (U+FB50-U+FDFF, U+FE70-U+FEFF) that many PDFs store.
	 */
	private static boolean isPersianLetter(char c) {
		return Character.isLetter(c) && ((c >= '\u0600' && c <= '\u06ff') || (c >= '\u0750' && c <= '\u077f')
				|| (c >= '\ufb50' && c <= '\ufdff') || (c >= '\ufe70' && c <= '\ufeff'));
	}
}
