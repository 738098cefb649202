/*
 * Splits text into lines no wider than a pixel limit in a given font, using up its buffer as lines
 * are taken. nextElement asks findLineEnd where the next line ends. It then removes that part plus
 * one following space or newline and returns the line trimmed. hasMoreElements then looks at what
 * is left.
 */
package unnamed;

import java.util.Enumeration;
import java.util.NoSuchElementException;

import javax.microedition.lcdui.Font;

public final class WordWrapEnumeration implements Enumeration
{
    private Font    font;
    
    public StringBuffer text;
    
    private int             maxWidth;
    private int             position;
    private int             lineEnd;
    
    public WordWrapEnumeration(Font font, String text, int width) {
        position = 0;
        this.font = font;
        this.text = new StringBuffer(text);
        maxWidth = width;
    }
    
    /**
     * For a limit of zero or more this is true exactly when text is not empty: a newline, a line
     * that is too wide and a fully scanned non-empty line all return true.
     */
    public boolean hasMoreElements() {
        int     width;
        int     length;
        int     i;
        boolean newlineFound;
        
        width = 0;
        newlineFound = false;
        
        length = text.length();
        for(i = 0; i < length; i++) {
            if(text.charAt(i) == '\n') {
                newlineFound = true;
                break;
            }
            else {
                width += font.charWidth(text.charAt(i));
            }
        }
        
        if(newlineFound || width > maxWidth || (length > 0 && i == length)) {
            return true;
        }
        
        return false;
    }
    
    public Object nextElement() throws NoSuchElementException {
        String  result;
        int     end;
        
        try {
            end = findLineEnd();
            // position and lineEnd are zero here after every earlier call, so each line is cut
            // from the start of the remaining text.
            result = text.toString().substring(position, end);
            text.delete(0, end);
            
            position = 0;
            lineEnd = 0;
            
            // Drops the single space or newline the line broke on, so the next line does not start
            // with it.
            if(text.length() > 0 && (text.charAt(0) == ' ' || text.charAt(0) == '\n')) {
                text.deleteCharAt(0);
            }
            
            return result.trim();
        }
        catch(IndexOutOfBoundsException exception) {
            // Any failure while cutting a line is turned into NoSuchElementException.
            throw new NoSuchElementException(exception.getMessage());
        }
        catch(Exception exception) {
            throw new NoSuchElementException(exception.getMessage());
        }
    }
    
    // Finds where the next line ends: at a newline, the last space that fits, or the width limit.
    private final int findLineEnd() {
        int     width;
        int     end;
        int     length;
        int     lastSpace;
        
        end = lineEnd;
        lastSpace = -1;
        length = text.length();
        width = 0;
        
        // Example with 6-pixel characters, a 60-pixel limit and "hello world foo": ten characters
        // fit and the eleventh would reach 66, so end is 10 and the last space is at 5, giving the
        // line "hello". The rest, "world foo", is 54 pixels and is taken whole.
        while(end < length && (width += font.charWidth(text.charAt(end))) <= maxWidth) {
            if(text.charAt(end) == ' ') {
                lastSpace = end;
            }
            else if(text.charAt(end) == '\n') {
                lastSpace = end;
                break;
            }
            
            end++;
        }
        
        if(end == length) {
            lineEnd = end;
        }
        else if(lastSpace == lineEnd) {
            lineEnd++;
        }
        else if(lastSpace < lineEnd) {
            // At least one character, so a character wider than the line still moves on.
            lineEnd = Math.max(end, lineEnd + 1);
        }
        else {
            lineEnd = lastSpace;
        }
        
        return lineEnd;
    }
    
    /**
     * Clears only the scan offsets; text already removed by nextElement stays removed.
     */
    public void reset() {
        position = 0;
        lineEnd = 0;
    }
}
