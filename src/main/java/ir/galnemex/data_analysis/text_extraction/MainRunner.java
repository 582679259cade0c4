/*
 * Creates the shared extraction service instance and then exits.
 */
package ir.galnemex.data_analysis.text_extraction;

public class MainRunner {

    public static void main(String[] args) {

        FileTextDataExtractorService.getInstance();
    }

}
