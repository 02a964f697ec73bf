package ai.tech5.sdk.abis.T5AirSnap;

public final class R {
  private R() {}

  public static final class string {
    private string() {}
    public static int app_name = 0;
  }

  public static final class raw {
    public static int model = 0;
    public static int br2model = 0;
    public static int br2 = 0;
    public static int br3model = 0;
    public static int br3 = 0;
    public static int lastmodel = 0;
    public static int last = 0;
    public static int backboneweights = 0;
    public static int backbone = 0;
    public static int fpqweights = 0;
    public static int fpq = 0;
    public static int thumbweights = 0;
    public static int thumb = 0;
    public static int symbol = 0;

    private raw() {}
  }
}
