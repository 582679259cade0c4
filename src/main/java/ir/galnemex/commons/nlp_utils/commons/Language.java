package ir.galnemex.commons.nlp_utils.commons;

/**
 * The languages that LangUtil tells apart by their script.
 */
public enum Language {
	Persian, English, Unknown
}
