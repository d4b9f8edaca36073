/*
 * Four consecutive int constants, 0x7f0b0027 through 0x7f0b002a, written in decimal.
 */
package resids;

public final class ColorIds {
  public static final int color_7f0b0027 = 2131427367;
  public static final int color_7f0b0028 = 2131427368;
  public static final int color_7f0b0029 = 2131427369;
  public static final int color_7f0b002a = 2131427370;
}
