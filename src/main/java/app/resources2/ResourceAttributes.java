/*
 * Holds two kinds of static data and no behaviour: int arrays that each list a set of ids, and int
 * fields whose values are zero-based positions into such arrays. A position only means something
 * when it is paired with the array it was counted against, because the same id can sit at
 * different positions in different arrays. The class is abstract and declares no methods, so it is
 * reached only through its static members. No field is final, so any code can reassign an array,
 * overwrite its elements or change an index, and every later reader sees the change. Because the
 * fields are not compile-time constants, callers read the current value from the class each time.
 */
package app.resources2;

/**
 * Styleable attribute id arrays and the attribute indices into them.
 */
public abstract class ResourceAttributes {
    /**
     * Holds 29 ids in ascending order, so its valid positions run from 0 to 28, and reading
     * position 29 or beyond throws ArrayIndexOutOfBoundsException. Inserting an id shifts every
     * later id up by one. Any index counted against the old layout would then read the id that
     * used to sit one position before.
     */
    public static int[] styleableLowerA = {2130968699, 2130968706, 2130968707, 2130968943, 2130968944, 2130968945, 2130968946, 2130968947, 2130968948, 2130968988, 2130969015, 2130969016, 2130969052, 2130969166, 2130969173, 2130969181, 2130969182, 2130969188, 2130969209, 2130969232, 2130969368, 2130969481, 2130969537, 2130969556, 2130969557, 2130969710, 2130969714, 2130969850, 2130969863};
    /**
     * Has a single element, so 0 is its only valid position. The id 16842931 also sits at position
     * 0 of styleableLowerR2, styleableLowerV3 and styleableLowerT5.
     */
    public static int[] styleableLowerB = {16842931};
    public static int[] styleableLowerC = {16843071};
    /**
     * Has zero length, so it has no valid position at all and any indexed read throws
     * ArrayIndexOutOfBoundsException. A loop bounded by its length runs no times.
     */
    public static int[] styleableLowerD = new int[0];
    /**
     * Five of its six ids also appear in styleableLowerA, but not at the same positions. Position
     * 2 here holds 2130968866, which styleableLowerA lacks, while position 2 there holds
     * 2130968707. An index counted for one of these arrays therefore can't be reused for the
     * other.
     */
    public static int[] styleableLowerE = {2130968699, 2130968706, 2130968866, 2130969166, 2130969714, 2130969863};
    public static int[] styleableLowerF = {2130969078, 2130969215};
    public static int[] styleableLowerG = {16842994, 2130968781, 2130968782, 2130969356, 2130969357, 2130969477, 2130969630, 2130969657};
    /**
     * Has the same six ids in the same order as styleableLowerQ6. Each array initializer creates
     * its own array, so writing an element of one leaves the other unchanged.
     */
    public static int[] styleableLowerH = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static int[] styleableLowerI = {16842960, 16843161};
    /**
     * Its first id, 16843161, is also position 1 of styleableLowerI and the only entry of
     * styleableLowerR6. The same id thus sits at position 0 here and at position 1 there.
     */
    public static int[] styleableLowerJ = {16843161, 16843849, 16843850, 16843851};
    public static int[] styleableLowerK = {16842964, 16843919, 16844096, 2130969052, 2130969079, 2130969346, 2130969347, 2130969699};
    public static int[] styleableLowerT = {2130969693, 2130969694, 2130969696, 2130969697};
    public static int[] styleableLowerU = {2130969341, 2130969342, 2130969343};
    public static int[] styleableLowerY = {16843033, 2130969684, 2130969848, 2130969849};
    public static int[] styleableLowerZ = {16843074, 2130969843, 2130969844, 2130969845};
    /**
     * Holds 7 ids with positions 0 to 6. 16842804 at position 0 also opens styleableUpperB,
     * styleableUpperE0, styleableUpperE8, styleableUpperJ8 and styleableUpperW4.
     */
    public static int[] styleableUpperA = {16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667};
    /**
     * Holds 22 ids, so positions 0 to 21 are valid. The run from 2130968692 to 2130968696 fills
     * positions 1 to 5.
     */
    public static int[] styleableUpperB = {16842804, 2130968692, 2130968693, 2130968694, 2130968695, 2130968696, 2130969031, 2130969032, 2130969033, 2130969034, 2130969036, 2130969037, 2130969038, 2130969039, 2130969056, 2130969111, 2130969144, 2130969153, 2130969261, 2130969349, 2130969764, 2130969819};
    /**
     * Holds over a hundred ids. The index fields go as high as 66, and only arrays of at least 67
     * entries can be read at that position without throwing. This array, styleableLowerM2,
     * styleableLowerN2, styleableLowerP2, styleableLowerT3 and styleableLowerQ7 are long enough.
     */
    public static int[] styleableUpperC = {16842839, 16842926, 2130968578, 2130968579, 2130968580, 2130968581, 2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587, 2130968588, 2130968589, 2130968590, 2130968592, 2130968593, 2130968594, 2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600, 2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606, 2130968607, 2130968608, 2130968609, 2130968610, 2130968615, 2130968664, 2130968665, 2130968666, 2130968667, 2130968691, 2130968755, 2130968774, 2130968775, 2130968776, 2130968777, 2130968778, 2130968784, 2130968785, 2130968813, 2130968823, 2130968879, 2130968880, 2130968881, 2130968883, 2130968884, 2130968885, 2130968886, 2130968903, 2130968905, 2130968916, 2130968958, 2130969006, 2130969011, 2130969012, 2130969021, 2130969026, 2130969043, 2130969044, 2130969048, 2130969049, 2130969051, 2130969181, 2130969203, 2130969352, 2130969353, 2130969354, 2130969355, 2130969358, 2130969359, 2130969360, 2130969361, 2130969362, 2130969363, 2130969364, 2130969365, 2130969366, 2130969509, 2130969510, 2130969511, 2130969536, 2130969538, 2130969565, 2130969567, 2130969568, 2130969569, 2130969600, 2130969605, 2130969607, 2130969608, 2130969669, 2130969670, 2130969727, 2130969787, 2130969789, 2130969790, 2130969791, 2130969793, 2130969794, 2130969795, 2130969796, 2130969807, 2130969808, 2130969866, 2130969867, 2130969869, 2130969870, 2130969908, 2130969923, 2130969924, 2130969925, 2130969926, 2130969927, 2130969928, 2130969929, 2130969930, 2130969931, 2130969932};
    /**
     * Holds 12 ids with positions 0 to 11. The first six ids are app-range values; the
     * framework-range values that open many other arrays are absent here.
     */
    public static int[] styleableUpperD = {2130968700, 2130968710, 2130968711, 2130968713, 2130968714, 2130968715, 2130969183, 2130969184, 2130969416, 2130969488, 2130969906, 2130969907};
    public static int[] styleableUpperQ = {16843065, 2130969171, 2130969210, 2130969436, 2130969619, 2130969621, 2130969879, 2130969882, 2130969884};
    /**
     * Holds 12 ids. Its last three, 2130969502, 2130969504 and 2130969505, sit at positions 9 to
     * 11 here, at 16 to 18 in styleableLowerF0 and at 3 to 5 in styleableLowerK3.
     */
    public static int[] styleableUpperR = {2130968708, 2130969052, 2130969096, 2130969097, 2130969098, 2130969099, 2130969100, 2130969174, 2130969480, 2130969502, 2130969504, 2130969505};
    public static int[] styleableLowerE0 = {16843072, 2130969226};
    /**
     * Holds 22 ids with positions 0 to 21, and ends with 2130969612 and 2130969615. That same pair
     * makes up the whole of styleableUpperP4.
     */
    public static int[] styleableLowerF0 = {16843039, 16843040, 16843840, 2130968708, 2130968725, 2130968726, 2130968727, 2130968728, 2130968729, 2130968731, 2130968732, 2130968733, 2130969160, 2130969373, 2130969374, 2130969375, 2130969502, 2130969504, 2130969505, 2130969508, 2130969612, 2130969615};
    /**
     * Has one element, so only position 0 is valid.
     */
    public static int[] styleableUpperB0 = {2130968673};
    /**
     * Holds 13 ids. 2130968952 is at position 10 here but at position 3 in styleableUpperT5,
     * because that array also lists 2130968951.
     */
    public static int[] styleableUpperC0 = {16843071, 16843072, 2130968789, 2130968790, 2130968791, 2130968793, 2130968794, 2130968795, 2130968949, 2130968950, 2130968952, 2130968953, 2130968955};
    /**
     * Holds 42 ids with positions 0 to 41. Its first seven entries are the smaller values, and the
     * larger ids follow in ascending order.
     */
    public static int[] styleableUpperE0 = {16842804, 16842901, 16842904, 16842923, 16843039, 16843087, 16843237, 2130968816, 2130968817, 2130968821, 2130968822, 2130968824, 2130968825, 2130968826, 2130968828, 2130968829, 2130968830, 2130968831, 2130968832, 2130968833, 2130968834, 2130968839, 2130968840, 2130968841, 2130968843, 2130968859, 2130968860, 2130968861, 2130968862, 2130968863, 2130968864, 2130968865, 2130969068, 2130969172, 2130969189, 2130969194, 2130969583, 2130969612, 2130969615, 2130969626, 2130969809, 2130969824};
    public static int[] styleableLowerT1 = {2130968815, 2130968835, 2130968836, 2130968837, 2130969609, 2130969658, 2130969660};
    public static int[] styleableUpperB1 = {2130969211, 2130969213, 2130969214};
    public static int[] styleableUpperC1 = {2130968855, 2130968858};
    public static int[] styleableUpperF1 = {2130968856, 2130969404, 2130969610};
    /**
     * Holds 23 ids with positions 0 to 22. 2130969081 through 2130969088 fill positions 4 to 11 as
     * a consecutive run.
     */
    public static int[] styleableUpperJ1 = {2130968870, 2130968871, 2130968872, 2130968956, 2130969081, 2130969082, 2130969083, 2130969084, 2130969085, 2130969086, 2130969087, 2130969088, 2130969095, 2130969155, 2130969420, 2130969590, 2130969592, 2130969700, 2130969850, 2130969852, 2130969853, 2130969860, 2130969865};
    public static int[] styleableLowerH2 = {2130969271, 2130969272};
    public static int[] styleableLowerK2 = {16843173, 16843551, 16844359, 2130968674, 2130969257};
    public static int[] styleableLowerL2 = {16843015, 2130968779, 2130968786, 2130968787};
    /**
     * Shares a long run starting at 2130969273 with styleableLowerN2, styleableLowerP2 and
     * styleableLowerT3, but the runs are not identical. This one contains 2130969291 and
     * 2130969314, which styleableLowerP2 omits, so every id after each gap sits at a different
     * position in the two arrays.
     */
    public static int[] styleableLowerM2 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968678, 2130968679, 2130968720, 2130968721, 2130968722, 2130968808, 2130968938, 2130968939, 2130969030, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969162, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969320, 2130969321, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969334, 2130969345, 2130969471, 2130969472, 2130969517, 2130969525, 2130969534, 2130969559, 2130969560, 2130969561, 2130969887, 2130969889, 2130969891, 2130969913};
    /**
     * Another long array. It lists 2130969307, which styleableLowerT3 skips, so ids after that
     * point are one position further along here than there.
     */
    public static int[] styleableLowerN2 = {16842948, 16842965, 16842966, 16842967, 16842968, 16842969, 16842972, 16842996, 16842997, 16842998, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843699, 16843700, 16843701, 16843702, 16843840, 16844091, 16844092, 2130968720, 2130968721, 2130968722, 2130968808, 2130968847, 2130968848, 2130968849, 2130968850, 2130968851, 2130968935, 2130968938, 2130968939, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969162, 2130969264, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969320, 2130969321, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969334, 2130969339, 2130969345};
    public static int[] styleableLowerO2 = {2130968941, 2130969530};
    /**
     * Omits 2130969291 and 2130969314 from the run it shares with styleableLowerM2. An index
     * counted on styleableLowerM2 past those ids reads one or two positions off when applied here.
     */
    public static int[] styleableLowerP2 = {16842948, 16842960, 16842972, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843039, 16843040, 16843071, 16843072, 16843189, 16843190, 16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843701, 16843702, 16843770, 16843840, 2130968678, 2130968679, 2130968720, 2130968721, 2130968722, 2130968808, 2130968934, 2130968938, 2130968939, 2130969004, 2130969030, 2130969124, 2130969125, 2130969126, 2130969127, 2130969128, 2130969129, 2130969130, 2130969131, 2130969132, 2130969133, 2130969134, 2130969135, 2130969136, 2130969138, 2130969139, 2130969140, 2130969141, 2130969142, 2130969162, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969307, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969315, 2130969316, 2130969317, 2130969318, 2130969320, 2130969321, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969334, 2130969345, 2130969471, 2130969472, 2130969517, 2130969525, 2130969534, 2130969561, 2130969889, 2130969891};
    public static int[] styleableLowerQ2 = {2130969256, 2130969698};
    /**
     * Holds 7 ids. It opens with the same 16842931 that forms all of styleableLowerB.
     */
    public static int[] styleableLowerR2 = {16842931, 2130969268, 2130969269, 2130969270, 2130969319, 2130969332, 2130969333};
    /**
     * Holds 11 ids with positions 0 to 10. 2130968982 through 2130968987 fill positions 1 to 6.
     */
    public static int[] styleableLowerS2 = {2130968689, 2130968982, 2130968983, 2130968984, 2130968985, 2130968986, 2130968987, 2130968989, 2130968990, 2130968991, 2130969433};
    public static int[] styleableLowerT2 = {2130968686, 2130968687, 2130968717, 2130968878, 2130969035, 2130969159, 2130969668, 2130969831};
    public static int[] styleableLowerU2 = {2130969052};
    public static int[] styleableLowerV2 = {2130968869, 2130969052, 2130969089, 2130969172, 2130969626, 2130969640};
    public static int[] styleableUpperB2 = {2130968723, 2130968724};
    /**
     * Holds 17 ids with positions 0 to 16, opening with 16842766. That id also opens
     * styleableLowerH5 and styleableLowerD6.
     */
    public static int[] styleableUpperE2 = {16842766, 2130968708, 2130968709, 2130968754, 2130969052, 2130969068, 2130969101, 2130969102, 2130969172, 2130969185, 2130969418, 2130969554, 2130969583, 2130969612, 2130969615, 2130969626, 2130969900};
    /**
     * Has one element, 2130968723, which equals position 0 of styleableUpperB2.
     */
    public static int[] styleableUpperU2 = {2130968723};
    public static int[] styleableUpperW2 = {2130969243, 2130969350};
    /**
     * Holds seven consecutive ids, so position p holds 2130969145 + p; for example, position 3
     * holds 2130969148. The arithmetic holds only while nothing is inserted or removed.
     */
    public static int[] styleableUpperZ2 = {2130969145, 2130969146, 2130969147, 2130969148, 2130969149, 2130969150, 2130969151};
    /**
     * Holds 10 ids with positions 0 to 9. The five smaller values come first, then 2130969143
     * onward.
     */
    public static int[] styleableLowerA3 = {16844082, 16844083, 16844095, 16844143, 16844144, 2130969143, 2130969152, 2130969153, 2130969154, 2130969896};
    public static int[] styleableLowerB3 = {16843017, 16843264, 2130969156};
    /**
     * Holds three ids. styleableLowerG3 is this array without its middle entry, so 16842961 is at
     * position 2 here but at position 1 there.
     */
    public static int[] styleableLowerF3 = {16842755, 16842960, 16842961};
    public static int[] styleableLowerG3 = {16842755, 16842961};
    public static int[] styleableLowerH3 = {16843165, 16843166, 16843169, 16843170, 16843171, 16843172, 16843265, 16843275, 16844048, 16844049, 16844050, 16844051};
    public static int[] styleableLowerI3 = {16843173, 16844052};
    /**
     * Holds 14 ids with positions 0 to 13. 2130969204 through 2130969207 fill positions 5 to 8.
     */
    public static int[] styleableLowerJ3 = {2130968676, 2130968751, 2130968772, 2130968957, 2130968979, 2130969204, 2130969205, 2130969206, 2130969207, 2130969500, 2130969585, 2130969586, 2130969587, 2130969915};
    /**
     * Holds 7 ids. It begins with 2130969373, 2130969374 and 2130969375, which also sit at
     * positions 13 to 15 of styleableLowerF0.
     */
    public static int[] styleableLowerK3 = {2130969373, 2130969374, 2130969375, 2130969502, 2130969504, 2130969505, 2130969508};
    /**
     * Holds 19 ids. Its first ten run from 16843551 to 16843560 without a gap, so position p holds
     * 16843551 + p for p from 0 to 9.
     */
    public static int[] styleableLowerO3 = {16843551, 16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968981, 2130969158, 2130969471, 2130969473, 2130969887, 2130969889, 2130969891};
    /**
     * Holds 21 ids and matches styleableLowerR3 at positions 0 to 15, but the tails differ by one.
     * Position 16 here holds 2130969917, while position 16 of styleableLowerR3 holds 2130969916.
     */
    public static int[] styleableLowerP3 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968981, 2130969158, 2130969471, 2130969473, 2130969889, 2130969891, 2130969917, 2130969918, 2130969919, 2130969920, 2130969921};
    public static int[] styleableLowerQ3 = {2130968981, 2130969030, 2130969158, 2130969254, 2130969473, 2130969517, 2130969519, 2130969520, 2130969521, 2130969522, 2130969662, 2130969889};
    /**
     * Holds 21 ids, ending with 2130969916 to 2130969920. styleableLowerP3 ends with 2130969917 to
     * 2130969921, so the same index reads a different id from the two arrays at positions 16 to
     * 20.
     */
    public static int[] styleableLowerR3 = {16843551, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130968981, 2130969158, 2130969471, 2130969473, 2130969889, 2130969891, 2130969916, 2130969917, 2130969918, 2130969919, 2130969920};
    public static int[] styleableLowerS3 = {2130969158, 2130969473, 2130969474, 2130969475, 2130969490, 2130969492, 2130969493, 2130969893, 2130969894, 2130969895, 2130969910, 2130969911, 2130969912};
    /**
     * Holds 76 ids, so positions 0 to 75 are valid and an index of 76 or more throws here. It
     * skips 2130969307 within the long shared run.
     */
    public static int[] styleableLowerT3 = {16842948, 16842996, 16842997, 16842999, 16843000, 16843001, 16843002, 16843701, 16843702, 2130968720, 2130968721, 2130968722, 2130968808, 2130968938, 2130968939, 2130969162, 2130969273, 2130969274, 2130969275, 2130969276, 2130969277, 2130969278, 2130969279, 2130969280, 2130969281, 2130969282, 2130969283, 2130969284, 2130969285, 2130969286, 2130969287, 2130969288, 2130969289, 2130969290, 2130969291, 2130969292, 2130969293, 2130969294, 2130969295, 2130969296, 2130969297, 2130969298, 2130969299, 2130969300, 2130969301, 2130969302, 2130969303, 2130969304, 2130969305, 2130969306, 2130969308, 2130969309, 2130969310, 2130969311, 2130969312, 2130969313, 2130969314, 2130969315, 2130969316, 2130969317, 2130969318, 2130969320, 2130969321, 2130969325, 2130969326, 2130969327, 2130969328, 2130969329, 2130969330, 2130969331, 2130969334, 2130969345, 2130969417, 2130969422, 2130969435, 2130969439};
    public static int[] styleableLowerU3 = {16842927, 16842948, 16843046, 16843047, 16843048, 2130969016, 2130969024, 2130969429, 2130969625};
    public static int[] styleableLowerV3 = {16842931, 16842996, 16842997, 16843137};
    public static int[] styleableLowerW3 = {2130969208, 2130969212};
    public static int[] styleableLowerX3 = {16843436, 16843437};
    /**
     * Holds four consecutive ids, so position p holds 2130968701 + p; position 3 holds 2130968704.
     */
    public static int[] styleableLowerY3 = {2130968701, 2130968702, 2130968703, 2130968704};
    /**
     * Holds six consecutive ids, so position p holds 2130969376 + p; position 5, the last, holds
     * 2130969381.
     */
    public static int[] styleableLowerZ3 = {2130969376, 2130969377, 2130969378, 2130969379, 2130969380, 2130969381};
    public static int[] styleableUpperA3 = {16843296, 2130969655, 2130969656};
    /**
     * Holds 21 ids with positions 0 to 20. 16843191 through 16843194 fill positions 1 to 4, and
     * the same four open styleableLowerL4 at positions 0 to 3.
     */
    public static int[] styleableUpperE3 = {16842964, 16843191, 16843192, 16843193, 16843194, 16843237, 2130968708, 2130968709, 2130968967, 2130969052, 2130969188, 2130969190, 2130969191, 2130969192, 2130969195, 2130969196, 2130969583, 2130969612, 2130969615, 2130969702, 2130969703};
    public static int[] styleableUpperY3 = {2130968814, 2130969609, 2130969660};
    /**
     * Holds 10 ids with positions 0 to 9. 2130968992 through 2130968995 fill positions 1 to 4.
     */
    public static int[] styleableLowerC4 = {16843277, 2130968992, 2130968993, 2130968994, 2130968995, 2130969487, 2130969566, 2130969933, 2130969934, 2130969935};
    public static int[] styleableLowerL4 = {16843191, 16843192, 16843193, 16843194, 2130969224, 2130969236, 2130969237, 2130969244, 2130969245, 2130969249};
    public static int[] styleableLowerW4 = {16843237, 2130968792, 2130968816, 2130968818, 2130968819, 2130968820, 2130968821, 2130969583, 2130969612, 2130969615, 2130969695, 2130969702, 2130969703};
    /**
     * Holds three ids. 2130969901 is at position 2 here but at position 1 in styleableUpperM4,
     * which lacks the middle id 2130968807.
     */
    public static int[] styleableUpperH4 = {2130968786, 2130968807, 2130969901};
    public static int[] styleableUpperL4 = {2130969017, 2130969022, 2130969023, 2130969025, 2130969262};
    /**
     * Holds two ids, so an index valid for styleableUpperH4 at 2 is out of range here.
     */
    public static int[] styleableUpperM4 = {2130968786, 2130969901};
    public static int[] styleableUpperP4 = {2130969612, 2130969615};
    /**
     * Differs from styleableUpperW4 only at position 0. Positions 1 and 2 read the same ids,
     * 16844159 and 2130969349, from both arrays.
     */
    public static int[] styleableUpperS4 = {16843958, 16844159, 2130969349};
    public static int[] styleableUpperW4 = {16842804, 16844159, 2130969349};
    public static int[] styleableLowerA5 = {2130968857, 2130969255};
    public static int[] styleableLowerB5 = {2130969369, 2130969371, 2130969480, 2130969711, 2130969851};
    /**
     * Holds 6 ids. 16842766 is position 0 here but position 1 in styleableLowerI5, which starts
     * with 16842754.
     */
    public static int[] styleableLowerH5 = {16842766, 16842960, 16843156, 16843230, 16843231, 16843232};
    /**
     * Holds 23 ids with positions 0 to 22. Its framework-range ids fill positions 0 to 12.
     */
    public static int[] styleableLowerI5 = {16842754, 16842766, 16842960, 16843014, 16843156, 16843230, 16843231, 16843233, 16843234, 16843235, 16843236, 16843237, 16843375, 2130968591, 2130968611, 2130968613, 2130968675, 2130968942, 2130969195, 2130969196, 2130969489, 2130969620, 2130969872};
    public static int[] styleableLowerJ5 = {16842926, 16843052, 16843053, 16843054, 16843055, 16843056, 16843057, 2130969553, 2130969704};
    /**
     * Holds six consecutive ids, so position p holds 2130969442 + p; for example, position 4 holds
     * 2130969446.
     */
    public static int[] styleableLowerK5 = {2130969442, 2130969443, 2130969444, 2130969445, 2130969446, 2130969447};
    public static int[] styleableLowerL5 = {2130968678, 2130968679, 2130969030, 2130969470, 2130969472, 2130969517, 2130969559, 2130969560, 2130969561, 2130969889};
    public static int[] styleableLowerM5 = {2130969491, 2130969494};
    public static int[] styleableLowerN5 = {2130968684, 2130968980, 2130969264, 2130969448, 2130969471, 2130969627};
    public static int[] styleableLowerO5 = {2130968996, 2130969265};
    /**
     * Holds three consecutive ids, 2130969761 to 2130969763, at positions 0 to 2.
     */
    public static int[] styleableLowerP5 = {2130969761, 2130969762, 2130969763};
    public static int[] styleableLowerQ5 = {16843093, 16843097, 16843173, 2130969372, 2130969612};
    public static int[] styleableLowerR5 = {2130968708, 2130969052, 2130969222, 2130969223, 2130969228, 2130969229, 2130969233, 2130969234, 2130969235, 2130969247, 2130969248, 2130969249, 2130969260, 2130969431};
    public static int[] styleableLowerS5 = {2130969165, 2130969231, 2130969432, 2130969502, 2130969508};
    /**
     * Holds 35 ids, so valid positions are 0 to 34. 2130969235 through 2130969242 fill positions
     * 16 to 23.
     */
    public static int[] styleableLowerT5 = {16842931, 16842964, 16842973, 16843039, 2130968757, 2130969022, 2130969023, 2130969041, 2130969052, 2130969165, 2130969223, 2130969225, 2130969227, 2130969228, 2130969229, 2130969230, 2130969235, 2130969236, 2130969237, 2130969238, 2130969239, 2130969240, 2130969241, 2130969242, 2130969246, 2130969249, 2130969250, 2130969431, 2130969612, 2130969615, 2130969705, 2130969706, 2130969707, 2130969708, 2130969873};
    public static int[] styleableLowerU5 = {2130968854, 2130969760};
    /**
     * Holds 19 ids. 2130969679 through 2130969683 fill positions 11 to 15.
     */
    public static int[] styleableLowerV5 = {2130968690, 2130969027, 2130969028, 2130969029, 2130969348, 2130969413, 2130969421, 2130969476, 2130969485, 2130969496, 2130969584, 2130969679, 2130969680, 2130969681, 2130969682, 2130969683, 2130969874, 2130969875, 2130969876};
    public static int[] styleableLowerW5 = {16843126, 16843465, 2130969499};
    public static int[] styleableLowerX5 = {2130969692};
    public static int[] styleableLowerY5 = {16842972, 16843551, 2130969307, 2130969471, 2130969913};
    public static int[] styleableLowerZ5 = {2130969404};
    public static int[] styleableUpperB5 = {2130969437, 2130969905};
    public static int[] styleableUpperC5 = {2130969501, 2130969507};
    /**
     * Holds 12 ids. 2130969103 through 2130969107 fill positions 3 to 7.
     */
    public static int[] styleableUpperD5 = {16842948, 16842987, 16842993, 2130969103, 2130969104, 2130969105, 2130969106, 2130969107, 2130969266, 2130969582, 2130969667, 2130969685};
    public static int[] styleableUpperE5 = {2130969217};
    public static int[] styleableUpperF5 = {2130968730};
    /**
     * Holds 17 ids with positions 0 to 16. 16843296 at position 2 is also position 0 of
     * styleableUpperA3.
     */
    public static int[] styleableUpperH5 = {16842970, 16843039, 16843296, 16843364, 2130968859, 2130968933, 2130968997, 2130969161, 2130969198, 2130969263, 2130969562, 2130969563, 2130969598, 2130969599, 2130969709, 2130969718, 2130969914};
    /**
     * Holds 10 ids but skips 2130968967. So 2130968962 + p gives the id only for positions 0 to 4;
     * position 5 holds 2130968968, not 2130968967.
     */
    public static int[] styleableUpperI5 = {2130968962, 2130968963, 2130968964, 2130968965, 2130968966, 2130968968, 2130968969, 2130968970, 2130968971, 2130968972};
    /**
     * Holds 11 ids. Its first seven run consecutively from 2130968949, so position p holds
     * 2130968949 + p for p from 0 to 6.
     */
    public static int[] styleableUpperT5 = {2130968949, 2130968950, 2130968951, 2130968952, 2130968953, 2130968954, 2130968955, 2130969612, 2130969615, 2130969702, 2130969703};
    /**
     * Holds 22 ids with positions 0 to 21. 2130969832 through 2130969836 fill positions 9 to 13.
     */
    public static int[] styleableLowerD6 = {16842766, 16842788, 16843078, 16843486, 16843487, 2130969163, 2130969164, 2130969258, 2130969259, 2130969832, 2130969833, 2130969834, 2130969835, 2130969836, 2130969840, 2130969841, 2130969842, 2130969846, 2130969879, 2130969880, 2130969881, 2130969883};
    public static int[] styleableLowerE6 = {2130969664, 2130969665, 2130969666};
    public static int[] styleableLowerF6 = {16843039, 2130968612, 2130968681, 2130968705, 2130968708, 2130968709, 2130969052, 2130969414};
    public static int[] styleableLowerO6 = {16842930, 16843126, 16843131, 16843362, 2130969537};
    public static int[] styleableLowerP6 = {16842960, 2130968940};
    /**
     * Its valid positions are 0 to 5. It has its own array object even though its contents repeat
     * another array's.
     */
    public static int[] styleableLowerQ6 = {16843036, 16843156, 16843157, 16843158, 16843532, 16843533};
    public static int[] styleableLowerR6 = {16843161};
    public static int[] styleableLowerS6 = {2130968998};
    public static int[] styleableLowerT6 = {16843044, 16843045, 16843074, 2130969629, 2130969678, 2130969723, 2130969724, 2130969728, 2130969837, 2130969838, 2130969839, 2130969878, 2130969885, 2130969886};
    public static int[] styleableLowerU6 = {2130969901};
    public static int[] styleableLowerV6 = {16842754, 16842994, 16843087};
    /**
     * Holds 26 ids and skips 2130969753 and 2130969755. Position p holds 2130969731 + p only up to
     * position 21; position 22 holds 2130969754 and position 23 holds 2130969756.
     */
    public static int[] styleableLowerZ6 = {2130969731, 2130969732, 2130969733, 2130969734, 2130969735, 2130969736, 2130969737, 2130969738, 2130969739, 2130969740, 2130969741, 2130969742, 2130969743, 2130969744, 2130969745, 2130969746, 2130969747, 2130969748, 2130969749, 2130969750, 2130969751, 2130969752, 2130969754, 2130969756, 2130969757, 2130969758};
    /**
     * Holds 16 ids with positions 0 to 15. Its last four come from the larger range.
     */
    public static int[] styleableLowerA7 = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107, 16843108, 16843692, 16844165, 2130969144, 2130969153, 2130969764, 2130969819};
    public static int[] styleableLowerO7 = {2130969814};
    /**
     * Holds exactly 67 ids, so 66 is its last valid position and 67 would throw.
     */
    public static int[] styleableLowerQ7 = {16842766, 16842906, 16843039, 16843071, 16843088, 16843095, 16843098, 2130968761, 2130968762, 2130968763, 2130968764, 2130968765, 2130968766, 2130968767, 2130968768, 2130968769, 2130968770, 2130968771, 2130968973, 2130968974, 2130968975, 2130968976, 2130968977, 2130968978, 2130969060, 2130969061, 2130969062, 2130969063, 2130969064, 2130969065, 2130969071, 2130969072, 2130969073, 2130969074, 2130969075, 2130969076, 2130969077, 2130969080, 2130969167, 2130969168, 2130969169, 2130969170, 2130969177, 2130969178, 2130969179, 2130969180, 2130969512, 2130969513, 2130969514, 2130969515, 2130969516, 2130969527, 2130969528, 2130969529, 2130969550, 2130969551, 2130969552, 2130969612, 2130969615, 2130969687, 2130969688, 2130969689, 2130969690, 2130969691, 2130969715, 2130969716, 2130969717};
    public static int[] styleableUpperE8 = {16842804, 2130969066, 2130969067};
    /**
     * Holds 30 ids. 2130968943 through 2130968948 fill positions 5 to 10 here but positions 3 to 8
     * in styleableLowerA.
     */
    public static int[] styleableUpperI8 = {16842927, 16843072, 2130968780, 2130968867, 2130968868, 2130968943, 2130968944, 2130968945, 2130968946, 2130968947, 2130968948, 2130969368, 2130969370, 2130969415, 2130969431, 2130969478, 2130969479, 2130969537, 2130969710, 2130969712, 2130969713, 2130969850, 2130969854, 2130969855, 2130969856, 2130969857, 2130969858, 2130969859, 2130969861, 2130969862};
    public static int[] styleableUpperJ8 = {16842804, 16842904, 16842965, 16842998, 16843071, 16843072, 16843087, 2130968708};
    /**
     * Holds 12 ids. Its first nine run consecutively from 16843552, so position p holds 16843552 +
     * p for p from 0 to 8.
     */
    public static int[] styleableUpperK8 = {16843552, 16843553, 16843554, 16843555, 16843556, 16843557, 16843558, 16843559, 16843560, 16843770, 16843840, 2130969887};
    /**
     * Holds 11 ids with positions 0 to 10.
     */
    public static int[] styleableUpperL8 = {16842960, 2130968697, 2130968936, 2130968937, 2130969046, 2130969265, 2130969468, 2130969517, 2130969686, 2130969888, 2130969890};
    public static int[] styleableUpperM8 = {2130968940, 2130969576, 2130969577, 2130969578, 2130969579};
    public static int[] styleableUpperN8 = {16842752, 16842970, 2130969503, 2130969506, 2130969829};
    public static int[] styleableUpperO8 = {16842964, 2130968708, 2130968709};
    public static int[] styleableUpperP8 = {16842948};
    public static int[] styleableUpperQ8 = {16842960, 16842994, 16842995};
    /**
     * Index fields start here, each a zero-based position rather than an id. A value n needs an
     * array of at least n + 1 entries, so 20 needs 21 or more. Many fields repeat a value, such as
     * attrA0 and attrY0 both holding 20. That causes no conflict, since a position says nothing by
     * itself about which array it is used with.
     */
    public static int attrA0 = 20;
    public static int attrA1 = 6;
    public static int attrA2 = 5;
    public static int attrA4 = 3;
    public static int attrA5 = 0;
    public static int attrA6 = 0;
    /**
     * attrA7 through attrZ7 take the consecutive values 9 to 34, so together they need an array of
     * at least 35 entries.
     */
    public static int attrA7 = 9;
    /**
     * attra8 through attrz8 and attrA8 through attrD8 climb from 35 to 66, except that no field in
     * that run takes 57 or 58.
     */
    public static int attrA8 = 63;
    public static int attrB3 = 0;
    public static int attrB4 = 4;
    public static int attrB6 = 1;
    public static int attrB7 = 10;
    public static int attrB8 = 64;
    public static int attrC2 = 0;
    public static int attrC3 = 1;
    public static int attrC4 = 5;
    public static int attrC6 = 2;
    public static int attrC7 = 11;
    public static int attrC8 = 65;
    public static int attrD0 = 3;
    public static int attrD1 = 0;
    public static int attrD2 = 1;
    public static int attrD3 = 2;
    public static int attrD4 = 6;
    public static int attrD6 = 3;
    public static int attrD7 = 12;
    public static int attrD8 = 66;
    /**
     * attrE through attrP take the consecutive values 0 to 11.
     */
    public static int attrE = 0;
    public static int attrE1 = 1;
    public static int attrE4 = 7;
    public static int attrE6 = 4;
    public static int attrE7 = 13;
    public static int attrF = 1;
    public static int attrF0 = 0;
    public static int attrF2 = 0;
    public static int attrF3 = 0;
    /**
     * After attrE4 at 7, this jumps to 11, and no field of that lettered run takes 8, 9 or 10.
     */
    public static int attrF4 = 11;
    public static int attrF6 = 5;
    public static int attrF7 = 14;
    /**
     * Starts another small run: attrF8, attrG8 and attrH8 take 0, 1 and 2.
     */
    public static int attrF8 = 0;
    public static int attrG = 2;
    public static int attrG0 = 1;
    public static int attrG1 = 0;
    public static int attrG2 = 1;
    public static int attrG3 = 1;
    public static int attrG4 = 12;
    public static int attrG5 = 0;
    public static int attrG6 = 6;
    public static int attrG7 = 15;
    public static int attrG8 = 1;
    public static int attrH = 3;
    public static int attrH0 = 3;
    public static int attrH1 = 1;
    public static int attrH2 = 2;
    public static int attrH3 = 2;
    public static int attrH6 = 7;
    public static int attrH7 = 16;
    public static int attrH8 = 2;
    public static int attrI = 4;
    public static int attrI0 = 4;
    public static int attrI1 = 2;
    public static int attrI2 = 3;
    public static int attrI3 = 3;
    public static int attrI4 = 0;
    public static int attrI6 = 8;
    public static int attrI7 = 17;
    public static int attrJ = 5;
    public static int attrJ0 = 5;
    public static int attrJ2 = 4;
    public static int attrJ3 = 4;
    public static int attrJ4 = 1;
    public static int attrJ5 = 0;
    public static int attrJ6 = 9;
    public static int attrJ7 = 18;
    public static int attrK = 6;
    public static int attrK0 = 6;
    /**
     * attrK1 through attrZ1 take 0 to 15 in order.
     */
    public static int attrK1 = 0;
    public static int attrK2 = 5;
    public static int attrK3 = 5;
    public static int attrK4 = 2;
    public static int attrK5 = 1;
    public static int attrK6 = 10;
    public static int attrK7 = 19;
    public static int attrL = 7;
    public static int attrL0 = 7;
    public static int attrL1 = 1;
    public static int attrL2 = 6;
    public static int attrL3 = 6;
    public static int attrL5 = 2;
    public static int attrL6 = 11;
    public static int attrL7 = 20;
    public static int attrM = 8;
    public static int attrM0 = 8;
    public static int attrM1 = 2;
    public static int attrM2 = 7;
    public static int attrM3 = 7;
    public static int attrM5 = 3;
    public static int attrM6 = 12;
    public static int attrM7 = 21;
    public static int attrN = 9;
    public static int attrN0 = 9;
    public static int attrN1 = 3;
    public static int attrN2 = 8;
    public static int attrN3 = 8;
    public static int attrN4 = 0;
    public static int attrN5 = 4;
    public static int attrN6 = 13;
    public static int attrN7 = 22;
    public static int attrO = 10;
    public static int attrO0 = 10;
    public static int attrO1 = 4;
    public static int attrO2 = 9;
    public static int attrO3 = 9;
    public static int attrO4 = 1;
    public static int attrO5 = 5;
    public static int attrO6 = 14;
    public static int attrO7 = 23;
    public static int attrP = 11;
    public static int attrP0 = 11;
    public static int attrP1 = 5;
    public static int attrP2 = 10;
    public static int attrP3 = 10;
    public static int attrP5 = 6;
    public static int attrP6 = 15;
    public static int attrP7 = 24;
    public static int attrQ0 = 12;
    public static int attrQ1 = 6;
    public static int attrQ2 = 11;
    public static int attrQ3 = 11;
    public static int attrQ4 = 0;
    public static int attrQ5 = 7;
    public static int attrQ6 = 16;
    public static int attrQ7 = 25;
    public static int attrR0 = 13;
    public static int attrR1 = 7;
    public static int attrR2 = 12;
    public static int attrR3 = 12;
    public static int attrR4 = 1;
    public static int attrR5 = 8;
    public static int attrR6 = 17;
    public static int attrR7 = 26;
    public static int attrS = 0;
    public static int attrS0 = 14;
    public static int attrS1 = 8;
    /**
     * After attrR2 at 12, this jumps to 15, so no field of that run takes 13 or 14.
     */
    public static int attrS2 = 15;
    public static int attrS3 = 13;
    public static int attrS5 = 9;
    public static int attrS6 = 18;
    public static int attrS7 = 27;
    public static int attrT = 1;
    public static int attrT0 = 15;
    public static int attrT1 = 9;
    public static int attrT2 = 16;
    public static int attrT3 = 14;
    public static int attrT4 = 0;
    public static int attrT6 = 19;
    public static int attrT7 = 28;
    public static int attrU = 2;
    public static int attrU0 = 16;
    public static int attrU1 = 10;
    public static int attrU3 = 15;
    public static int attrU4 = 1;
    public static int attrU5 = 0;
    public static int attrU6 = 20;
    public static int attrU7 = 29;
    public static int attrV = 3;
    public static int attrV0 = 17;
    public static int attrV1 = 11;
    public static int attrV2 = 0;
    public static int attrV3 = 16;
    public static int attrV4 = 2;
    public static int attrV5 = 1;
    public static int attrV6 = 21;
    public static int attrV7 = 30;
    public static int attrW = 4;
    public static int attrW0 = 18;
    public static int attrW1 = 12;
    /**
     * After attrV3 at 16, this jumps to 19, skipping 17 and 18.
     */
    public static int attrW3 = 19;
    public static int attrW5 = 2;
    public static int attrW6 = 22;
    public static int attrW7 = 31;
    public static int attrX = 5;
    public static int attrX0 = 19;
    public static int attrX1 = 13;
    public static int attrX2 = 0;
    public static int attrX3 = 20;
    public static int attrX4 = 0;
    public static int attrX5 = 3;
    public static int attrX6 = 23;
    public static int attrX7 = 32;
    public static int attrY = 6;
    public static int attrY0 = 20;
    public static int attrY1 = 14;
    public static int attrY2 = 1;
    public static int attrY4 = 1;
    public static int attrY5 = 4;
    public static int attrY6 = 24;
    public static int attrY7 = 33;
    public static int attrZ = 7;
    public static int attrZ0 = 21;
    public static int attrZ1 = 15;
    public static int attrZ3 = 0;
    public static int attrZ4 = 2;
    public static int attrZ5 = 5;
    public static int attrZ6 = 25;
    public static int attrZ7 = 34;
    public static int attra0 = 8;
    /**
     * Continues the attrK1 run but jumps from 15 to 22, so positions 16 to 21 have no field there.
     */
    public static int attra1 = 22;
    public static int attra2 = 16;
    public static int attra4 = 1;
    /**
     * attra6, attrb6 and attrc6 take 6, 9 and 10, leaving 7 and 8 unused in that run.
     */
    public static int attra6 = 6;
    public static int attra8 = 35;
    public static int attrb0 = 9;
    public static int attrb1 = 23;
    public static int attrb2 = 17;
    public static int attrb4 = 2;
    public static int attrb6 = 9;
    public static int attrb7 = 0;
    public static int attrb8 = 36;
    public static int attrc0 = 10;
    public static int attrc1 = 24;
    public static int attrc2 = 18;
    public static int attrc3 = 0;
    public static int attrc5 = 0;
    public static int attrc6 = 10;
    public static int attrc7 = 1;
    public static int attrc8 = 37;
    public static int attrd0 = 11;
    public static int attrd1 = 25;
    public static int attrd2 = 19;
    public static int attrd3 = 1;
    public static int attrd4 = 1;
    public static int attrd5 = 1;
    public static int attrd7 = 2;
    public static int attrd8 = 38;
    public static int attre1 = 26;
    public static int attre2 = 20;
    public static int attre3 = 2;
    public static int attre4 = 2;
    public static int attre5 = 2;
    public static int attre7 = 3;
    public static int attre8 = 39;
    public static int attrf1 = 27;
    public static int attrf2 = 21;
    public static int attrf4 = 3;
    public static int attrf5 = 3;
    public static int attrf7 = 4;
    public static int attrf8 = 40;
    /**
     * attrg0 through attrz0 climb from 0 to 19, and attrA0 follows with 20.
     */
    public static int attrg0 = 0;
    public static int attrg1 = 28;
    public static int attrg2 = 22;
    public static int attrg4 = 4;
    public static int attrg5 = 4;
    public static int attrg6 = 0;
    public static int attrg7 = 5;
    public static int attrg8 = 41;
    public static int attrh0 = 1;
    public static int attrh1 = 29;
    /**
     * Jumps from attrg4 at 4 to 6, so no field of that run takes 5.
     */
    public static int attrh4 = 6;
    public static int attrh6 = 1;
    public static int attrh7 = 6;
    public static int attrh8 = 42;
    public static int attri0 = 2;
    public static int attri1 = 30;
    public static int attri2 = 0;
    public static int attri4 = 7;
    public static int attri6 = 2;
    public static int attri7 = 7;
    public static int attri8 = 43;
    public static int attrj0 = 3;
    public static int attrj1 = 31;
    public static int attrj2 = 1;
    public static int attrj4 = 8;
    public static int attrj6 = 3;
    public static int attrj7 = 8;
    public static int attrj8 = 44;
    public static int attrk0 = 4;
    public static int attrk1 = 32;
    public static int attrk4 = 9;
    public static int attrk6 = 4;
    public static int attrk7 = 9;
    public static int attrk8 = 45;
    /**
     * attrl through attrs take 0 to 7 in order.
     */
    public static int attrl = 0;
    public static int attrl0 = 5;
    public static int attrl1 = 33;
    public static int attrl3 = 3;
    public static int attrl6 = 5;
    public static int attrl7 = 10;
    public static int attrl8 = 46;
    public static int attrm = 1;
    public static int attrm0 = 6;
    public static int attrm1 = 34;
    public static int attrm3 = 4;
    public static int attrm4 = 0;
    public static int attrm6 = 6;
    /**
     * After attrl7 at 10, this skips 11, and attrn7 at 14 skips 13.
     */
    public static int attrm7 = 12;
    public static int attrm8 = 47;
    public static int attrn = 2;
    public static int attrn0 = 7;
    public static int attrn1 = 35;
    public static int attrn3 = 5;
    public static int attrn4 = 1;
    public static int attrn6 = 7;
    public static int attrn7 = 14;
    public static int attrn8 = 48;
    public static int attro = 3;
    public static int attro0 = 8;
    public static int attro1 = 36;
    public static int attro4 = 2;
    public static int attro8 = 49;
    public static int attrp = 4;
    public static int attrp0 = 9;
    public static int attrp1 = 37;
    public static int attrp4 = 3;
    public static int attrp7 = 0;
    public static int attrp8 = 50;
    public static int attrq = 5;
    public static int attrq0 = 10;
    /**
     * After attrp1 at 37, this jumps to 39, so 38 has no field in this run.
     */
    public static int attrq1 = 39;
    public static int attrq4 = 4;
    public static int attrq8 = 51;
    public static int attrr = 6;
    public static int attrr0 = 11;
    public static int attrr1 = 40;
    public static int attrr4 = 5;
    public static int attrr7 = 0;
    public static int attrr8 = 52;
    public static int attrs = 7;
    public static int attrs0 = 12;
    public static int attrs1 = 41;
    public static int attrs4 = 6;
    public static int attrs7 = 1;
    public static int attrs8 = 53;
    public static int attrt0 = 13;
    public static int attrt4 = 7;
    public static int attrt7 = 2;
    public static int attrt8 = 54;
    public static int attru0 = 14;
    /**
     * attru1 through attrz1 restart the count at 0 and reach 5.
     */
    public static int attru1 = 0;
    public static int attru4 = 8;
    public static int attru7 = 3;
    public static int attru8 = 55;
    /**
     * attrv, attrw and attrx take 0, 1 and 2.
     */
    public static int attrv = 0;
    public static int attrv0 = 15;
    public static int attrv1 = 1;
    public static int attrv4 = 9;
    public static int attrv7 = 4;
    public static int attrv8 = 56;
    public static int attrw = 1;
    public static int attrw0 = 16;
    public static int attrw1 = 2;
    public static int attrw2 = 0;
    /**
     * attrw6, attrx6 and attry6 restart at 0, 1 and 2.
     */
    public static int attrw6 = 0;
    public static int attrw7 = 5;
    /**
     * Jumps from attrv8 at 56 to 59, so positions 57 and 58 have no field.
     */
    public static int attrw8 = 59;
    public static int attrx = 2;
    public static int attrx0 = 17;
    public static int attrx1 = 3;
    public static int attrx2 = 2;
    /**
     * attrx4, attry4 and attrz4 take 0, 1 and 2.
     */
    public static int attrx4 = 0;
    public static int attrx6 = 1;
    public static int attrx7 = 6;
    public static int attrx8 = 60;
    public static int attry0 = 18;
    public static int attry1 = 4;
    public static int attry2 = 3;
    public static int attry4 = 1;
    public static int attry6 = 2;
    public static int attry7 = 7;
    public static int attry8 = 61;
    public static int attrz0 = 19;
    public static int attrz1 = 5;
    public static int attrz2 = 4;
    public static int attrz4 = 2;
    public static int attrz7 = 8;
    /**
     * With 62, this is the last field of the lowercase 8 run. The uppercase run then continues
     * from 63 at attrA8 up to 66 at attrD8.
     */
    public static int attrz8 = 62;
}
