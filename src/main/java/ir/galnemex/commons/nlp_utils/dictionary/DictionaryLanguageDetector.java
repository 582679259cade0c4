package ir.galnemex.commons.nlp_utils.dictionary;

import ir.galnemex.commons.nlp_utils.dictionary.persian.PersianDictionary;

/**
 * Scores words by a dictionary: the more of a text's words it knows, the more likely the text is
 * in its language.
 */
public class DictionaryLanguageDetector {

	/**
	 * 1 when the dictionary holds the word, else 0.
	 */
	public static double getScore(String word, PersianDictionary dictionary) {
		return dictionary.contains(word) ? 1 : 0;
	}
}
