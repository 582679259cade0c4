/*
 * Supplies input streams on demand; OcrTextExtractor calls it once per upload and closes the
 * result.
 */
package ir.galnemex.data_analysis.text_extraction;

import java.io.InputStream;

public interface InputStreamFactory {
    InputStream createInputStream();
}
