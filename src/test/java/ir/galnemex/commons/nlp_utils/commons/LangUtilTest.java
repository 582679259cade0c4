/*
 * Checks that LangUtil counts letters by script in mixed text, in presentation forms and in text
 * with no letters. Also checks its English-token rule on a version token, a digits-only token and
 * a Latin token joined to Persian letters.
 */
package ir.galnemex.commons.nlp_utils.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class LangUtilTest {

    @Test
    public void languageIsTheScriptOfMostLetters() {
        // The Persian side has 14 letters against 11 Latin ones, so it wins. The third case turns
        // on 13 Latin letters against 8 Persian ones.
        assertEquals(Language.Persian, LangUtil.detectLanguage("این متن فارسی است with English"));
        assertEquals(Language.Persian, LangUtil.detectLanguage("\ufeb3\ufee0\ufe8e\ufee1"));
        assertEquals(Language.English, LangUtil.detectLanguage("An English text با دو کلمه"));
        assertEquals(Language.Unknown, LangUtil.detectLanguage("12 34 !"));
    }

    @Test
    public void englishTokensHoldALatinLetterAndNoOtherScript() {
        assertTrue(LangUtil.isEnglishToken("v1.2"));
        assertFalse(LangUtil.isEnglishToken("2020"));
        assertFalse(LangUtil.isEnglishToken("PDFها"));
    }
}
