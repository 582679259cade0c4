/*
 * Checks that StatisticsUtil.reversePersianTextIfRequired turns visual-order Persian lines back
 * into reading order and leaves text already in reading order unchanged.
 */
package ir.galnemex.data_analysis.text_extraction.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class StatisticsUtilTest {

    @Test
    public void linesAreReversedOnlyWhenTheDictionaryReadsThemBetterReversed() {
        String readingOrder = "این یک متن فارسی است\nسلام دنیا";
        // Each line is reversed on its own and then rejoined with a newline, so the method must
        // restore every line separately.
        String visualOrder = new StringBuilder("این یک متن فارسی است").reverse() + "\n" + new StringBuilder("سلام دنیا").reverse();
        assertEquals(readingOrder, StatisticsUtil.reversePersianTextIfRequired(visualOrder));
        // Passing text that is already right shows the method does not simply reverse every input.
        assertEquals(readingOrder, StatisticsUtil.reversePersianTextIfRequired(readingOrder));
        // Presentation forms, as many PDFs store them (visual order of "سلام"), match the
        // dictionary's plain letters.
        assertEquals("\ufeb3\ufee0\ufe8e\ufee1", StatisticsUtil.reversePersianTextIfRequired("\ufee1\ufe8e\ufee0\ufeb3"));
    }
}
