package ir.galnemex.data_analysis.text_extraction.config;

/**
 * Defaults for reaching the OCR web service; each setter replaces one value. The three paths are
 * relative, with no leading slash.
 */
public class TextExtractorConfiguration {
    
    private String WebOcr = "http://localhost:8080/WebOcr/api";
    private String uploadPath = "upload";
    private String processPath = "ocr/process";
    private String resultPath = "ocr/result";
    /**
     * Language code used when no other language is chosen.
     */
    private String defaultLanguageOcr = "fa";
    /**
     * Kept as a String, so callers must parse it before using it as a number.
     */
    private String OcrTimeOut = "100000";    
    

    /**
     * @return the webOcr
     */
    public String getWebOcr() {
        return WebOcr;
    }

    /**
     * @param webOcr
     *            the webOcr to set
     */
    public void setWebOcr(String webOcr) {
        this.WebOcr = webOcr;
    }

    /**
     * @return the uploadPath
     */
    public String getUploadPath() {
        return uploadPath;
    }

    /**
     * @param uploadPath
     *            the uploadPath to set
     */
    public void setUploadPath(String uploadPath) {
        this.uploadPath = uploadPath;
    }

    /**
     * @return the processPath
     */
    public String getProcessPath() {
        return processPath;
    }

    /**
     * @param processPath
     *            the processPath to set
     */
    public void setProcessPath(String processPath) {
        this.processPath = processPath;
    }

    /**
     * @return the resultPath
     */
    public String getResultPath() {
        return resultPath;
    }

    /**
     * @param resultPath
     *            the resultPath to set
     */
    public void setResultPath(String resultPath) {
        this.resultPath = resultPath;
    }

    /**
     * @return the defaultLanguageOcr
     */
    public String getDefaultLanguageOcr() {
        return defaultLanguageOcr;
    }

    /**
     * @param defaultLanguageOcr
     *            the defaultLanguageOcr to set
     */
    public void setDefaultLanguageOcr(String defaultLanguageOcr) {
        this.defaultLanguageOcr = defaultLanguageOcr;
    }

    /**
     * @return the ocrTimeOut
     */
    public String getOcrTimeOut() {
        return OcrTimeOut;
    }

    /**
     * @param ocrTimeOut
     *            the ocrTimeOut to set
     */
    public void setOcrTimeOut(String ocrTimeOut) {
        this.OcrTimeOut = ocrTimeOut;
    }
}
