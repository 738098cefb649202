package unnamed;

/**
 * index starts at -1. toString gives number:body score, e.g. "3:hello 10".
 */
public final class ResultItem
  {
    public int number;
    public java.lang.String body;
    public java.lang.String author;
    public int score;
    public int flags;
    public long timestamp;
    public int index = -1;
    public boolean selected;

    public final java.lang.String toString()
      {
        return new StringBuffer().append(this.number).append(":").append(this.body).append(" ").append(this.score).toString();
      }
  }
