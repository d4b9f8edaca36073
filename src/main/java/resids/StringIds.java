/*
 * Four consecutive int constants; 2131755009 is 0x7f100001 in decimal, which matches its name.
 */
package resids;

public final class StringIds {
  public static final int string_7f100001 = 2131755009;
  public static final int string_7f100002 = 2131755010;
  public static final int string_7f100003 = 2131755011;
  public static final int string_7f100004 = 2131755012;
}
