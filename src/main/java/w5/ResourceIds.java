/*
 * Holds fixed tables of integer ids grouped into numbered sets, with no methods and no instance
 * state; every field is static final and is set once when the class loads. Callers take a whole
 * set as an int array and read single entries by position, using the matching INDEX constants
 * where a set has them and literal positions where it does not. Every set is in strictly ascending
 * numeric order with no repeated entry, and the position constants depend on that exact order.
 * Inserting, removing or reordering an id shifts every later position, so an existing lookup
 * either reads a different id or runs past the end. The same id often appears in several sets, at
 * a different position in each.
 */
package w5;

/**
 * Attribute id sets; the int constants after a set are the positions of its entries.
 */
public final class ResourceIds {

    /**
     * Twenty-nine entries at positions 0 to 28. There are no position constants for this set, so
     * code reading one entry must use a literal position. Five of the six ids in ATTRS_5 also
     * occur here, but at other positions: 2130969073 is position 13 here and position 3 in
     * ATTRS_5.
     */
    public static final int[] ATTRS_1 = new int[]{2130968640, 2130968647, 2130968648, 2130968816, 2130968817,
            2130968818, 2130968819, 2130968820, 2130968821, 2130968859, 2130968889, 2130968890, 2130968922,
            2130969073, 2130969080, 2130969087, 2130969088, 2130969092, 2130969111, 2130969133, 2130969282,
            2130969382, 2130969471, 2130969478, 2130969479, 2130969595, 2130969599, 2130969698, 2130969710};
    /**
     * One-entry set, so only position 0 is valid; any other index throws
     * ArrayIndexOutOfBoundsException. Its id is also position 0 of ATTRS_40 and ATTRS_62, because
     * it is the smallest value in both of those sets.
     */
    public static final int[] ATTRS_2 = new int[]{16842931};
    /**
     * Its only id, 16843071, is position 0 of ATTRS_25 but position 3 of ATTRS_123. This shows
     * that a position valid for an id in one set cannot be reused for another set.
     */
    public static final int[] ATTRS_3 = new int[]{16843071};
    /**
     * Zero-length set: length is 0, a loop over it runs no iterations, and reading any position,
     * including 0, throws ArrayIndexOutOfBoundsException.
     */
    public static final int[] ATTRS_4 = new int[0];
    /**
     * Only 2130968774, at position 2, is absent from ATTRS_1. The other five keep the same
     * relative order they have there, since both sets are ascending, but their positions differ.
     */
    public static final int[] ATTRS_5 = new int[]{2130968640, 2130968647, 2130968774, 2130969073, 2130969599,
            2130969710};
    /**
     * Two entries at positions 0 and 1, with no constants; reading position 2 or beyond throws.
     */
    public static final int[] ATTRS_6 = new int[]{2130968943, 2130969119};
    /**
     * The one value near 16.8 million sorts ahead of the seven values above 2.13 billion, so it
     * sits at position 0. The same split, smaller values first and larger values after, holds in
     * every mixed set in this class.
     */
    public static final int[] ATTRS_7 = new int[]{16842994, 2130968706, 2130968707, 2130969271, 2130969272,
            2130969378, 2130969553, 2130969556};
    /**
     * Holds the same six ids, in the same order, as ATTRS_111, but the two are separate array
     * objects. A reference comparison between them is false, and a write to an element of one does
     * not appear in the other.
     */
    public static final int[] ATTRS_8 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * Its second id, 16843161, is also the first entry of ATTRS_10 and the only entry of
     * ATTRS_112. Its first id, 16842960, begins ATTRS_110, ATTRS_125 and ATTRS_130.
     */
    public static final int[] ATTRS_9 = new int[]{16842960, 16843161};
    public static final int[] ATTRS_10 = new int[]{16843161, 16843849, 16843850, 16843851};
    /**
     * Eight entries: three values near 16.8 million at positions 0 to 2, then five larger ones at
     * positions 3 to 7.
     */
    public static final int[] ATTRS_11 = new int[]{16842964, 16843919, 16844096, 2130968922, 2130968944,
            2130969261, 2130969262, 2130969588};
    /**
     * Constants cover every position from 0 to 7. For example, ATTRS_11[ATTRS_11_INDEX_3] reads
     * 2130968922. That same id sits at position 1 in ATTRS_21, so a constant made for one set
     * gives the wrong entry when used to index another.
     */
    public static final int ATTRS_11_INDEX_0 = 0;
    public static final int ATTRS_11_INDEX_1 = 1;
    public static final int ATTRS_11_INDEX_2 = 2;
    public static final int ATTRS_11_INDEX_3 = 3;
    public static final int ATTRS_11_INDEX_4 = 4;
    public static final int ATTRS_11_INDEX_5 = 5;
    public static final int ATTRS_11_INDEX_6 = 6;
    public static final int ATTRS_11_INDEX_7 = 7;
    /**
     * Four entries with no constants. The values skip 2130969584, so position 2 holds 2130969585
     * and cannot be worked out by subtracting from the first value.
     */
    public static final int[] ATTRS_12 = new int[]{2130969582, 2130969583, 2130969585, 2130969586};
    public static final int[] ATTRS_13 = new int[]{2130969255, 2130969256};
    /**
     * ATTRS_13[ATTRS_13_INDEX_1] reads 2130969256. These two constants are the only valid
     * positions, since index 2 is past the end.
     */
    public static final int ATTRS_13_INDEX_0 = 0;
    public static final int ATTRS_13_INDEX_1 = 1;
    public static final int[] ATTRS_14 = new int[]{16843033, 2130969573, 2130969696, 2130969697};
    public static final int[] ATTRS_15 = new int[]{16843074, 2130969692, 2130969693, 2130969694};
    /**
     * Starts with 16842804, which is also position 0 of ATTRS_17, ATTRS_26, ATTRS_77, ATTRS_121
     * and ATTRS_123. It is the smallest value in each of those sets, so ascending order always
     * places it first.
     */
    public static final int[] ATTRS_16 = new int[]{16842804, 16843117, 16843118, 16843119, 16843120, 16843666,
            16843667};
    /**
     * Twenty-one entries at positions 0 to 20, with no constants. The id at position 18,
     * 2130969264, is also the last entry of ATTRS_76 and ATTRS_77, where it sits at position 2.
     */
    public static final int[] ATTRS_17 = new int[]{16842804, 2130968634, 2130968635, 2130968636, 2130968637,
            2130968638, 2130968905, 2130968906, 2130968907, 2130968908, 2130968910, 2130968911, 2130968912,
            2130968913, 2130968970, 2130968999, 2130969008, 2130969191, 2130969264, 2130969641, 2130969671};
    /**
     * The largest set here, with 127 entries at positions 0 to 126 and no constants. The run
     * starting at 2130968576 skips 2130968589, which appears in ATTRS_81 instead. As a result,
     * counting upward from position 2 stops matching value differences after position 14: position
     * 14 holds 2130968588 and position 15 holds 2130968590.
     */
    public static final int[] ATTRS_18 = new int[]{16842839, 16842926, 2130968576, 2130968577, 2130968578,
            2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586,
            2130968587, 2130968588, 2130968590, 2130968591, 2130968592, 2130968593, 2130968594, 2130968595,
            2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603,
            2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968613, 2130968614, 2130968615,
            2130968616, 2130968617, 2130968633, 2130968671, 2130968699, 2130968700, 2130968701, 2130968702,
            2130968703, 2130968709, 2130968710, 2130968726, 2130968737, 2130968784, 2130968785, 2130968786,
            2130968787, 2130968788, 2130968789, 2130968790, 2130968797, 2130968798, 2130968805, 2130968831,
            2130968885, 2130968886, 2130968887, 2130968891, 2130968893, 2130968915, 2130968917, 2130968919,
            2130968920, 2130968921, 2130969087, 2130969103, 2130969267, 2130969268, 2130969269, 2130969270,
            2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280,
            2130969281, 2130969422, 2130969423, 2130969424, 2130969470, 2130969472, 2130969483, 2130969485,
            2130969486, 2130969487, 2130969530, 2130969532, 2130969534, 2130969535, 2130969570, 2130969571,
            2130969606, 2130969652, 2130969654, 2130969655, 2130969656, 2130969658, 2130969659, 2130969660,
            2130969661, 2130969665, 2130969666, 2130969712, 2130969713, 2130969714, 2130969715, 2130969748,
            2130969757, 2130969758, 2130969759, 2130969760, 2130969761, 2130969762, 2130969763, 2130969764,
            2130969765, 2130969766};
    /**
     * Seven entries, each with a constant below.
     */
    public static final int[] ATTRS_19 = new int[]{2130968641, 2130968651, 2130968653, 2130969090, 2130969336,
            2130969388, 2130969747};
    /**
     * Constants cover all seven positions. ATTRS_19[ATTRS_19_INDEX_3] reads 2130969090, and
     * ATTRS_19_INDEX_6 is the last valid position, holding 2130969747.
     */
    public static final int ATTRS_19_INDEX_0 = 0;
    public static final int ATTRS_19_INDEX_1 = 1;
    public static final int ATTRS_19_INDEX_2 = 2;
    public static final int ATTRS_19_INDEX_3 = 3;
    public static final int ATTRS_19_INDEX_4 = 4;
    public static final int ATTRS_19_INDEX_5 = 5;
    public static final int ATTRS_19_INDEX_6 = 6;
    /**
     * Nine entries with no constants. Its 2130969722 at position 6 also occurs in ATTRS_106, at
     * position 18.
     */
    public static final int[] ATTRS_20 = new int[]{16843065, 2130969078, 2130969112, 2130969347, 2130969546,
            2130969548, 2130969722, 2130969725, 2130969727};
    /**
     * The ids 2130969415, 2130969417 and 2130969418 at positions 8 to 10 appear in the same order
     * in ATTRS_23, at positions 12 to 14, and in ATTRS_54, at positions 0 to 2.
     */
    public static final int[] ATTRS_21 = new int[]{2130968649, 2130968922, 2130968957, 2130968958, 2130968959,
            2130968960, 2130968961, 2130969081, 2130969415, 2130969417, 2130969418};
    /**
     * Single-entry set with a matching constant below.
     */
    public static final int[] ATTRS_22 = new int[]{2130969128};
    /**
     * Zero is the only valid position in this one-entry set.
     */
    public static final int ATTRS_22_INDEX_0 = 0;
    /**
     * Eighteen entries at positions 0 to 17.
     */
    public static final int[] ATTRS_23 = new int[]{16843039, 16843840, 2130968649, 2130968661, 2130968662,
            2130968663, 2130968664, 2130968665, 2130968667, 2130968668, 2130968669, 2130969014, 2130969415,
            2130969417, 2130969418, 2130969421, 2130969540, 2130969543};
    /**
     * Positions cannot be computed from value differences. ATTRS_23_INDEX_7 reads 2130968665, but
     * ATTRS_23_INDEX_8 reads 2130968667, because 2130968666 is not in this set; that id is the
     * only entry of ATTRS_102. Further on, ATTRS_23_INDEX_12 reads 2130969415 and
     * ATTRS_23_INDEX_16 reads 2130969540.
     */
    public static final int ATTRS_23_INDEX_0 = 0;
    public static final int ATTRS_23_INDEX_1 = 1;
    public static final int ATTRS_23_INDEX_2 = 2;
    public static final int ATTRS_23_INDEX_3 = 3;
    public static final int ATTRS_23_INDEX_4 = 4;
    public static final int ATTRS_23_INDEX_5 = 5;
    public static final int ATTRS_23_INDEX_6 = 6;
    public static final int ATTRS_23_INDEX_7 = 7;
    public static final int ATTRS_23_INDEX_8 = 8;
    public static final int ATTRS_23_INDEX_9 = 9;
    public static final int ATTRS_23_INDEX_10 = 10;
    public static final int ATTRS_23_INDEX_11 = 11;
    public static final int ATTRS_23_INDEX_12 = 12;
    public static final int ATTRS_23_INDEX_13 = 13;
    public static final int ATTRS_23_INDEX_14 = 14;
    public static final int ATTRS_23_INDEX_15 = 15;
    public static final int ATTRS_23_INDEX_16 = 16;
    /**
     * One-entry set; only position 0 is valid.
     */
    public static final int[] ATTRS_24 = new int[]{2130968618};
    /**
     * Thirteen entries with no constants. The ids at positions 8 to 12 (2130968822, 2130968823,
     * 2130968825, 2130968826, 2130968828) also occur in ATTRS_105. There, 2130968824 and
     * 2130968827 sit between them, so each shared id has a different position in the two sets.
     */
    public static final int[] ATTRS_25 = new int[]{16843071, 16843072, 2130968715, 2130968716, 2130968717,
            2130968720, 2130968721, 2130968723, 2130968822, 2130968823, 2130968825, 2130968826, 2130968828};
    /**
     * Forty-two entries at positions 0 to 41: seven values near 16.8 million at positions 0 to 6,
     * then thirty-five larger ones.
     */
    public static final int[] ATTRS_26 = new int[]{16842804, 16842901, 16842904, 16842923, 16843039, 16843087,
            16843237, 2130968730, 2130968731, 2130968734, 2130968735, 2130968738, 2130968739, 2130968740,
            2130968742, 2130968743, 2130968744, 2130968745, 2130968746, 2130968747, 2130968748, 2130968753,
            2130968754, 2130968755, 2130968757, 2130968767, 2130968768, 2130968769, 2130968770, 2130968771,
            2130968772, 2130968773, 2130968934, 2130969079, 2130969093, 2130969097, 2130969507, 2130969540,
            2130969543, 2130969550, 2130969667, 2130969673};
    /**
     * ATTRS_26[ATTRS_26_INDEX_7] reads 2130968730, the first value above 2.13 billion.
     * ATTRS_26_INDEX_32 reads 2130968934, and ATTRS_26_INDEX_41 reads the last entry, 2130969673.
     */
    public static final int ATTRS_26_INDEX_0 = 0;
    public static final int ATTRS_26_INDEX_1 = 1;
    public static final int ATTRS_26_INDEX_2 = 2;
    public static final int ATTRS_26_INDEX_3 = 3;
    public static final int ATTRS_26_INDEX_4 = 4;
    public static final int ATTRS_26_INDEX_5 = 5;
    public static final int ATTRS_26_INDEX_6 = 6;
    public static final int ATTRS_26_INDEX_7 = 7;
    public static final int ATTRS_26_INDEX_8 = 8;
    public static final int ATTRS_26_INDEX_9 = 9;
    public static final int ATTRS_26_INDEX_10 = 10;
    public static final int ATTRS_26_INDEX_11 = 11;
    public static final int ATTRS_26_INDEX_12 = 12;
    public static final int ATTRS_26_INDEX_13 = 13;
    public static final int ATTRS_26_INDEX_14 = 14;
    public static final int ATTRS_26_INDEX_15 = 15;
    public static final int ATTRS_26_INDEX_16 = 16;
    public static final int ATTRS_26_INDEX_17 = 17;
    public static final int ATTRS_26_INDEX_18 = 18;
    public static final int ATTRS_26_INDEX_19 = 19;
    public static final int ATTRS_26_INDEX_20 = 20;
    public static final int ATTRS_26_INDEX_21 = 21;
    public static final int ATTRS_26_INDEX_22 = 22;
    public static final int ATTRS_26_INDEX_23 = 23;
    public static final int ATTRS_26_INDEX_24 = 24;
    public static final int ATTRS_26_INDEX_25 = 25;
    public static final int ATTRS_26_INDEX_26 = 26;
    public static final int ATTRS_26_INDEX_27 = 27;
    public static final int ATTRS_26_INDEX_28 = 28;
    public static final int ATTRS_26_INDEX_29 = 29;
    public static final int ATTRS_26_INDEX_30 = 30;
    public static final int ATTRS_26_INDEX_31 = 31;
    public static final int ATTRS_26_INDEX_32 = 32;
    public static final int ATTRS_26_INDEX_33 = 33;
    public static final int ATTRS_26_INDEX_34 = 34;
    public static final int ATTRS_26_INDEX_35 = 35;
    public static final int ATTRS_26_INDEX_36 = 36;
    public static final int ATTRS_26_INDEX_37 = 37;
    public static final int ATTRS_26_INDEX_39 = 39;
    public static final int ATTRS_26_INDEX_40 = 40;
    public static final int ATTRS_26_INDEX_41 = 41;
    /**
     * Seven entries, each with a constant below.
     */
    public static final int[] ATTRS_27 = new int[]{2130968729, 2130968749, 2130968750, 2130968751, 2130969538,
            2130969557, 2130969558};
    /**
     * ATTRS_27[ATTRS_27_INDEX_4] reads 2130969538. That id and 2130969558, at position 6 here, are
     * positions 1 and 2 of ATTRS_69.
     */
    public static final int ATTRS_27_INDEX_0 = 0;
    public static final int ATTRS_27_INDEX_1 = 1;
    public static final int ATTRS_27_INDEX_2 = 2;
    public static final int ATTRS_27_INDEX_3 = 3;
    public static final int ATTRS_27_INDEX_4 = 4;
    public static final int ATTRS_27_INDEX_5 = 5;
    public static final int ATTRS_27_INDEX_6 = 6;
    /**
     * Three entries with no constants; the skipped 2130969114 belongs to ATTRS_63 instead.
     */
    public static final int[] ATTRS_28 = new int[]{2130969113, 2130969115, 2130969116};
    public static final int[] ATTRS_29 = new int[]{2130968763, 2130968766};
    /**
     * ATTRS_29[ATTRS_29_INDEX_1] reads 2130968766, the last valid entry.
     */
    public static final int ATTRS_29_INDEX_0 = 0;
    public static final int ATTRS_29_INDEX_1 = 1;
    public static final int[] ATTRS_30 = new int[]{2130968764, 2130969327, 2130969539};
    /**
     * ATTRS_30[ATTRS_30_INDEX_1] reads 2130969327, the same id as the only entry of ATTRS_97,
     * where it is position 0.
     */
    public static final int ATTRS_30_INDEX_0 = 0;
    public static final int ATTRS_30_INDEX_1 = 1;
    public static final int ATTRS_30_INDEX_2 = 2;
    /**
     * Twenty entries with no constants. Its 2130969698 at position 16 also occurs in ATTRS_1 at
     * position 27 and in ATTRS_122 at position 21.
     */
    public static final int[] ATTRS_31 = new int[]{2130968779, 2130968780, 2130968829, 2130968946, 2130968947,
            2130968948, 2130968949, 2130968950, 2130968951, 2130968952, 2130968955, 2130969010, 2130969339,
            2130969520, 2130969522, 2130969589, 2130969698, 2130969700, 2130969701, 2130969711};
    public static final int[] ATTRS_32 = new int[]{2130969199, 2130969200};
    /**
     * Three entries. Position 1, 16843551, is the same id that begins the long run of values near
     * 16843551 in ATTRS_35, ATTRS_38 and ATTRS_55.
     */
    public static final int[] ATTRS_33 = new int[]{16843173, 16843551, 2130968619};
    public static final int[] ATTRS_34 = new int[]{16843015, 2130968704, 2130968711, 2130968712};
    /**
     * One hundred ten entries with no constants, at positions 0 to 109. The run from 2130969201 to
     * 2130969251 leaves out 2130969243, which appears in ATTRS_40.
     */
    public static final int[] ATTRS_35 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999,
            16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553,
            16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770,
            16843840, 2130968622, 2130968655, 2130968656, 2130968657, 2130968725, 2130968811, 2130968812,
            2130968904, 2130968975, 2130968976, 2130968977, 2130968978, 2130968979, 2130968980, 2130968981,
            2130968982, 2130968983, 2130968984, 2130968985, 2130968986, 2130968987, 2130968989, 2130968990,
            2130968991, 2130968992, 2130968993, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205,
            2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213,
            2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221,
            2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229,
            2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237,
            2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969244, 2130969245, 2130969246,
            2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969372, 2130969373, 2130969430,
            2130969441, 2130969732, 2130969734, 2130969749};
    /**
     * Ninety-one entries with no constants. It shares most of its large run with ATTRS_35, but it
     * has a different set of smaller values in front, so shared ids sit at different positions.
     */
    public static final int[] ATTRS_36 = new int[]{16842948, 16842965, 16842966, 16842967, 16842968, 16842969,
            16842972, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843840, 2130968655,
            2130968656, 2130968657, 2130968725, 2130968808, 2130968811, 2130968812, 2130968975, 2130968976,
            2130968977, 2130968978, 2130968979, 2130968980, 2130968981, 2130968982, 2130968983, 2130968984,
            2130968985, 2130968986, 2130968987, 2130968989, 2130968990, 2130968991, 2130968992, 2130968993,
            2130969193, 2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207,
            2130969208, 2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215,
            2130969216, 2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223,
            2130969224, 2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231,
            2130969232, 2130969233, 2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239,
            2130969240, 2130969241, 2130969242, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248,
            2130969249, 2130969250, 2130969251, 2130969254};
    public static final int[] ATTRS_37 = new int[]{2130968814, 2130969445};
    /**
     * One hundred twelve entries. Compared with ATTRS_35, it adds 16843189 and 16843190 at
     * positions 13 and 14 and adds 2130968880, and it lacks 2130969749. Every entry from position
     * 13 on is therefore shifted: 16843551 is position 13 in ATTRS_35 but position 15 here.
     */
    public static final int[] ATTRS_38 = new int[]{16842948, 16842960, 16842972, 16842996, 16842997, 16842999,
            16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551,
            16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701,
            16843702, 16843770, 16843840, 2130968622, 2130968655, 2130968656, 2130968657, 2130968725, 2130968811,
            2130968812, 2130968880, 2130968904, 2130968975, 2130968976, 2130968977, 2130968978, 2130968979,
            2130968980, 2130968981, 2130968982, 2130968983, 2130968984, 2130968985, 2130968986, 2130968987,
            2130968989, 2130968990, 2130968991, 2130968992, 2130968993, 2130969201, 2130969202, 2130969203,
            2130969204, 2130969205, 2130969206, 2130969207, 2130969208, 2130969209, 2130969210, 2130969211,
            2130969212, 2130969213, 2130969214, 2130969215, 2130969216, 2130969217, 2130969218, 2130969219,
            2130969220, 2130969221, 2130969222, 2130969223, 2130969224, 2130969225, 2130969226, 2130969227,
            2130969228, 2130969229, 2130969230, 2130969231, 2130969232, 2130969233, 2130969234, 2130969235,
            2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969244,
            2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250, 2130969251, 2130969372,
            2130969373, 2130969430, 2130969441, 2130969732, 2130969734};
    public static final int[] ATTRS_39 = new int[]{2130969152, 2130969587};
    /**
     * Seven entries. Position 4, 2130969243, is the value that ATTRS_35, ATTRS_36, ATTRS_38 and
     * ATTRS_60 skip in their run from 2130969201 to 2130969251.
     */
    public static final int[] ATTRS_40 = new int[]{16842931, 2130969196, 2130969197, 2130969198, 2130969243,
            2130969252, 2130969253};
    public static final int[] ATTRS_41 = new int[]{2130968632, 2130968853, 2130968854, 2130968855, 2130968856,
            2130968857, 2130968858, 2130968860, 2130968861};
    public static final int[] ATTRS_42 = new int[]{2130968629, 2130968631, 2130968654, 2130968783, 2130968909,
            2130969013, 2130969569, 2130969676};
    /**
     * Six entries with no constants. The shared id 2130968922 sits at position 1 here.
     */
    public static final int[] ATTRS_43 = new int[]{2130968778, 2130968922, 2130968953, 2130969079, 2130969550,
            2130969554};
    public static final int[] ATTRS_44 = new int[]{2130968659, 2130968660};
    /**
     * ATTRS_44[ATTRS_44_INDEX_0] reads 2130968659, the same id that ATTRS_46 holds alone.
     */
    public static final int ATTRS_44_INDEX_0 = 0;
    public static final int ATTRS_44_INDEX_1 = 1;
    /**
     * Seventeen entries with no constants. The pair 2130969540 and 2130969543 sits at positions 13
     * and 14.
     */
    public static final int[] ATTRS_45 = new int[]{16842766, 2130968649, 2130968650, 2130968670, 2130968922,
            2130968934, 2130968962, 2130968963, 2130969079, 2130969091, 2130969338, 2130969477, 2130969507,
            2130969540, 2130969543, 2130969550, 2130969741};
    public static final int[] ATTRS_46 = new int[]{2130968659};
    /**
     * Only valid position of the single-entry set, holding 2130968659.
     */
    public static final int ATTRS_46_INDEX_0 = 0;
    public static final int[] ATTRS_47 = new int[]{2130969142, 2130969265};
    /**
     * ATTRS_47[ATTRS_47_INDEX_1] reads 2130969265.
     */
    public static final int ATTRS_47_INDEX_0 = 0;
    public static final int ATTRS_47_INDEX_1 = 1;
    /**
     * Seven consecutive values from 2130969000 to 2130969006, so here a position equals the value
     * minus 2130969000. That shortcut does not hold in sets with gaps, such as ATTRS_23.
     */
    public static final int[] ATTRS_48 = new int[]{2130969000, 2130969001, 2130969002, 2130969003, 2130969004,
            2130969005, 2130969006};
    /**
     * Ten entries. Its 2130969008 at position 7 also occurs in ATTRS_17 at position 16 and in
     * ATTRS_118 at position 13.
     */
    public static final int[] ATTRS_49 = new int[]{16844082, 16844083, 16844095, 16844143, 16844144, 2130968998,
            2130969007, 2130969008, 2130969009, 2130969739};
    public static final int[] ATTRS_50 = new int[]{16843017, 16843264, 2130969011};
    /**
     * ATTRS_50[ATTRS_50_INDEX_2] reads 2130969011, the last entry and the only one above 2.13
     * billion.
     */
    public static final int ATTRS_50_INDEX_0 = 0;
    public static final int ATTRS_50_INDEX_1 = 1;
    public static final int ATTRS_50_INDEX_2 = 2;
    /**
     * Twelve entries, all near 16.8 million, with no constants.
     */
    public static final int[] ATTRS_51 = new int[]{16843165, 16843166, 16843169, 16843170, 16843171, 16843172,
            16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static final int[] ATTRS_52 = new int[]{16843173, 16844052};
    public static final int[] ATTRS_53 = new int[]{2130968621, 2130968687, 2130968830, 2130968850, 2130969410,
            2130969508, 2130969509, 2130969518, 2130969751};
    /**
     * Four entries. The first three match positions 12 to 14 of ATTRS_23, and the fourth,
     * 2130969421, matches ATTRS_23 position 15.
     */
    public static final int[] ATTRS_54 = new int[]{2130969415, 2130969417, 2130969418, 2130969421};
    /**
     * Eighteen entries. Positions 1 to 11 hold exactly the eleven ids of ATTRS_124, in the same
     * order.
     */
    public static final int[] ATTRS_55 = new int[]{16843551, 16843552, 16843553, 16843554, 16843555, 16843556,
            16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968852, 2130969012, 2130969372,
            2130969374, 2130969732, 2130969734};
    /**
     * Twenty entries. The first sixteen are identical to those of ATTRS_58, but the tail differs:
     * this set ends 2130969753 to 2130969756, while ATTRS_58 ends 2130969752 to 2130969755. So
     * 2130969753 is position 16 here and position 17 there.
     */
    public static final int[] ATTRS_56 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558,
            16843559, 16843560, 16843770, 16843840, 2130968852, 2130969012, 2130969372, 2130969374, 2130969732,
            2130969734, 2130969753, 2130969754, 2130969755, 2130969756};
    /**
     * Twelve entries with no constants. Values 2130969435 to 2130969438 fill positions 6 to 9.
     */
    public static final int[] ATTRS_57 = new int[]{2130968852, 2130968904, 2130969012, 2130969150, 2130969374,
            2130969430, 2130969435, 2130969436, 2130969437, 2130969438, 2130969559, 2130969732};
    public static final int[] ATTRS_58 = new int[]{16843551, 16843554, 16843555, 16843556, 16843557, 16843558,
            16843559, 16843560, 16843770, 16843840, 2130968852, 2130969012, 2130969372, 2130969374, 2130969732,
            2130969734, 2130969752, 2130969753, 2130969754, 2130969755};
    /**
     * Ten entries with no constants, ending in the three consecutive values 2130969736 to
     * 2130969738 at positions 7 to 9.
     */
    public static final int[] ATTRS_59 = new int[]{2130969012, 2130969374, 2130969375, 2130969376, 2130969393,
            2130969396, 2130969397, 2130969736, 2130969737, 2130969738};
    /**
     * Sixty-eight entries with no constants. Its run from 2130969201 to 2130969251 skips both
     * 2130969232 and 2130969243. Because of those two gaps, the same id sits at different
     * positions here than in ATTRS_35 or ATTRS_36.
     */
    public static final int[] ATTRS_60 = new int[]{16842948, 16842996, 16842997, 16842999, 16843000, 16843001,
            16843002, 16843701, 16843702, 2130968655, 2130968656, 2130968657, 2130968725, 2130968811, 2130968812,
            2130969201, 2130969202, 2130969203, 2130969204, 2130969205, 2130969206, 2130969207, 2130969208,
            2130969209, 2130969210, 2130969211, 2130969212, 2130969213, 2130969214, 2130969215, 2130969216,
            2130969217, 2130969218, 2130969219, 2130969220, 2130969221, 2130969222, 2130969223, 2130969224,
            2130969225, 2130969226, 2130969227, 2130969228, 2130969229, 2130969230, 2130969231, 2130969233,
            2130969234, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241,
            2130969242, 2130969244, 2130969245, 2130969246, 2130969247, 2130969248, 2130969249, 2130969250,
            2130969251, 2130969337, 2130969341, 2130969346, 2130969350};
    public static final int[] ATTRS_61 = new int[]{16842927, 16842948, 16843046, 16843047, 16843048, 2130968890,
            2130968892, 2130969343, 2130969549};
    /**
     * Four entries. The first is shared with ATTRS_2 and ATTRS_40, where it is also position 0.
     */
    public static final int[] ATTRS_62 = new int[]{16842931, 16842996, 16842997, 16843137};
    public static final int[] ATTRS_63 = new int[]{2130969110, 2130969114};
    public static final int[] ATTRS_64 = new int[]{16843436, 16843437};
    public static final int[] ATTRS_65 = new int[]{2130968642, 2130968643, 2130968644, 2130968645};
    public static final int[] ATTRS_66 = new int[]{2130969304, 2130969305, 2130969306, 2130969307, 2130969308};
    public static final int[] ATTRS_67 = new int[]{16843296};
    /**
     * Only valid position of this one-entry set. Its id, 16843296, is position 2 of ATTRS_103.
     */
    public static final int ATTRS_67_INDEX_0 = 0;
    /**
     * Twenty-one entries at positions 0 to 20.
     */
    public static final int[] ATTRS_68 = new int[]{16842964, 16843191, 16843192, 16843193, 16843194, 16843237,
            2130968649, 2130968650, 2130968838, 2130968922, 2130969092, 2130969094, 2130969095, 2130969096,
            2130969098, 2130969099, 2130969507, 2130969540, 2130969543, 2130969590, 2130969591};
    /**
     * ATTRS_68[ATTRS_68_INDEX_6] reads 2130968649 and ATTRS_68_INDEX_8 reads 2130968838, a value
     * that ATTRS_104 skips. ATTRS_68_INDEX_20 reads the last entry, 2130969591.
     */
    public static final int ATTRS_68_INDEX_0 = 0;
    public static final int ATTRS_68_INDEX_1 = 1;
    public static final int ATTRS_68_INDEX_2 = 2;
    public static final int ATTRS_68_INDEX_3 = 3;
    public static final int ATTRS_68_INDEX_4 = 4;
    public static final int ATTRS_68_INDEX_5 = 5;
    public static final int ATTRS_68_INDEX_6 = 6;
    public static final int ATTRS_68_INDEX_7 = 7;
    public static final int ATTRS_68_INDEX_8 = 8;
    public static final int ATTRS_68_INDEX_9 = 9;
    public static final int ATTRS_68_INDEX_10 = 10;
    public static final int ATTRS_68_INDEX_11 = 11;
    public static final int ATTRS_68_INDEX_12 = 12;
    public static final int ATTRS_68_INDEX_13 = 13;
    public static final int ATTRS_68_INDEX_14 = 14;
    public static final int ATTRS_68_INDEX_15 = 15;
    public static final int ATTRS_68_INDEX_16 = 16;
    public static final int ATTRS_68_INDEX_19 = 19;
    public static final int ATTRS_68_INDEX_20 = 20;
    public static final int[] ATTRS_69 = new int[]{2130968728, 2130969538, 2130969558};
    /**
     * ATTRS_69[ATTRS_69_INDEX_2] reads 2130969558, which is position 6 of ATTRS_27.
     */
    public static final int ATTRS_69_INDEX_0 = 0;
    public static final int ATTRS_69_INDEX_1 = 1;
    public static final int ATTRS_69_INDEX_2 = 2;
    /**
     * Ten entries at positions 0 to 9.
     */
    public static final int[] ATTRS_70 = new int[]{16843277, 2130968863, 2130968864, 2130968865, 2130968866,
            2130969387, 2130969484, 2130969767, 2130969768, 2130969769};
    /**
     * ATTRS_70[ATTRS_70_INDEX_1] reads 2130968863, and ATTRS_70_INDEX_9 reads the last entry,
     * 2130969769.
     */
    public static final int ATTRS_70_INDEX_1 = 1;
    public static final int ATTRS_70_INDEX_2 = 2;
    public static final int ATTRS_70_INDEX_3 = 3;
    public static final int ATTRS_70_INDEX_4 = 4;
    public static final int ATTRS_70_INDEX_6 = 6;
    public static final int ATTRS_70_INDEX_7 = 7;
    public static final int ATTRS_70_INDEX_8 = 8;
    public static final int ATTRS_70_INDEX_9 = 9;
    public static final int[] ATTRS_71 = new int[]{16843191, 16843192, 16843193, 16843194, 2130969126,
            2130969135, 2130969136, 2130969143, 2130969144, 2130969148};
    /**
     * ATTRS_71[ATTRS_71_INDEX_4] reads 2130969126, the first value above 2.13 billion.
     * ATTRS_71_INDEX_9 reads 2130969148.
     */
    public static final int ATTRS_71_INDEX_0 = 0;
    public static final int ATTRS_71_INDEX_1 = 1;
    public static final int ATTRS_71_INDEX_2 = 2;
    public static final int ATTRS_71_INDEX_3 = 3;
    public static final int ATTRS_71_INDEX_4 = 4;
    public static final int ATTRS_71_INDEX_5 = 5;
    public static final int ATTRS_71_INDEX_6 = 6;
    public static final int ATTRS_71_INDEX_7 = 7;
    public static final int ATTRS_71_INDEX_8 = 8;
    public static final int ATTRS_71_INDEX_9 = 9;
    /**
     * Twelve entries with no constants. The shared pair 2130969540 and 2130969543 sits at
     * positions 7 and 8.
     */
    public static final int[] ATTRS_72 = new int[]{16843237, 2130968719, 2130968730, 2130968732, 2130968733,
            2130968734, 2130969507, 2130969540, 2130969543, 2130969584, 2130969590, 2130969591};
    public static final int[] ATTRS_73 = new int[]{2130968711, 2130969743};
    /**
     * ATTRS_73[ATTRS_73_INDEX_1] reads 2130969743, which is also the only entry of ATTRS_115.
     */
    public static final int ATTRS_73_INDEX_0 = 0;
    public static final int ATTRS_73_INDEX_1 = 1;
    /**
     * Same two ids in the same order as ATTRS_73, but a separate array object with its own
     * constants.
     */
    public static final int[] ATTRS_74 = new int[]{2130968711, 2130969743};
    public static final int ATTRS_74_INDEX_0 = 0;
    public static final int ATTRS_74_INDEX_1 = 1;
    public static final int[] ATTRS_75 = new int[]{2130969540, 2130969543};
    /**
     * ATTRS_75 holds exactly the pair 2130969540 and 2130969543, which also appears inside
     * ATTRS_23, ATTRS_26, ATTRS_45, ATTRS_68, ATTRS_72, ATTRS_91, ATTRS_105 and ATTRS_120 at other
     * positions.
     */
    public static final int ATTRS_75_INDEX_0 = 0;
    public static final int ATTRS_75_INDEX_1 = 1;
    public static final int[] ATTRS_76 = new int[]{16843958, 16844159, 2130969264};
    /**
     * ATTRS_76[ATTRS_76_INDEX_2] reads 2130969264. ATTRS_77 differs from this set only at position
     * 0.
     */
    public static final int ATTRS_76_INDEX_0 = 0;
    public static final int ATTRS_76_INDEX_1 = 1;
    public static final int ATTRS_76_INDEX_2 = 2;
    public static final int[] ATTRS_77 = new int[]{16842804, 16844159, 2130969264};
    /**
     * Position 0 here reads 16842804, where ATTRS_76 has 16843958; positions 1 and 2 match in both
     * sets.
     */
    public static final int ATTRS_77_INDEX_0 = 0;
    public static final int ATTRS_77_INDEX_1 = 1;
    public static final int ATTRS_77_INDEX_2 = 2;
    public static final int[] ATTRS_78 = new int[]{2130968765, 2130969151};
    public static final int[] ATTRS_79 = new int[]{2130969381, 2130969596, 2130969699};
    /**
     * ATTRS_79[ATTRS_79_INDEX_1] reads 2130969596.
     */
    public static final int ATTRS_79_INDEX_0 = 0;
    public static final int ATTRS_79_INDEX_1 = 1;
    public static final int ATTRS_79_INDEX_2 = 2;
    /**
     * Six entries, five of which also occur in ATTRS_81. The sixth, 16843232, does not, because
     * ATTRS_81 jumps from 16843231 to 16843233.
     */
    public static final int[] ATTRS_80 = new int[]{16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    /**
     * Twenty-three entries with no constants. Its 2130968589 at position 13 is the value that
     * ATTRS_18 skips.
     */
    public static final int[] ATTRS_81 = new int[]{16842754, 16842766, 16842960, 16843014, 16843156, 16843230,
            16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968589, 2130968609,
            2130968611, 2130968620, 2130968815, 2130969098, 2130969099, 2130969391, 2130969547, 2130969717};
    public static final int[] ATTRS_82 = new int[]{16842926, 16843052, 16843053, 16843054, 16843055, 16843056,
            16843057, 2130969476, 2130969593};
    public static final int[] ATTRS_83 = new int[]{2130969351, 2130969352, 2130969353, 2130969354, 2130969355,
            2130969356};
    public static final int[] ATTRS_84 = new int[]{2130968622, 2130968904, 2130969371, 2130969373, 2130969430,
            2130969732};
    public static final int[] ATTRS_85 = new int[]{2130969394, 2130969398};
    public static final int[] ATTRS_86 = new int[]{2130968625, 2130968851, 2130969193, 2130969357, 2130969372,
            2130969551};
    public static final int[] ATTRS_87 = new int[]{2130968869, 2130969194};
    public static final int[] ATTRS_88 = new int[]{2130969638, 2130969639, 2130969640};
    /**
     * Eleven entries at positions 0 to 10.
     */
    public static final int[] ATTRS_89 = new int[]{2130968649, 2130968922, 2130969125, 2130969130, 2130969131,
            2130969134, 2130969146, 2130969147, 2130969148, 2130969190, 2130969344};
    /**
     * ATTRS_89[ATTRS_89_INDEX_1] reads 2130968922, and ATTRS_89_INDEX_10 reads the last entry,
     * 2130969344.
     */
    public static final int ATTRS_89_INDEX_0 = 0;
    public static final int ATTRS_89_INDEX_1 = 1;
    public static final int ATTRS_89_INDEX_2 = 2;
    public static final int ATTRS_89_INDEX_3 = 3;
    public static final int ATTRS_89_INDEX_4 = 4;
    public static final int ATTRS_89_INDEX_5 = 5;
    public static final int ATTRS_89_INDEX_6 = 6;
    public static final int ATTRS_89_INDEX_7 = 7;
    public static final int ATTRS_89_INDEX_8 = 8;
    public static final int ATTRS_89_INDEX_9 = 9;
    public static final int ATTRS_89_INDEX_10 = 10;
    public static final int[] ATTRS_90 = new int[]{2130969070, 2130969345};
    /**
     * ATTRS_90[ATTRS_90_INDEX_0] reads 2130969070. In ATTRS_91 the same id is position 4, so these
     * constants do not carry over.
     */
    public static final int ATTRS_90_INDEX_0 = 0;
    public static final int ATTRS_90_INDEX_1 = 1;
    /**
     * Twenty-three entries, at positions 0 to 22.
     */
    public static final int[] ATTRS_91 = new int[]{16842964, 16842973, 16843039, 2130968922, 2130969070,
            2130969125, 2130969127, 2130969129, 2130969130, 2130969131, 2130969132, 2130969135, 2130969136,
            2130969137, 2130969138, 2130969139, 2130969140, 2130969141, 2130969145, 2130969148, 2130969344,
            2130969540, 2130969543};
    /**
     * ATTRS_91[ATTRS_91_INDEX_4] reads 2130969070, and ATTRS_91_INDEX_20 reads 2130969344.
     */
    public static final int ATTRS_91_INDEX_0 = 0;
    public static final int ATTRS_91_INDEX_1 = 1;
    public static final int ATTRS_91_INDEX_2 = 2;
    public static final int ATTRS_91_INDEX_3 = 3;
    public static final int ATTRS_91_INDEX_4 = 4;
    public static final int ATTRS_91_INDEX_5 = 5;
    public static final int ATTRS_91_INDEX_6 = 6;
    public static final int ATTRS_91_INDEX_7 = 7;
    public static final int ATTRS_91_INDEX_8 = 8;
    public static final int ATTRS_91_INDEX_9 = 9;
    public static final int ATTRS_91_INDEX_10 = 10;
    public static final int ATTRS_91_INDEX_11 = 11;
    public static final int ATTRS_91_INDEX_12 = 12;
    public static final int ATTRS_91_INDEX_13 = 13;
    public static final int ATTRS_91_INDEX_14 = 14;
    public static final int ATTRS_91_INDEX_15 = 15;
    public static final int ATTRS_91_INDEX_16 = 16;
    public static final int ATTRS_91_INDEX_17 = 17;
    public static final int ATTRS_91_INDEX_18 = 18;
    public static final int ATTRS_91_INDEX_19 = 19;
    public static final int ATTRS_91_INDEX_20 = 20;
    public static final int[] ATTRS_92 = new int[]{2130968761, 2130969637};
    public static final int[] ATTRS_93 = new int[]{2130968897, 2130968898, 2130968899, 2130969263, 2130969333,
            2130969340, 2130969377, 2130969385, 2130969399, 2130969718, 2130969719, 2130969720};
    /**
     * Three entries. The first, 16843126, is also position 1 of ATTRS_109.
     */
    public static final int[] ATTRS_94 = new int[]{16843126, 16843465, 2130969409};
    public static final int[] ATTRS_95 = new int[]{2130969581};
    public static final int[] ATTRS_96 = new int[]{16842972, 16843551, 2130969232, 2130969372, 2130969749};
    public static final int[] ATTRS_97 = new int[]{2130969327};
    /**
     * Only valid position, holding 2130969327, the id at position 1 of ATTRS_30.
     */
    public static final int ATTRS_97_INDEX_0 = 0;
    public static final int[] ATTRS_98 = new int[]{2130969348, 2130969745};
    public static final int[] ATTRS_99 = new int[]{2130969414, 2130969420};
    /**
     * Twelve entries with no constants. Values 2130968964 to 2130968968 are consecutive at
     * positions 3 to 7.
     */
    public static final int[] ATTRS_100 = new int[]{16842948, 16842987, 16842993, 2130968964, 2130968965,
            2130968966, 2130968967, 2130968968, 2130969195, 2130969502, 2130969568, 2130969574};
    public static final int[] ATTRS_101 = new int[]{2130969120};
    /**
     * Only valid position, holding 2130969120.
     */
    public static final int ATTRS_101_INDEX_0 = 0;
    public static final int[] ATTRS_102 = new int[]{2130968666};
    /**
     * Only valid position, holding 2130968666, the value missing between ATTRS_23 positions 7 and
     * 8.
     */
    public static final int ATTRS_102_INDEX_0 = 0;
    /**
     * Seventeen entries with no constants. Position 2 holds 16843296, the only id of ATTRS_67.
     */
    public static final int[] ATTRS_103 = new int[]{16842970, 16843039, 16843296, 16843364, 2130968767,
            2130968807, 2130968871, 2130969015, 2130969100, 2130969192, 2130969480, 2130969481, 2130969523,
            2130969524, 2130969594, 2130969603, 2130969750};
    public static final int[] ATTRS_104 = new int[]{2130968833, 2130968834, 2130968835, 2130968836, 2130968837,
            2130968839, 2130968840, 2130968841, 2130968842, 2130968843};
    /**
     * ATTRS_104[ATTRS_104_INDEX_4] reads 2130968837 but ATTRS_104_INDEX_5 reads 2130968839,
     * because 2130968838 is absent here.
     */
    public static final int ATTRS_104_INDEX_0 = 0;
    public static final int ATTRS_104_INDEX_1 = 1;
    public static final int ATTRS_104_INDEX_2 = 2;
    public static final int ATTRS_104_INDEX_3 = 3;
    public static final int ATTRS_104_INDEX_4 = 4;
    public static final int ATTRS_104_INDEX_5 = 5;
    public static final int ATTRS_104_INDEX_6 = 6;
    public static final int ATTRS_104_INDEX_7 = 7;
    public static final int ATTRS_104_INDEX_8 = 8;
    public static final int ATTRS_104_INDEX_9 = 9;
    /**
     * Eleven entries. Positions 0 to 6 are the consecutive run 2130968822 to 2130968828.
     */
    public static final int[] ATTRS_105 = new int[]{2130968822, 2130968823, 2130968824, 2130968825, 2130968826,
            2130968827, 2130968828, 2130969540, 2130969543, 2130969590, 2130969591};
    public static final int[] ATTRS_106 = new int[]{16842766, 16842788, 16843078, 16843486, 16843487, 2130969067,
            2130969068, 2130969188, 2130969189, 2130969677, 2130969678, 2130969679, 2130969680, 2130969681,
            2130969689, 2130969690, 2130969691, 2130969695, 2130969722, 2130969723, 2130969724, 2130969726};
    /**
     * ATTRS_106[ATTRS_106_INDEX_5] reads 2130969067, and ATTRS_106_INDEX_18 reads 2130969722,
     * which is position 6 of ATTRS_20.
     */
    public static final int ATTRS_106_INDEX_0 = 0;
    public static final int ATTRS_106_INDEX_2 = 2;
    public static final int ATTRS_106_INDEX_3 = 3;
    public static final int ATTRS_106_INDEX_4 = 4;
    public static final int ATTRS_106_INDEX_5 = 5;
    public static final int ATTRS_106_INDEX_6 = 6;
    public static final int ATTRS_106_INDEX_7 = 7;
    public static final int ATTRS_106_INDEX_8 = 8;
    public static final int ATTRS_106_INDEX_9 = 9;
    public static final int ATTRS_106_INDEX_10 = 10;
    public static final int ATTRS_106_INDEX_11 = 11;
    public static final int ATTRS_106_INDEX_12 = 12;
    public static final int ATTRS_106_INDEX_13 = 13;
    public static final int ATTRS_106_INDEX_14 = 14;
    public static final int ATTRS_106_INDEX_15 = 15;
    public static final int ATTRS_106_INDEX_16 = 16;
    public static final int ATTRS_106_INDEX_17 = 17;
    public static final int ATTRS_106_INDEX_18 = 18;
    public static final int ATTRS_106_INDEX_19 = 19;
    public static final int ATTRS_106_INDEX_20 = 20;
    public static final int ATTRS_106_INDEX_21 = 21;
    public static final int[] ATTRS_107 = new int[]{2130969564, 2130969565, 2130969566};
    public static final int[] ATTRS_108 = new int[]{16843039, 2130968610, 2130968623, 2130968646, 2130968649,
            2130968650, 2130968922, 2130969334};
    /**
     * Eight entries, each with a constant. ATTRS_108[ATTRS_108_INDEX_7] reads 2130969334.
     */
    public static final int ATTRS_108_INDEX_0 = 0;
    public static final int ATTRS_108_INDEX_1 = 1;
    public static final int ATTRS_108_INDEX_2 = 2;
    public static final int ATTRS_108_INDEX_3 = 3;
    public static final int ATTRS_108_INDEX_4 = 4;
    public static final int ATTRS_108_INDEX_5 = 5;
    public static final int ATTRS_108_INDEX_6 = 6;
    public static final int ATTRS_108_INDEX_7 = 7;
    public static final int[] ATTRS_109 = new int[]{16842930, 16843126, 16843131, 16843362, 2130969471};
    public static final int[] ATTRS_110 = new int[]{16842960, 2130968813};
    /**
     * Same six ids in the same order as ATTRS_8, but a distinct array object.
     */
    public static final int[] ATTRS_111 = new int[]{16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    /**
     * Single entry, 16843161, shared with ATTRS_9 at position 1 and with ATTRS_10 at position 0.
     */
    public static final int[] ATTRS_112 = new int[]{16843161};
    public static final int[] ATTRS_113 = new int[]{2130968877};
    public static final int[] ATTRS_114 = new int[]{16843044, 16843045, 16843074, 2130969552, 2130969572,
            2130969604, 2130969605, 2130969607, 2130969682, 2130969683, 2130969684, 2130969721, 2130969728,
            2130969729};
    /**
     * Single entry, 2130969743, which is position 1 of both ATTRS_73 and ATTRS_74.
     */
    public static final int[] ATTRS_115 = new int[]{2130969743};
    public static final int[] ATTRS_116 = new int[]{16842754, 16842994, 16843087};
    public static final int[] ATTRS_117 = new int[]{2130969610, 2130969611, 2130969612, 2130969613, 2130969614,
            2130969615, 2130969616, 2130969617, 2130969618, 2130969619, 2130969620, 2130969621, 2130969622,
            2130969623, 2130969624, 2130969625, 2130969626, 2130969627, 2130969628, 2130969629, 2130969630,
            2130969631, 2130969632, 2130969634, 2130969635, 2130969636};
    /**
     * Values run from 2130969610 upward and skip 2130969633. ATTRS_117_INDEX_22 reads 2130969632,
     * ATTRS_117_INDEX_23 reads 2130969634, and ATTRS_117_INDEX_25 reads the last entry,
     * 2130969636.
     */
    public static final int ATTRS_117_INDEX_0 = 0;
    public static final int ATTRS_117_INDEX_1 = 1;
    public static final int ATTRS_117_INDEX_2 = 2;
    public static final int ATTRS_117_INDEX_3 = 3;
    public static final int ATTRS_117_INDEX_4 = 4;
    public static final int ATTRS_117_INDEX_5 = 5;
    public static final int ATTRS_117_INDEX_6 = 6;
    public static final int ATTRS_117_INDEX_7 = 7;
    public static final int ATTRS_117_INDEX_8 = 8;
    public static final int ATTRS_117_INDEX_9 = 9;
    public static final int ATTRS_117_INDEX_10 = 10;
    public static final int ATTRS_117_INDEX_11 = 11;
    public static final int ATTRS_117_INDEX_12 = 12;
    public static final int ATTRS_117_INDEX_13 = 13;
    public static final int ATTRS_117_INDEX_14 = 14;
    public static final int ATTRS_117_INDEX_15 = 15;
    public static final int ATTRS_117_INDEX_16 = 16;
    public static final int ATTRS_117_INDEX_17 = 17;
    public static final int ATTRS_117_INDEX_18 = 18;
    public static final int ATTRS_117_INDEX_19 = 19;
    public static final int ATTRS_117_INDEX_20 = 20;
    public static final int ATTRS_117_INDEX_21 = 21;
    public static final int ATTRS_117_INDEX_22 = 22;
    public static final int ATTRS_117_INDEX_23 = 23;
    public static final int ATTRS_117_INDEX_24 = 24;
    public static final int ATTRS_117_INDEX_25 = 25;
    /**
     * Sixteen entries: twelve near 16.8 million, then four larger ones.
     */
    public static final int[] ATTRS_118 = new int[]{16842901, 16842902, 16842903, 16842904, 16842906, 16842907,
            16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130968999, 2130969008, 2130969641,
            2130969671};
    /**
     * ATTRS_118[ATTRS_118_INDEX_12] reads 2130968999, and ATTRS_118_INDEX_14 reads 2130969641.
     */
    public static final int ATTRS_118_INDEX_0 = 0;
    public static final int ATTRS_118_INDEX_1 = 1;
    public static final int ATTRS_118_INDEX_2 = 2;
    public static final int ATTRS_118_INDEX_3 = 3;
    public static final int ATTRS_118_INDEX_4 = 4;
    public static final int ATTRS_118_INDEX_5 = 5;
    public static final int ATTRS_118_INDEX_6 = 6;
    public static final int ATTRS_118_INDEX_7 = 7;
    public static final int ATTRS_118_INDEX_8 = 8;
    public static final int ATTRS_118_INDEX_9 = 9;
    public static final int ATTRS_118_INDEX_10 = 10;
    public static final int ATTRS_118_INDEX_12 = 12;
    public static final int ATTRS_118_INDEX_14 = 14;
    public static final int[] ATTRS_119 = new int[]{2130969668};
    /**
     * Only valid position, holding 2130969668.
     */
    public static final int ATTRS_119_INDEX_0 = 0;
    /**
     * Sixty-five entries at positions 0 to 64: five values near 16.8 million, then sixty larger
     * ones.
     */
    public static final int[] ATTRS_120 = new int[]{16842766, 16842906, 16843039, 16843071, 16843088, 2130968676,
            2130968677, 2130968678, 2130968679, 2130968680, 2130968681, 2130968682, 2130968683, 2130968684,
            2130968685, 2130968686, 2130968844, 2130968845, 2130968846, 2130968847, 2130968848, 2130968849,
            2130968926, 2130968927, 2130968928, 2130968929, 2130968930, 2130968931, 2130968935, 2130968936,
            2130968937, 2130968938, 2130968939, 2130968941, 2130968942, 2130968945, 2130969074, 2130969075,
            2130969076, 2130969077, 2130969083, 2130969084, 2130969085, 2130969086, 2130969425, 2130969426,
            2130969427, 2130969428, 2130969429, 2130969442, 2130969443, 2130969444, 2130969473, 2130969474,
            2130969475, 2130969540, 2130969543, 2130969576, 2130969577, 2130969578, 2130969579, 2130969580,
            2130969600, 2130969601, 2130969602};
    /**
     * ATTRS_120[ATTRS_120_INDEX_5] reads 2130968676, the first value above 2.13 billion.
     * ATTRS_120_INDEX_64 reads the last entry, 2130969602.
     */
    public static final int ATTRS_120_INDEX_0 = 0;
    public static final int ATTRS_120_INDEX_1 = 1;
    public static final int ATTRS_120_INDEX_2 = 2;
    public static final int ATTRS_120_INDEX_3 = 3;
    public static final int ATTRS_120_INDEX_4 = 4;
    public static final int ATTRS_120_INDEX_5 = 5;
    public static final int ATTRS_120_INDEX_6 = 6;
    public static final int ATTRS_120_INDEX_7 = 7;
    public static final int ATTRS_120_INDEX_8 = 8;
    public static final int ATTRS_120_INDEX_9 = 9;
    public static final int ATTRS_120_INDEX_10 = 10;
    public static final int ATTRS_120_INDEX_11 = 11;
    public static final int ATTRS_120_INDEX_12 = 12;
    public static final int ATTRS_120_INDEX_13 = 13;
    public static final int ATTRS_120_INDEX_14 = 14;
    public static final int ATTRS_120_INDEX_15 = 15;
    public static final int ATTRS_120_INDEX_16 = 16;
    public static final int ATTRS_120_INDEX_17 = 17;
    public static final int ATTRS_120_INDEX_18 = 18;
    public static final int ATTRS_120_INDEX_19 = 19;
    public static final int ATTRS_120_INDEX_20 = 20;
    public static final int ATTRS_120_INDEX_21 = 21;
    public static final int ATTRS_120_INDEX_22 = 22;
    public static final int ATTRS_120_INDEX_23 = 23;
    public static final int ATTRS_120_INDEX_24 = 24;
    public static final int ATTRS_120_INDEX_25 = 25;
    public static final int ATTRS_120_INDEX_26 = 26;
    public static final int ATTRS_120_INDEX_27 = 27;
    public static final int ATTRS_120_INDEX_28 = 28;
    public static final int ATTRS_120_INDEX_29 = 29;
    public static final int ATTRS_120_INDEX_30 = 30;
    public static final int ATTRS_120_INDEX_31 = 31;
    public static final int ATTRS_120_INDEX_32 = 32;
    public static final int ATTRS_120_INDEX_33 = 33;
    public static final int ATTRS_120_INDEX_34 = 34;
    public static final int ATTRS_120_INDEX_35 = 35;
    public static final int ATTRS_120_INDEX_36 = 36;
    public static final int ATTRS_120_INDEX_37 = 37;
    public static final int ATTRS_120_INDEX_38 = 38;
    public static final int ATTRS_120_INDEX_39 = 39;
    public static final int ATTRS_120_INDEX_40 = 40;
    public static final int ATTRS_120_INDEX_41 = 41;
    public static final int ATTRS_120_INDEX_42 = 42;
    public static final int ATTRS_120_INDEX_43 = 43;
    public static final int ATTRS_120_INDEX_44 = 44;
    public static final int ATTRS_120_INDEX_45 = 45;
    public static final int ATTRS_120_INDEX_46 = 46;
    public static final int ATTRS_120_INDEX_47 = 47;
    public static final int ATTRS_120_INDEX_48 = 48;
    public static final int ATTRS_120_INDEX_49 = 49;
    public static final int ATTRS_120_INDEX_50 = 50;
    public static final int ATTRS_120_INDEX_51 = 51;
    public static final int ATTRS_120_INDEX_52 = 52;
    public static final int ATTRS_120_INDEX_53 = 53;
    public static final int ATTRS_120_INDEX_54 = 54;
    public static final int ATTRS_120_INDEX_57 = 57;
    public static final int ATTRS_120_INDEX_58 = 58;
    public static final int ATTRS_120_INDEX_59 = 59;
    public static final int ATTRS_120_INDEX_60 = 60;
    public static final int ATTRS_120_INDEX_61 = 61;
    public static final int ATTRS_120_INDEX_62 = 62;
    public static final int ATTRS_120_INDEX_63 = 63;
    public static final int ATTRS_120_INDEX_64 = 64;
    public static final int[] ATTRS_121 = new int[]{16842804, 2130968932, 2130968933};
    /**
     * ATTRS_121[ATTRS_121_INDEX_0] reads 16842804, and ATTRS_121_INDEX_2 reads 2130968933.
     */
    public static final int ATTRS_121_INDEX_0 = 0;
    public static final int ATTRS_121_INDEX_1 = 1;
    public static final int ATTRS_121_INDEX_2 = 2;
    /**
     * Thirty entries with no constants. The run 2130968816 to 2130968821 fills positions 5 to 10
     * here but positions 3 to 8 in ATTRS_1.
     */
    public static final int[] ATTRS_122 = new int[]{16842927, 16843072, 2130968705, 2130968776, 2130968777,
            2130968816, 2130968817, 2130968818, 2130968819, 2130968820, 2130968821, 2130969282, 2130969283,
            2130969335, 2130969344, 2130969379, 2130969380, 2130969471, 2130969595, 2130969597, 2130969598,
            2130969698, 2130969702, 2130969703, 2130969704, 2130969705, 2130969706, 2130969707, 2130969708,
            2130969709};
    public static final int[] ATTRS_123 = new int[]{16842804, 16842965, 16842998, 16843071, 16843072, 16843087,
            2130968649};
    /**
     * ATTRS_123[ATTRS_123_INDEX_3] reads 16843071, and ATTRS_123_INDEX_6 reads the last entry,
     * 2130968649.
     */
    public static final int ATTRS_123_INDEX_0 = 0;
    public static final int ATTRS_123_INDEX_1 = 1;
    public static final int ATTRS_123_INDEX_2 = 2;
    public static final int ATTRS_123_INDEX_3 = 3;
    public static final int ATTRS_123_INDEX_4 = 4;
    public static final int ATTRS_123_INDEX_5 = 5;
    public static final int ATTRS_123_INDEX_6 = 6;
    /**
     * Eleven entries, identical in order to positions 1 to 11 of ATTRS_55.
     */
    public static final int[] ATTRS_124 = new int[]{16843552, 16843553, 16843554, 16843555, 16843556, 16843557,
            16843558, 16843559, 16843560, 16843770, 16843840};
    public static final int[] ATTRS_125 = new int[]{16842960, 2130968639, 2130968809, 2130968810, 2130968918,
            2130969194, 2130969369, 2130969430, 2130969575, 2130969731, 2130969733};
    public static final int[] ATTRS_126 = new int[]{2130968813, 2130969489, 2130969490, 2130969491, 2130969492};
    public static final int[] ATTRS_127 = new int[]{16842752, 16842970, 2130969416, 2130969419, 2130969674};
    public static final int[] ATTRS_128 = new int[]{16842964, 2130968649, 2130968650};
    public static final int[] ATTRS_129 = new int[]{16842948};
    /**
     * Three entries. The first, 16842960, is also position 0 of ATTRS_9, ATTRS_110 and ATTRS_125.
     */
    public static final int[] ATTRS_130 = new int[]{16842960, 16842994, 16842995};
}
