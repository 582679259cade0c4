/*
 * Declares an empty public class with no fields or methods.
 */
package ir.galnemex.commons.text_extraction.util;

public class SampleUtil {
}
