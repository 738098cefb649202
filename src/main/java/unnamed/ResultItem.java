package unnamed;

/**
 * A user of the community list. avatarId starts at -1. toString gives id:name totalFiles, e.g.
 * "3:hello 10".
 */
public final class ResultItem
  {
    public int id;
    public java.lang.String name;
    public java.lang.String countryCode;
    public int totalFiles;
    public int totalApps;
    public long timestamp;
    public int avatarId = -1;
    public boolean tagged;

    public final java.lang.String toString()
      {
        return new StringBuffer().append(this.id).append(":").append(this.name).append(" ").append(this.totalFiles).toString();
      }
  }
