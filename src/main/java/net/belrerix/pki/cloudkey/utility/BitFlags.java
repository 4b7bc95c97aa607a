/*
 * Bit-mask helpers: hasFlag tests whether any bit of flag is set, and splitFlags breaks a mask
 * into its powers of two.
 */
package net.belrerix.pki.cloudkey.utility;

import java.util.ArrayList;
import java.util.List;

public final class BitFlags {
  public static boolean hasFlag(int operType, int flag) {
    return (operType & flag) != 0;
  }

  public static Integer[] splitFlags(int operType) {
    String s = Integer.toBinaryString(operType);
    CKLog.e("abc", "Operate Type:" + s);
    char[] chars = s.toCharArray();
    List<Integer> result = new ArrayList<>();
    // Scans from the lowest bit, so 6 ("110") gives [2, 4] in ascending order.
    for (int i = chars.length - 1; i >= 0; i--) {
      if (chars[i] == '1')
        result.add((int) Math.pow(2, chars.length - 1 - i));
    }

    return result.toArray(new Integer[result.size()]);
  }
}
