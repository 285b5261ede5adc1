/*
 * Builds FrameItem objects from a numeric frame type, either directly or from a bottom-tab entry
 * or a saved frame. Both entry paths first ask FrameItem.hasHighFlag about the type. A flagged
 * type becomes a FrameItem that carries the entry's own name and the raw type. Any other type goes
 * through forType, a fixed switch that pairs each known type with drawable resources and numeric
 * settings. Types the switch does not list produce null, so callers of every entry point must
 * handle a null result.
 */
package com.privetra.fui.main.frame;

import android.util.Pair;

import com.privetra.fui.R;
import com.privetra.fui.bz.bundle.saving.SavingFrame;
import com.privetra.fui.bz.bundle.util.BottomTabItem;
import com.privetra.fui.bz.bundle.util.ResourceEntry;

public class FrameFactory {

    /**
     * The entry's iconRes field is used as the frame type. Flagged types keep the entry's text,
     * converted with toString, as the item name, and every other type is looked up in the forType
     * table.
     */
    public static FrameItem fromBundle(BottomTabItem entry) {
        final int majorType = entry.iconRes;
        if (FrameItem.hasHighFlag(majorType)) {
            return new FrameItem(entry.text.toString(), majorType);
        }
        return forType(majorType);
    }

    /**
     * A missing saved frame falls back to type 34, which forType builds as new FrameItem(34, "",
     * true, true). A present frame is resolved from its majorType in the same way fromBundle
     * resolves iconRes.
     */
    public static FrameItem fromSavingFrame(SavingFrame entry) {
        if (entry == null) {
            return forType(34);
        }

        final int majorType = entry.majorType;
        if (FrameItem.hasHighFlag(majorType)) {
            return new FrameItem(entry.name, majorType);
        }
        return forType(majorType);
    }

    /**
     * The result depends only on the argument, so each call builds a new FrameItem. The
     * constructor overloads in use are: three floats plus an int array of drawables; one or more
     * ResourceEntry pairs of matching _b and _c drawables; one drawable, a float and an Integer
     * Pair; two booleans, three floats and a varargs drawable list; and a name with zero or two
     * booleans. Types 16, 53, 54, any value above 57 and any negative value reach the default and
     * return null.
     */
    public static FrameItem forType(int type) {
        switch (type) {
            case 0:
                // Types 0, 1 and 2 each list several drawables in one item, with the same three
                // floats shared by all of them.
                return new FrameItem(type, "", 1.0f, 1.0f, 2.0f, new int[]{R.drawable.frame_9patch_silver_b, R.drawable.frame_9patch_silver});
            case 1:
                return new FrameItem(type, "", 0.0f, 0.0f, 4.0f, new int[]{R.drawable.frame_9patch_wood_small_yellow, R.drawable.frame_9patch_wood_small_black, R.drawable.frame_9patch_wood_small_light});
            case 2:
                return new FrameItem(type, "", 0.0f, 0.0f, 6.0f, new int[]{R.drawable.frame_9patch_wood_large_black, R.drawable.frame_9patch_wood_large_yellow, R.drawable.frame_9patch_wood_large_light});
            case 3:
                // Each ResourceEntry pairs the _b drawable with the _c drawable of the same style,
                // and the array holds one pair per variant. Type 3 has four variants.
                return new FrameItem(type, "", new ResourceEntry[]{new ResourceEntry(R.drawable.frame_huaka_599_farmhousegray_b, R.drawable.frame_huaka_599_farmhousegray_c),
                        new ResourceEntry(R.drawable.frame_huaka_599_arberbrown_b, R.drawable.frame_huaka_599_arberbrown_c),
                        new ResourceEntry(R.drawable.frame_huaka_599_farmhousebrown_b, R.drawable.frame_huaka_599_farmhousebrown_c),
                        new ResourceEntry(R.drawable.frame_huaka_599_sohothinespresso_b, R.drawable.frame_huaka_599_sohothinespresso_c)});
            case 4:
                return new FrameItem(type, "", new ResourceEntry[]{new ResourceEntry(R.drawable.frame_huaka_600_confetticarbon_b, R.drawable.frame_huaka_600_confetticarbon_c),
                        new ResourceEntry(R.drawable.frame_huaka_600_confettisky_b, R.drawable.frame_huaka_600_confettisky_c),
                        new ResourceEntry(R.drawable.frame_huaka_600_confettilime_b, R.drawable.frame_huaka_600_confettilime_c),
                        new ResourceEntry(R.drawable.frame_huaka_600_confettigrassthin_b, R.drawable.frame_huaka_600_confettigrassthin_c)});
            case 5:
                return new FrameItem(type, "", new ResourceEntry[]{new ResourceEntry(R.drawable.frame_huaka_urbane_b, R.drawable.frame_huaka_urbane_c),
                        new ResourceEntry(R.drawable.frame_huaka_restorationgray_b, R.drawable.frame_huaka_restorationgray_c)});
            case 6:
                return new FrameItem(type, "", new ResourceEntry(R.drawable.frame_huaka_praguesilver_b, R.drawable.frame_huaka_praguesilver_c));
            case 7:
                return new FrameItem(type, "", new ResourceEntry(R.drawable.frame_huaka_hampton_b, R.drawable.frame_huaka_hampton_c));
            case 8:
                return new FrameItem(type, "", 10.0f, 10.0f, 11.0f, new int[]{R.drawable.frame_9patch_wood_coventry});
            case 9:
                return new FrameItem(type, "", new ResourceEntry[]{new ResourceEntry(R.drawable.frame_huaka_coventry_b, R.drawable.frame_huaka_coventry_c),
                        new ResourceEntry(R.drawable.frame_huaka_rhapsody_b, R.drawable.frame_huaka_rhapsody_c)});

            case 10:
                // Types 10 to 14 each use one drawable, a float just under 0.75, and a Pair of
                // small signed integers. The Pair is (0, 0) only for type 10.
                return new FrameItem(type, "", R.drawable.frame_voun_no_frame, 0.7369792f / 1.0f, new Pair<>(0, 0));
            case 11:
                return new FrameItem(type, "", R.drawable.frame_voun_paper_nail_horizonal, 0.74088544f / 1.0f, new Pair<>(-1, -6));
            case 12:
                return new FrameItem(type, "", R.drawable.frame_voun_paper_nail_vertical, 0.74348956f / 1.0f, new Pair<>(+2, -5));
            case 13:
                return new FrameItem(type, "", R.drawable.frame_voun_paper_3_origami, 0.72591144f, new Pair<>(-1, -1));
            case 14:
                return new FrameItem(type, "", R.drawable.frame_voun_paper_little_curve, 0.73502606f / 1.0f, new Pair<>(-1, -5));

            case 15:
                // The two leading booleans vary across this overload: type 15 passes true/false,
                // type 20 false/true and type 27 true/true. Keep the order the same when new types
                // are added.
                return new FrameItem(type, true, false, "", 10.0f, 10.0f, 9.0f, R.drawable.frame_9patch_glass_blue, R.drawable.frame_9patch_shining_blue, R.drawable.frame_9patch_shining_silver, R.drawable.frame_9patch_white_board);
            case 17:
                return new FrameItem(type, "", 16.0f, 16.0f, 7.0f, new int[]{R.drawable.frame_9patch_glass_red_dot});
            case 18:
                return new FrameItem(type, true, false, "", 30.0f, 30.0f, 12.0f, R.drawable.frame_9patch_glass_red_heart);
            case 19:
                return new FrameItem(type, "", 20.0f, 20.0f, 9.0f, new int[]{R.drawable.frame_9patch_glass_red_silver_line});
            case 20:
                return new FrameItem(type, false, true, "", 60.0f, 60.0f, 29.0f, R.drawable.frame_9patch_wood_matte_default);
            case 21:
                return new FrameItem(type, "", 28.0f, 28.0f, 21.0f, new int[]{R.drawable.frame_9patch_wood_old});
            case 22:
                return new FrameItem(type, "", 10.0f, 10.0f, 15.0f, new int[]{R.drawable.frame_9patch_wood_wide_yellow});
            case 23:
                return new FrameItem(type, "", new ResourceEntry[]{new ResourceEntry(R.drawable.frame_huaka_messinabronze_b, R.drawable.frame_huaka_messinabronze_c),
                        new ResourceEntry(R.drawable.frame_huaka_restorationbrown_b, R.drawable.frame_huaka_restorationbrown_c)});
            case 24:
                return new FrameItem(type, true, false, "", 16.0f, 16.0f, 11.0f, R.drawable.frame_9patch_wood_plate_yellow, R.drawable.frame_9patch_wood_plate_black);
            case 25:
                return new FrameItem(type, "", new ResourceEntry(R.drawable.frame_huaka_chelseablack_b, R.drawable.frame_huaka_chelseablack_c));
            case 26:
                return new FrameItem(type, false, true, "", 30.0f, 30.0f, 22.0f, R.drawable.frame_9patch_wood_matte_big);
            case 27:
                return new FrameItem(type, true, true, "", 32.0f, 32.0f, 19.0f, R.drawable.frame_9patch_wood_matte_white);
            case 28:
                return new FrameItem(type, true, false, "", 28.0f, 28.0f, 14.6f, R.drawable.frame_9patch_bulge_white);
            case 29:
                return new FrameItem(type, true, false, "", 35.0f, 35.0f, 20.0f, R.drawable.frame_9patch_glass_yellow);
            case 30:
                return new FrameItem(type, "", 34.0f, 34.0f, 12.0f, new int[]{R.drawable.frame_9patch_glass_green_stripe});
            case 31:
                return new FrameItem(type, "", 26.0f, 26.0f, 13.5f, new int[]{R.drawable.frame_9patch_glass_green_nail});
            case 32:
                // Types 32 and 34 build the same FrameItem except for the type value. Type 33
                // omits the booleans and type 40 passes false/false, and none of the four gives
                // any drawable.
                return new FrameItem(type, "", true, true);
            case 33:
                return new FrameItem(type, "");
            case 34:
                return new FrameItem(type, "", true, true);

            case 35:
                return new FrameItem(type, true, true, "", 30.0f, 30.0f, 23.0f, R.drawable.frame_9patch_classical);
            case 36:
                // Type 36 passes three drawables through the varargs list, so one item holds all
                // three colour variants.
                return new FrameItem(type, true, true, "", 28.0f, 28.0f, 17.0f, R.drawable.frame_9patch_hover_golden,
                        R.drawable.frame_9patch_hover_grey, R.drawable.frame_9patch_hover_white);
            case 37:
                return new FrameItem(type, true, true, "", 28.0f, 28.0f, 19.0f, R.drawable.frame_9patch_pillar_black);
            case 38:
                // Type 38 carries seven shelf drawables in its array, the longest list in the
                // table.
                return new FrameItem(type, "", 20.0f, 20.0f, 34.0f, new int[]{R.drawable.frame_9patch_shelf_black_gralsss,
                        R.drawable.frame_9patch_shelf_black_grey, R.drawable.frame_9patch_shelf_black_golden,
                        R.drawable.frame_9patch_shelf_black_black, R.drawable.frame_9patch_shelf_white_golden,
                        R.drawable.frame_9patch_shelf_white_blue, R.drawable.frame_9patch_shelf_white_shilver});
            case 39:
                return new FrameItem(type, "", 15.0f, 15.0f, 30.0f, new int[]{R.drawable.frame_9patch_wheat});
            case 40:
                return new FrameItem(type, "", false, false);

            case 41:
                return new FrameItem(type, true, false, "", 20.0f, 20.0f, 15.0f, R.drawable.frame_9patch_wood_new_white);
            case 42:
                return new FrameItem(type, true, false, "", 28.0f, 28.0f, 17.0f, R.drawable.frame_9patch_wood_golden);
            case 43:
                return new FrameItem(type, true, false, "", 28.0f, 28.0f, 17.0f, R.drawable.frame_9patch_wood_plate_walnut);

            case 44:
                return new FrameItem(type, "", 30.0f, 30.0f, 32.0f, new int[]{R.drawable.frame_9patch_jz_h_brown});
            case 45:
                return new FrameItem(type, "", 30.0f, 30.0f, 32.0f, new int[]{R.drawable.frame_9patch_jz_h_shader});
            case 46:
                return new FrameItem(type, "", 28.0f, 28.0f, 42.0f, new int[]{R.drawable.frame_9patch_jz_h_wood});
            case 47:
                return new FrameItem(type, "", 30.0f, 30.0f, 30.0f, new int[]{R.drawable.frame_9patch_jz_v_luxury});
            case 48:
                return new FrameItem(type, "", 28.0f, 28.0f, 40.0f, new int[]{R.drawable.frame_9patch_jz_v_silver});

            case 49:
                return new FrameItem(type, true, true, "", 42.0f, 42.0f, 26.0f, R.drawable.frame_9patch_classical_milk);

            case 50:
                return new FrameItem(type, "", new ResourceEntry(R.drawable.frame_huaka_raminoiiwhite_b, R.drawable.frame_huaka_raminoiiwhite_c));
            case 51:
                return new FrameItem(type, true, false, "", 20.0f, 20.0f, 22.0f, R.drawable.frame_9patch_classic_silver);
            case 52:
                return new FrameItem(type, true, false, "", 0.0f, 0.0f, 22.0f, R.drawable.frame_9patch_milk_line);

            case 55:
                return new FrameItem(type, true, false, "", 16.0f, 16.0f, 15.0f, R.drawable.frame_9patch_shining_red);

            case 56:
                return new FrameItem(type, "", 0.0f, 0.0f, 15.0f, new int[]{R.drawable.frame_9patch_curve_card});

            case 57:
                return new FrameItem(type, true, false, "", 0.0f, 0.0f, 24.0f, R.drawable.frame_9patch_grey_blue);

            // An unlisted type yields null rather than an exception, so a bad or unknown stored
            // type only turns up where the result is used.
            default:
                return null;
        }
    }

}
