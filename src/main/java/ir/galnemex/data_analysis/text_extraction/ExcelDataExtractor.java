/*
 * Turns an XLSX workbook read from a stream into pages of text, in sheet order and row order
 * within each sheet. POI reads the whole workbook before the first sheet is visited. The workbook
 * is closed once every sheet is done, and a read error is passed on as an IOException.
 */
package ir.galnemex.data_analysis.text_extraction;

import ir.galnemex.data_analysis.text_extraction.entity.Page;
import ir.galnemex.data_analysis.text_extraction.entity.Paragraph;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Reads an XLSX workbook: one page per sheet, one paragraph per row, the cells of a row as Excel
 * shows them, separated by tabs.
 */
public class ExcelDataExtractor {

    public List<Page> parse(InputStream inputStream) throws IOException {
        List<Page> pages = new ArrayList<>();
        // One formatter serves every cell, so each value comes out as Excel displays it: a numeric
        // cell holding 1 gives "1", not "1.0".
        DataFormatter formatter = new DataFormatter();
        try (XSSFWorkbook workbook = new XSSFWorkbook(inputStream)) {
            for (Sheet sheet : workbook) {
                Page page = new Page();
                // Only rows that exist in the file are visited. A skipped row number leaves no
                // empty paragraph.
                for (Row row : sheet) {
                    List<String> cells = new ArrayList<>();
                    // Only cells that exist are visited. A row with values in A and C gives
                    // "a\tc", not "a\t\tc".
                    for (Cell cell : row) {
                        cells.add(formatter.formatCellValue(cell));
                    }
                    // A row that exists but has no cells still adds a paragraph, with an empty
                    // body.
                    page.addParagraph(new Paragraph().setBody(String.join("\t", cells)));
                }
                // A sheet with no rows still adds a page with no paragraphs.
                pages.add(page);
            }
        }
        return pages;
    }
}
