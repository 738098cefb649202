package unnamed;

/**
 * Callbacks for parsed XML elements
 */
public interface XmlHandler 
{
    void onStartTag(String localName);

    void onEndTag(String localName);

    /**
     * Receives an element's text; the handlers here trim it before use.
     */
    void onValue(String localName, String value);
}
