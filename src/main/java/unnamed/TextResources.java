/*
 * Holds one text table for the user interface and resolves keys to strings; an unknown key is
 * returned unchanged as its own text.
 */
package unnamed;

public final class TextResources {
  public final static TextResources instance = new TextResources();

  private TextStore textStore;

  private TextResources() {
  }

  public void loadTexts(final String localeName) {
    if (localeName == null) {
      textStore = new TextStore("text");
    } else {
      TextStore base = new TextStore("text");
      base.load();
      // The locale store is built on top of the already loaded base store, then loaded itself on
      // the line below.
      textStore = new TextStore(base, "text_" + localeName);
    }
    textStore.load();
  }

  public String getText(final String key) {
    final String text = textStore.lookup(key);
    if (text == null) {
      return key;
    } else {
      // Converts each backslash-n pair into a real newline; getRawText returns the stored text as
      // is.
      return TextUtil.replace(text, "\\n", "\n");
    }
  }

  public String getRawText(final String key) {
    final String text = textStore.lookup(key);
    if (text == null) {
      return key;
    } else {
      return text;
    }
  }
}
