/*
 * Three int constants; each value is its name's hex suffix written in decimal.
 */
package resids;

public final class AttrIds {
  public static final int attr_7f04007a = 2130968698;
  public static final int attr_7f0403a8 = 2130969512;
  public static final int attr_7f0403b9 = 2130969529;
}
