/*
 * Four consecutive int constants, 2131821008 to 2131821011, that is 0x7f1101d0 to 0x7f1101d3.
 */
package resids;

public final class StyleIds {
  public static final int style_7f1101d0 = 2131821008;
  public static final int style_7f1101d1 = 2131821009;
  public static final int style_7f1101d2 = 2131821010;
  public static final int style_7f1101d3 = 2131821011;
}
