import ir.galnemex.data_analysis.text_extraction.FileTextDataExtractorService;

import java.io.File;

/**
 * Writes <name>.json beside each file named on the command line.
 */
public class Extract {

    public static void main(String[] args) throws Exception {
        for (String name : args) {
            File file = new File(name);
            FileTextDataExtractorService.getInstance().extractDataToFile(file, file.getName());
            System.out.println("Wrote " + file.getPath() + ".json");
        }
    }
}
