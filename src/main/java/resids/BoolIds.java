/*
 * One int constant: 0x7f1201a0 written in decimal as 2131886496.
 */
package resids;

public final class BoolIds {
  public static final int bool_7f1201a0 = 2131886496;
}
