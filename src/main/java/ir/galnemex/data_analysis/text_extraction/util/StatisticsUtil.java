package ir.galnemex.data_analysis.text_extraction.util;

import ir.galnemex.commons.nlp_utils.dictionary.DictionaryLanguageDetector;
import ir.galnemex.commons.nlp_utils.dictionary.persian.PersianDictionary;

import java.io.InputStream;
import java.util.Map;

public class StatisticsUtil {

	private static String persianPunct = "،؛»«.:!؟?";
	private static String englishPunct = ".,:;'\"&!?";

	/**
	 * One or more whitespace, digit or punctuation characters split words. "ab, cd 12" gives
	 * ["ab", "cd"]. A leading separator yields an empty first word.
	 */
	private static String splitRegex = "[[\\s][\\d][" + englishPunct + "][" + persianPunct + "]]+";

	/**
	 * Ties keep the earlier key in map iteration order, since the test is strict. An empty map
	 * returns 0.
	 */
	public static int getLineSpacing(Map<Integer, Integer> lineSpacingDistribution) {
		// Pick the most frequent line spacing
		int lineSpacing = 0;
		int lineSpacingCount = 0;
		for (int key : lineSpacingDistribution.keySet()) {
			if (lineSpacingDistribution.get(key) > lineSpacingCount) {
				lineSpacingCount = lineSpacingDistribution.get(key);
				lineSpacing = key;
			}
		}

		return lineSpacing;
	}

	/**
	 * If the words of the input match the Persian dictionary better when
	 * reversed, it reverses each line. Otherwise, returns the input as it is.
	 */
	public static String reversePersianTextIfRequired(String input) {
		if (isReversingRequired(input)) {
			return reverseEachLine(input);
		}
		return input;
	}

	/**
	 * Reverses the characters of each line of input.
	 */
	public static String reverseEachLine(String input) {
		StringBuilder output = new StringBuilder();
		// Trailing empty lines are dropped and CRLF becomes LF. Input made only of newlines splits
		// to nothing, so the whole input is reversed instead.
		String[] lines = input.split("\\r?\\n");
		if (lines.length == 0) {
			lines = new String[] { input };
		}
		boolean firstLine = true;
		for (String line : lines) {
			if (firstLine) {
				firstLine = false;
			} else {
				output.append("\n");
			}
			output.append(new StringBuilder(line).reverse().toString());
		}
		return output.toString();
	}

	/**
	 * Checks whether the reversed words of the input score higher against the
	 * Persian dictionary than the words as given.
	 */
	public static boolean isReversingRequired(String input) {
		// Input made only of separators splits to nothing, so the whole input is scored as one
		// word.
		String[] words = input.split(splitRegex);
		if (words.length == 0) {
			words = new String[] { input };
		}
		// The dictionary is reloaded from the classpath on every call.
		InputStream inputStream = PersianDictionary.class.getResourceAsStream("PersianDict.txt");
		PersianDictionary dictionary = new PersianDictionary(inputStream);

		double regularScore = 0;
		double reverseScore = 0;
		for (String word : words) {
			regularScore += DictionaryLanguageDetector.getScore(word, dictionary);
			reverseScore += DictionaryLanguageDetector
					.getScore(new StringBuilder(word).reverse().toString(), dictionary);
		}

		// On a tie the text stays unreversed.
		return regularScore < reverseScore;
	}
}
