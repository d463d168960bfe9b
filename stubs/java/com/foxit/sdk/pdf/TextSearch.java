// Stand-in for the Foxit PDF SDK's com.foxit.sdk.pdf.TextSearch: finds a pattern (ignoring case)
// in the text of a page range, one match per findNext, with the match's page and the sentence
// around it. Page text comes from Apache PDFBox (TextPage).
package com.foxit.sdk.pdf;

import com.foxit.sdk.PDFException;

/**
 * There are no search flags: matching always ignores case and accepts parts of words, where
 * Foxit's flags can ask for matching case or whole words.
 */
public class TextSearch {
    private final PDFDoc doc;
    private int startPage;
    private int endPage = -1;
    private String pattern;

    private int page = -1;
    private String pageText;
    private int from;
    private int matchPageIndex = -1;
    private String matchSentence;

    /**
     * The pause argument is ignored: Foxit takes a pause callback here to interrupt long searches,
     * while this stub always searches in one go.
     */
    public TextSearch(PDFDoc doc, Object pause) {
        this.doc = doc;
    }

    public int getStartPage() {
        return startPage;
    }

    public void setStartPage(int startPage) {
        this.startPage = startPage;
        page = -1;
    }

    public int getEndPage() {
        return endPage;
    }

    public void setEndPage(int endPage) {
        this.endPage = endPage;
        page = -1;
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
        page = -1;
    }

    /** True while there is no pattern to search for. */
    public boolean isEmpty() {
        return pattern == null || pattern.isEmpty();
    }

    /** Moves to the next match; false when there is none left. */
    public boolean findNext() throws PDFException {
        if (isEmpty()) return false;
        if (page < 0) {
            page = startPage;
            pageText = null;
        }
        while (page <= endPage) {
            if (pageText == null) {
                pageText = TextPage.pageText(doc, page);
                from = 0;
            }
            int at = indexOfIgnoreCase(pageText, pattern, from);
            if (at >= 0) {
                from = at + pattern.length();
                matchPageIndex = page;
                matchSentence = sentenceAround(pageText, at, from);
                return true;
            }
            page++;
            pageText = null;
        }
        return false;
    }

    private static int indexOfIgnoreCase(String text, String what, int from) {
        for (int i = from; i + what.length() <= text.length(); i++) {
            if (text.regionMatches(true, i, what, 0, what.length())) return i;
        }
        return -1;
    }

    /** The text from the end of the previous sentence (or line) to the end of the match's one. */
    private static String sentenceAround(String text, int start, int end) {
        int s = start;
        while (s > 0 && ".!?\n".indexOf(text.charAt(s - 1)) < 0) s--;
        int e = end;
        while (e < text.length() && "\n".indexOf(text.charAt(e)) < 0) {
            e++;
            if (".!?".indexOf(text.charAt(e - 1)) >= 0) break;
        }
        return text.substring(s, e).replaceAll("\\s+", " ").trim();
    }

    public int getMatchPageIndex() {
        return matchPageIndex;
    }

    public String getMatchSentence() {
        return matchSentence;
    }

    /** Frees the search; the stand-in holds nothing beyond the page text. */
    public void delete() {
        pageText = null;
    }
}
