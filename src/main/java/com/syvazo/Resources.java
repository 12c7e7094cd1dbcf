/*
 * Holds integer identifiers for Android resources (animations, drawables, view ids, a layout and a
 * styleable) that the card views look up. The values are fixed constants in the form an Android
 * build generates. StyleableRes pairs the CardContainer attribute array with index constants that
 * pick its entries when the attributes are read.
 */
package com.syvazo;

public final class Resources {
    public static final class AnimRes {
        public static final int out_to_left = 2130968585;
        public static final int out_to_right = 2130968586;
    }

    public static final class DrawableRes {
        public static final int card_bg = 2131099702;
        public static final int card_outline = 2131099703;
    }

    public static final class IdRes {
        public static final int button_dislike = 2131427911;
        public static final int button_love = 2131427913;
        public static final int disordered = 2131427341;
        public static final int global_container = 2131427908;
        public static final int global_container2 = 2131427909;
        public static final int image = 2131427910;
        public static final int linearLayout1 = 2131427553;
        public static final int ordered = 2131427340;
        public static final int textView_static = 2131427912;
        public static final int txt_location = 2131427899;
        public static final int txt_name_age = 2131427914;
    }

    public static final class LayoutRes {
        public static final int std_card_inner = 2130903200;
    }

    public static final class StyleableRes {
        /**
         * The index constants below address this array: 0 selects its first entry and 1 its
         * second.
         */
        public static final int[] CardContainer = {16842927, 2130771989};

        public static final int CardContainer_android_gravity = 0;
        public static final int CardContainer_orientation = 1;
    }
}
