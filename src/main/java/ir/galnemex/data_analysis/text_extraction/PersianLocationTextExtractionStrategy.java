/*
 * Collects positioned text chunks as iText renders a page, then orders them into lines and splits
 * the lines into paragraphs. renderText stores each chunk with the geometry of its baseline.
 * getResultantText measures the average gap between neighboring chunks on a line and tallies the
 * distances between consecutive lines, which StatisticsUtil reduces to one line spacing. A line
 * break whose distance differs from that spacing by more than lineSpacingThreshold closes a
 * paragraph. While isPersian returns true, runs of English tokens are re-reversed and, when
 * StatisticsUtil asks for it, every line is reversed.
 */
package ir.galnemex.data_analysis.text_extraction;

import com.itextpdf.text.pdf.parser.ImageRenderInfo;
import com.itextpdf.text.pdf.parser.LineSegment;
import com.itextpdf.text.pdf.parser.TextRenderInfo;
import com.itextpdf.text.pdf.parser.Vector;

import ir.galnemex.commons.nlp_utils.commons.LangUtil;
import ir.galnemex.data_analysis.text_extraction.entity.Paragraph;
import ir.galnemex.data_analysis.text_extraction.util.StatisticsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PersianLocationTextExtractionStrategy implements ParagraphExtractionStrategy {
    /**
     * When true, getResultantText first prints each chunk's diagnostics to standard output.
     */
    static boolean DUMP_STATE = false;

    private boolean startsWithSpace(String str) {
        if (str.length() == 0) return false;
        return str.charAt(0) == ' ';
    }

    private boolean endsWithSpace(String str) {
        if (str.length() == 0) return false;
        return str.charAt(str.length() - 1) == ' ';
    }

    public void beginTextBlock() {
    }

    public void endTextBlock() {
    }

    public String getResultantText() {
        if (DUMP_STATE) dumpState();

        // Sorting by orientation, then perpendicular distance, then position along the line puts
        // the chunks of each line next to each other and in order.
        Collections.sort(filteredTextChunks);
        double avg_dist = 0;
        int avg_num = 0;

        TextChunk lastChunk = null;
        Map<Integer, Integer> numOfLinesWithDistance = new HashMap<Integer, Integer>();
        for (TextChunk chunk : filteredTextChunks) {
            if (lastChunk != null) {
                if (chunk.sameLine(lastChunk)) {
                    float dist = Math.abs(chunk.distanceFromEndOf(lastChunk));
                    // Running mean: avg = (avg * n + sample) / (n + 1), where the sample is the
                    // mean of the gap and the space width; avg 4 over 2 samples, a gap of 6 and a
                    // width of 4 give (8 + 5) / 3 ≈ 4.33.
                    avg_dist *= avg_num++;
                    avg_dist += (dist + chunk.charSpaceWidth) / 2;
                    avg_dist /= avg_num;
                } else {
                    // Tallies how often each line-to-line distance occurs; within one orientation
                    // the sort makes it positive.
                    int currentSpacing = chunk.getDistPerpendicular() - lastChunk.getDistPerpendicular();
                    numOfLinesWithDistance.put(currentSpacing,
                            numOfLinesWithDistance.containsKey(currentSpacing) ?
                                    numOfLinesWithDistance.get(currentSpacing) + 1 : 1);
                }
            }
            lastChunk = chunk;
        }
        // The tally is reduced to the single line spacing against which each line break is
        // compared below.
        int lineSpacing = StatisticsUtil.getLineSpacing(numOfLinesWithDistance);
        StringBuffer line = new StringBuffer();
        StringBuffer sb = new StringBuffer();
        StringBuffer sb_paragraph = new StringBuffer();
        // Cleared, and the chunk texts restored, so that repeated calls do not accumulate
        // paragraphs or reverse the English words again.
        paragraphs.clear();
        for (TextChunk chunk : filteredTextChunks)
            chunk.text = chunk.renderedText;
        lastChunk = null;
        for (int i = 0; i < filteredTextChunks.size(); i++) {
            TextChunk chunk = filteredTextChunks.get(i);
            // undo the reversal of English words
            if (isPersian() && LangUtil.isEnglishToken(chunk.text)) {
                chunk.text = new StringBuffer(chunk.text).reverse().toString();
                // Each further English chunk gets its reversed text followed by the run so far, so
                // "cba" and "fed" become "abc" and then "defabc". Only the last chunk of the run
                // reaches the line building below, carrying the whole run, because i has moved
                // past the earlier ones.
                TextChunk runChunk = chunk;
                // The ++i in the condition advances i even when the test fails, which is why the
                // step back below is needed.
                while (i + 1 < filteredTextChunks.size() && LangUtil.isEnglishToken(filteredTextChunks.get(++i).text)) {
                    chunk = filteredTextChunks.get(i);
                    chunk.text = new StringBuffer(chunk.text).reverse().toString() + runChunk.text;
                    runChunk = chunk;
                }
                // If the loop stopped on the chunk after the run, steps back onto the last English
                // chunk so that the outer i++ lands on the chunk after the run.
                if (filteredTextChunks.get(i) != chunk)
                    i--;// we are at invalid token
            }

            if (lastChunk == null) {
                line.append(chunk.text);
            } else {
                if (chunk.sameLine(lastChunk)) {
                    // we only insert a blank space if the trailing character of the previous string wasn't a space, and the leading character of the current string isn't a space
                    float dist = Math.abs(chunk.distanceFromEndOf(lastChunk));
                    // A space is added only for a gap larger than a quarter of the average; with
                    // avg 4, a gap of 1.5 adds one and a gap of 0.8 does not.
                    if (dist > avg_dist / 4.0f && !startsWithSpace(chunk.text) && !endsWithSpace(lastChunk.text))
                        line.append(' ');

                    line.append(chunk.text);
                } else {
                    // The finished line goes into both the full text and the open paragraph before
                    // the gap is judged, so a closed paragraph ends with the line above the gap.
                    line.append('\n');
                    sb.append(line.toString());
                    sb_paragraph.append(line.toString());
                    int currentDist = chunk.getDistPerpendicular() - lastChunk.getDistPerpendicular();
                    // With spacing 14 and threshold 2, a distance of 20 deviates by 6 and closes
                    // the paragraph. With the default threshold of 0, any deviation closes it.
                    if (Math.abs(currentDist - lineSpacing) > lineSpacingThreshold) {
                        paragraphs.add(new Paragraph().setBody(sb_paragraph.toString().replaceAll("[ ]+", " ").trim()));
                        sb_paragraph = new StringBuffer();
                    }
                    line = new StringBuffer();
                    line.append(chunk.text);
                }
            }
            lastChunk = chunk;
        }
        // Flushes the last line. The last paragraph is always added, so a page with no chunks
        // still yields one paragraph with an empty body.
        sb.append(line.toString().replaceAll("[ ]+", " ").trim());
        sb_paragraph.append(line.toString());
        paragraphs.add(new Paragraph().setBody(sb_paragraph.toString().replaceAll("[ ]+", " ").trim()));

        String finalText = sb.toString();
        // Paragraph bodies and the returned text are reversed line by line together, so the two
        // stay consistent.
        if (isPersian() && StatisticsUtil.isReversingRequired(finalText)) {
            for (Paragraph paragraph : paragraphs)
                paragraph.setBody(StatisticsUtil.reverseEachLine(paragraph.getBody()));
            return StatisticsUtil.reverseEachLine(finalText);
        }
        return finalText;
    }

    private void dumpState() {
        for (Iterator<TextChunk> iterator = filteredTextChunks.iterator(); iterator.hasNext(); ) {
            TextChunk location = iterator.next();

            location.printDiagnostics();


            System.out.println();
        }
    }

    /**
     * Filled by renderText and never cleared, so one instance holds the chunks of a single
     * processed page.
     */
    private final List<TextChunk> filteredTextChunks = new ArrayList<PersianLocationTextExtractionStrategy.TextChunk>();

    public void renderText(TextRenderInfo renderInfo) {

        LineSegment segment = renderInfo.getBaseline();

        // Each chunk keeps its baseline endpoints and the width of a single space, which sets the
        // gap measure above.
        TextChunk location = new TextChunk(renderInfo.getText(), segment.getStartPoint(), segment.getEndPoint(), renderInfo.getSingleSpaceWidth());
        filteredTextChunks.add(location);

    }

    /**
     * text is the working copy changed by the English-run handling, and renderedText keeps the
     * original for restoring it.
     */
    private static class TextChunk implements Comparable<TextChunk> {
        String text;
        final String renderedText;
        final Vector startLocation;
        final Vector endLocation;
        final Vector orientationVector;
        final int orientationMagnitude;
        final int distPerpendicular;
        final float distParallelStart;
        final float distParallelEnd;
        final float charSpaceWidth;

        public TextChunk(String string, Vector startLocation, Vector endLocation, float charSpaceWidth) {
            this.text = string;
            this.renderedText = string;
            this.startLocation = startLocation;
            this.endLocation = endLocation;
            this.charSpaceWidth = charSpaceWidth;

            orientationVector = endLocation.subtract(startLocation).normalize();
            // Baseline angle in milliradians, truncated to int; a left-to-right horizontal
            // baseline gives atan2(0, 1) = 0.
            orientationMagnitude = (int) (Math.atan2(orientationVector.get(Vector.I2), orientationVector.get(Vector.I1)) * 1000);

            // perpendicular distance of the baseline from the origin
            Vector origin = new Vector(0, 0, 1);
            // The z part of the cross product is the signed distance of the baseline from the
            // origin line. Truncating it to int makes baselines at 700.4 and 700.9 count as the
            // same line, 700.
            distPerpendicular = (int) (startLocation.subtract(origin)).cross(orientationVector).get(Vector.I3);

            // Projections onto the baseline direction give the chunk's start and end positions
            // along its line.
            distParallelStart = orientationVector.dot(startLocation);
            distParallelEnd = orientationVector.dot(endLocation);
        }

        private void printDiagnostics() {
            System.out.println("Text (@" + startLocation + " -> " + endLocation + "): " + text);
            System.out.println("orientationMagnitude: " + orientationMagnitude);
            System.out.println("distPerpendicular: " + distPerpendicular);
            System.out.println("distParallel: " + distParallelStart);
        }

        /**
         * Lines match only on exact equality of the truncated angle and the truncated
         * perpendicular distance.
         */
        public boolean sameLine(TextChunk as) {
            if (orientationMagnitude != as.orientationMagnitude) return false;
            if (distPerpendicular != as.distPerpendicular) return false;
            return true;
        }

        /**
         * @param other the location to compare to
         * @return the distance from the end of 'other' to the beginning of this location
         */
        public float distanceFromEndOf(TextChunk other) {
            return distParallelStart - other.distParallelEnd;
        }

        public int compareTo(TextChunk rhs) {
            if (this == rhs) return 0; // not really needed, but just in case

            int rslt;
            rslt = compareInts(orientationMagnitude, rhs.orientationMagnitude);
            if (rslt != 0) return rslt;

            rslt = compareInts(distPerpendicular, rhs.distPerpendicular);
            if (rslt != 0) return rslt;

            // same line: order by position along the line
            rslt = Double.compare(distParallelStart, rhs.distParallelStart);

            return rslt;
        }


        private static int compareInts(int int1, int int2) {
            return int1 == int2 ? 0 : int1 < int2 ? -1 : 1;
        }

        private int getDistPerpendicular() {
            return distPerpendicular;
        }

    }

    @Override
    public void renderImage(ImageRenderInfo renderInfo) {
    }

    /**
     * Cleared and refilled by each getResultantText call, and returned as the live list, which is
     * empty until that call.
     */
    private final List<Paragraph> paragraphs = new ArrayList<Paragraph>();

    @Override
    public List<Paragraph> getParagraphs() {
        return paragraphs;
    }

    /**
     * 0 unless set, which makes any deviation from the line spacing start a new paragraph.
     */
    private int lineSpacingThreshold = 0;

    @Override
    public int getLineSpacingThreshold() {
        return lineSpacingThreshold;
    }

    @Override
    public void setLineSpacingThreshold(int threshold) {
        this.lineSpacingThreshold = threshold;
    }

    public PersianLocationTextExtractionStrategy(int lineSpacingThreshold) {
        setLineSpacingThreshold(lineSpacingThreshold);
    }

    /**
     * Leaves lineSpacingThreshold at 0.
     */
    public PersianLocationTextExtractionStrategy() {
    }

    /**
     * Whether the Persian-only steps run: undoing the reversal of English words, and reversing
     * the lines when the dictionary reads them better reversed.
     */
    protected boolean isPersian() {
        // Always true in this class, so both Persian-only steps run; a subclass returning false
        // skips them.
        return true;
    }
}
