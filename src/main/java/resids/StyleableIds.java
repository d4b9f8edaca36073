/*
 * Holds int arrays of attribute values and offsets into some of those arrays. Every array is in
 * ascending order, so the two hex numbers in its name are its smallest and largest values. For
 * example, attrs_010100af_7f040492 runs from 16842927 (0x010100af) to 2130969746 (0x7f040492).
 * Each index constant is below the length of its array, and each index name matches its value, as
 * with index45 equal to 0x2d.
 */
package resids;

// Attribute arrays are named after their first and last attribute ids;
// each index constant points into the array whose name it starts with.
public final class StyleableIds {
  /**
   * These are six of the nine offsets into attrs_010100af_7f040492. Together with index0 to index2
   * further down, every element of that array has a constant; for example, index8 picks its last
   * value, 2130969746.
   */
  public static final int attrs_010100af_7f040492_index3 = 0x3;
  public static final int attrs_010100af_7f040492_index4 = 0x4;
  public static final int attrs_010100af_7f040492_index5 = 0x5;
  public static final int attrs_010100af_7f040492_index6 = 0x6;
  public static final int attrs_010100af_7f040492_index7 = 0x7;
  public static final int attrs_010100af_7f040492_index8 = 0x8;
  /**
   * Offsets 0 to 2 cover all three elements of attrs_0101033f_7f04011e; index2 selects 2130968862.
   */
  public static final int attrs_0101033f_7f04011e_index0 = 0x0;
  public static final int attrs_0101033f_7f04011e_index1 = 0x1;
  public static final int attrs_0101033f_7f04011e_index2 = 0x2;
  /**
   * These are offsets for the two-element attrs_7f04032e_7f0403a9: index0 gives 2130969390 and
   * index1 gives 2130969513.
   */
  public static final int attrs_7f04032e_7f0403a9_index0 = 0x0;
  public static final int attrs_7f04032e_7f0403a9_index1 = 0x1;
  /**
   * There is one offset per element of attrs_7f0402d7_7f04039d. index0 gives 2130969303, and
   * index1 to index4 give the consecutive values 2130969498 to 2130969501.
   */
  public static final int attrs_7f0402d7_7f04039d_index0 = 0x0;
  public static final int attrs_7f0402d7_7f04039d_index1 = 0x1;
  public static final int attrs_7f0402d7_7f04039d_index2 = 0x2;
  public static final int attrs_7f0402d7_7f04039d_index3 = 0x3;
  public static final int attrs_7f0402d7_7f04039d_index4 = 0x4;
  /**
   * These are offsets into the four consecutive values of attrs_7f0403b5_7f0403b8, so index3 gives
   * 2130969525 + 3 = 2130969528.
   */
  public static final int attrs_7f0403b5_7f0403b8_index0 = 0x0;
  public static final int attrs_7f0403b5_7f0403b8_index1 = 0x1;
  public static final int attrs_7f0403b5_7f0403b8_index2 = 0x2;
  public static final int attrs_7f0403b5_7f0403b8_index3 = 0x3;
  /**
   * index3 of attrs_01010141_7f0402ac selects its only large value, 2130969260, which follows
   * three small ones.
   */
  public static final int attrs_01010141_7f0402ac_index0 = 0x0;
  public static final int attrs_01010141_7f0402ac_index1 = 0x1;
  public static final int attrs_01010141_7f0402ac_index2 = 0x2;
  public static final int attrs_01010141_7f0402ac_index3 = 0x3;
  /**
   * index1 for the same array is declared two lines below, after an offset into a different array.
   */
  public static final int attrs_7f0400e6_7f04032d_index0 = 0x0;
  /**
   * This is the only offset into the 51-element attrs_7f0401b8_7f0401ea, whose values run
   * consecutively from 2130969016. So 0x2d, which is 45, picks 2130969016 + 45 = 2130969061.
   */
  public static final int attrs_7f0401b8_7f0401ea_index45 = 0x2d;
  public static final int attrs_7f0400e6_7f04032d_index1 = 0x1;
  /**
   * These seven offsets cover all seven elements of attrs_7f040033_7f0402aa. index3 gives
   * 2130968894, where the values jump up from 2130968630.
   */
  public static final int attrs_7f040033_7f0402aa_index0 = 0x0;
  public static final int attrs_7f040033_7f0402aa_index1 = 0x1;
  public static final int attrs_7f040033_7f0402aa_index2 = 0x2;
  public static final int attrs_7f040033_7f0402aa_index3 = 0x3;
  public static final int attrs_7f040033_7f0402aa_index4 = 0x4;
  public static final int attrs_7f040033_7f0402aa_index5 = 0x5;
  public static final int attrs_7f040033_7f0402aa_index6 = 0x6;
  public static final int attrs_010100af_7f040492_index0 = 0x0;
  public static final int attrs_010100af_7f040492_index1 = 0x1;
  public static final int attrs_010100af_7f040492_index2 = 0x2;
  /**
   * Arrays that have no index constant above, such as this one, have no named offsets in this
   * class. 16843173 is the first value both here and in attrs_010101a5_01010514.
   */
  public static final int[] attrs_010101a5_7f04002b = {16843173, 16843551, 2130968619};
  public static final int[] attrs_7f040240_7f0403f3 = {2130969152, 2130969587};
  public static final int[] attrs_010100b3_7f0402a5 = {16842931, 2130969196, 2130969197, 2130969198, 2130969243, 2130969252, 2130969253};
  public static final int[] attrs_7f0401a8_7f0401ae = {2130969000, 2130969001, 2130969002, 2130969003, 2130969004, 2130969005, 2130969006};
  public static final int[] attrs_01010532_7f04048b = {16844082, 16844083, 16844095, 16844143, 16844144, 2130968998, 2130969007, 2130969008, 2130969009, 2130969739};
  public static final int[] attrs_0101019d_01010513 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
  public static final int[] attrs_010101a5_01010514 = {16843173, 16844052};
  /**
   * Consecutive values from 2130969016 to 2130969066; this is the array that index45 above points
   * into.
   */
  public static final int[] attrs_7f0401b8_7f0401ea = {2130969016, 2130969017, 2130969018, 2130969019, 2130969020, 2130969021, 2130969022, 2130969023, 2130969024, 2130969025, 2130969026, 2130969027, 2130969028, 2130969029, 2130969030, 2130969031, 2130969032, 2130969033, 2130969034, 2130969035, 2130969036, 2130969037, 2130969038, 2130969039, 2130969040, 2130969041, 2130969042, 2130969043, 2130969044, 2130969045, 2130969046, 2130969047, 2130969048, 2130969049, 2130969050, 2130969051, 2130969052, 2130969053, 2130969054, 2130969055, 2130969056, 2130969057, 2130969058, 2130969059, 2130969060, 2130969061, 2130969062, 2130969063, 2130969064, 2130969065, 2130969066};
  public static final int[] attrs_7f040338_7f040340 = {2130969400, 2130969401, 2130969402, 2130969403, 2130969404, 2130969405, 2130969406, 2130969407, 2130969408};
  /**
   * Sixty-seven ascending values that include all three AttrIds constants; for example,
   * attr_7f04007a's 2130968698 sits at position 11.
   */
  public static final int[] attrs_7f040052_7f0403bb = {2130968658, 2130968688, 2130968689, 2130968690, 2130968691, 2130968692, 2130968693, 2130968694, 2130968695, 2130968696, 2130968697, 2130968698, 2130968867, 2130968868, 2130968872, 2130968873, 2130968874, 2130968875, 2130968876, 2130968881, 2130968882, 2130968883, 2130968884, 2130968940, 2130969071, 2130969072, 2130969104, 2130969105, 2130969106, 2130969107, 2130969108, 2130969109, 2130969149, 2130969411, 2130969412, 2130969413, 2130969447, 2130969448, 2130969449, 2130969450, 2130969451, 2130969452, 2130969453, 2130969454, 2130969455, 2130969456, 2130969457, 2130969458, 2130969459, 2130969460, 2130969461, 2130969462, 2130969463, 2130969464, 2130969465, 2130969466, 2130969467, 2130969468, 2130969510, 2130969511, 2130969512, 2130969514, 2130969515, 2130969516, 2130969517, 2130969529, 2130969531};
  public static final int[] attrs_7f040033_7f0402aa = {2130968627, 2130968628, 2130968630, 2130968894, 2130968895, 2130968896, 2130969258};
  public static final int[] attrs_010100c4_7f0403e6 = {16842948, 16842987, 16842993, 2130968964, 2130968965, 2130968966, 2130968967, 2130968968, 2130969195, 2130969502, 2130969568, 2130969574};
  public static final int[] attrs_7f040024_7f0403c1 = {2130968612, 2130968714, 2130968718, 2130968722, 2130968956, 2130969118, 2130969536, 2130969537};
  /**
   * This array has a single element, so its smallest and largest values are the same, which is why
   * both halves of its name match.
   */
  public static final int[] attrs_7f0402a9_7f0402a9 = {2130969257};
  /**
   * Nine values, three small then six large, which match the offsets index0 to index8 declared
   * above.
   */
  public static final int[] attrs_010100af_7f040492 = {16842927, 16843028, 16843029, 2130968994, 2130968995, 2130968996, 2130968997, 2130969089, 2130969746};
  public static final int[] attrs_0101033f_7f04011e = {16843583, 16843584, 2130968862};
  public static final int[] attrs_7f04032e_7f0403a9 = {2130969390, 2130969513};
  public static final int[] attrs_7f04021d_7f0402ab = {2130969117, 2130969259};
  public static final int[] attrs_7f0400c7_7f040458 = {2130968775, 2130968969, 2130969082, 2130969432, 2130969440, 2130969446, 2130969496, 2130969497, 2130969503, 2130969555, 2130969560, 2130969561, 2130969685, 2130969686, 2130969687, 2130969688};
  public static final int[] attrs_7f0402d7_7f04039d = {2130969303, 2130969498, 2130969499, 2130969500, 2130969501};
  public static final int[] attrs_7f0403b5_7f0403b8 = {2130969525, 2130969526, 2130969527, 2130969528};
  public static final int[] attrs_01010141_7f0402ac = {16843073, 16843160, 16843746, 2130969260};
  public static final int[] attrs_7f040221_7f04048e = {2130969121, 2130969742};
  public static final int[] attrs_7f0400e6_7f04032d = {2130968806, 2130969389};
}
