/*
 * Two consecutive int constants; 2131296262 is 0x7f090006, as its name says.
 */
package resids;

public final class DimenIds {
  public static final int dimen_7f090006 = 2131296262;
  public static final int dimen_7f090007 = 2131296263;
}
