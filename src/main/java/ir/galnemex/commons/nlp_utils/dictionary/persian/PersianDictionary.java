package ir.galnemex.commons.nlp_utils.dictionary.persian;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.text.Normalizer;
import java.util.HashSet;
import java.util.Set;

import org.apache.log4j.Logger;

/**
 * A set of common Persian words read from a UTF-8 list, one word a line; the list beside this
 * class is PersianDict.txt.
 */
public class PersianDictionary {
	private static final Logger logger = Logger.getLogger(PersianDictionary.class);

	private final Set<String> words = new HashSet<String>();

	/**
	 * Reads and closes the stream. Blank lines are skipped; a read error leaves the words read
	 * before it.
	 */
	public PersianDictionary(InputStream inputStream) {
		try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
			String line;
			while ((line = reader.readLine()) != null) {
				if (!line.trim().isEmpty()) {
					words.add(normalize(line.trim()));
				}
			}
		} catch (IOException e) {
			logger.error("error reading the dictionary", e);
		}
	}

	public boolean contains(String word) {
		return words.contains(normalize(word));
	}

	/**
	 * Turns presentation forms into plain letters, and the Arabic yeh and kaf into the Persian
	 * ones, so that a word matches however a PDF stored it.
	 */
	private static String normalize(String word) {
		return Normalizer.normalize(word, Normalizer.Form.NFKC).replace('\u064a', '\u06cc').replace('\u0643', '\u06a9');
	}
}
