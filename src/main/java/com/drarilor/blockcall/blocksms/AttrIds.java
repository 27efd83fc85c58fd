/*
 * Gathers sixteen int arrays under the static nested class StyleableIds, reached as
 * AttrIds.StyleableIds.attrGroupA through attrGroupP. Each field is final and receives its array
 * exactly once, in the static initializer that runs when StyleableIds is first used, so code
 * outside the class never sees a null field.
 */
package com.drarilor.blockcall.blocksms;

// Styleable attribute id arrays
public final class AttrIds {
    public static final class StyleableIds {
        /**
         * Only the array references are final. Any code that reads a group by index depends on the
         * element order written in the static block, so reordering values there changes what each
         * index yields.
         */
        public static final int[] attrGroupA;
        public static final int[] attrGroupB;
        public static final int[] attrGroupC;
        public static final int[] attrGroupD;
        public static final int[] attrGroupE;
        public static final int[] attrGroupF;
        public static final int[] attrGroupG;
        public static final int[] attrGroupH;
        public static final int[] attrGroupI;
        public static final int[] attrGroupJ;
        public static final int[] attrGroupK;
        public static final int[] attrGroupL;
        public static final int[] attrGroupM;
        public static final int[] attrGroupN;
        public static final int[] attrGroupO;
        public static final int[] attrGroupP;

        static {
            // All groups but attrGroupJ are single runs of consecutive ascending values; for
            // example, attrGroupA holds the three values from 2130771972 to 2130771974. Lengths go
            // from one (attrGroupI, L and N) to sixteen (attrGroupC).
            attrGroupA = new int[]{2130771972, 2130771973, 2130771974};
            attrGroupB = new int[]{2130771968, 2130771969, 2130771970, 2130771971};
            attrGroupC = new int[]{2130772036, 2130772037, 2130772038, 2130772039, 2130772040, 2130772041,
                    2130772042, 2130772043, 2130772044, 2130772045, 2130772046, 2130772047, 2130772048, 2130772049,
                    2130772050, 2130772051};
            attrGroupD = new int[]{2130772070, 2130772071};
            attrGroupE = new int[]{2130772033, 2130772034, 2130772035};
            attrGroupF = new int[]{2130771975, 2130771976, 2130771977, 2130771978, 2130771979, 2130771980,
                    2130771981, 2130771982, 2130771983, 2130771984, 2130771985, 2130771986, 2130771987, 2130771988};
            attrGroupG = new int[]{2130772011, 2130772012, 2130772013, 2130772014, 2130772015, 2130772016,
                    2130772017, 2130772018, 2130772019, 2130772020, 2130772021};
            attrGroupH = new int[]{2130772052, 2130772053, 2130772054, 2130772055, 2130772056, 2130772057,
                    2130772058, 2130772059, 2130772060};
            attrGroupI = new int[]{2130772032};
            // attrGroupJ is two runs: indices 0 to 9 run up to 2130772031, then indices 10 to 12
            // resume at 2130772061.
            attrGroupJ = new int[]{2130772022, 2130772023, 2130772024, 2130772025, 2130772026, 2130772027,
                    2130772028, 2130772029, 2130772030, 2130772031, 2130772061, 2130772062, 2130772063};
            attrGroupK = new int[]{2130772065, 2130772066, 2130772067, 2130772068};
            attrGroupL = new int[]{2130772064};
            attrGroupM = new int[]{2130772003, 2130772004, 2130772005, 2130772006, 2130772007, 2130772008,
                    2130772009, 2130772010};
            attrGroupN = new int[]{2130772069};
            attrGroupO = new int[]{2130771989, 2130771990, 2130771991};
            attrGroupP = new int[]{2130771992, 2130771993, 2130771994, 2130771995, 2130771996, 2130771997,
                    2130771998, 2130771999, 2130772000, 2130772001, 2130772002};
        }
    }
}
