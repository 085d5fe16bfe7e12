/*
 * Turns each CornerType constant into a fixed integer code from 1 to 15 so that code can branch on
 * a corner type with an int switch. The table is keyed by each constant's ordinal. It is filled
 * once, when the class is first loaded, and is read through the public static array. Indexing it
 * with a constant's ordinal() gives that constant's code.
 */
package com.zenlelix.rocket.base.net.imageloader.glide.corner;

import com.zenlelix.rocket.base.image.CornerType;

/**
 * Maps each {@link CornerType} ordinal to the case index used when switching over corner types.
 */
public final class CornerTypeSwitchMap {
    /**
     * The array is sized from CornerType.values(), so every ordinal is a valid index. Any constant
     * not assigned in the static block keeps Java's default of 0, and 0 matches none of the codes
     * here.
     */
    public static final int[] $SwitchMap$com$zenlelix$rocket$base$image$transform$CornerType = new int[CornerType.values().length];

    static {
        // A code depends only on the constant, not on where it sits in the enum. For example,
        // TOP_RIGHT.ordinal() always finds 3 wherever TOP_RIGHT is declared, so reordering
        // CornerType keeps every code. A newly added constant reads as 0 until a line for it is
        // added here.
        $SwitchMap$com$zenlelix$rocket$base$image$transform$CornerType[CornerType.ALL.ordinal()] = 1;
        $SwitchMap$com$zenlelix$rocket$base$image$transform$CornerType[CornerType.TOP_LEFT.ordinal()] = 2;
        $SwitchMap$com$zenlelix$rocket$base$image$transform$CornerType[CornerType.TOP_RIGHT.ordinal()] = 3;
        $SwitchMap$com$zenlelix$rocket$base$image$transform$CornerType[CornerType.BOTTOM_LEFT.ordinal()] = 4;
        $SwitchMap$com$zenlelix$rocket$base$image$transform$CornerType[CornerType.BOTTOM_RIGHT.ordinal()] = 5;
        $SwitchMap$com$zenlelix$rocket$base$image$transform$CornerType[CornerType.TOP.ordinal()] = 6;
        $SwitchMap$com$zenlelix$rocket$base$image$transform$CornerType[CornerType.BOTTOM.ordinal()] = 7;
        $SwitchMap$com$zenlelix$rocket$base$image$transform$CornerType[CornerType.LEFT.ordinal()] = 8;
        $SwitchMap$com$zenlelix$rocket$base$image$transform$CornerType[CornerType.RIGHT.ordinal()] = 9;
        $SwitchMap$com$zenlelix$rocket$base$image$transform$CornerType[CornerType.OTHER_TOP_LEFT.ordinal()] = 10;
        $SwitchMap$com$zenlelix$rocket$base$image$transform$CornerType[CornerType.OTHER_TOP_RIGHT.ordinal()] = 11;
        $SwitchMap$com$zenlelix$rocket$base$image$transform$CornerType[CornerType.OTHER_BOTTOM_LEFT.ordinal()] = 12;
        $SwitchMap$com$zenlelix$rocket$base$image$transform$CornerType[CornerType.OTHER_BOTTOM_RIGHT.ordinal()] = 13;
        $SwitchMap$com$zenlelix$rocket$base$image$transform$CornerType[CornerType.DIAGONAL_FROM_TOP_LEFT.ordinal()] = 14;
        $SwitchMap$com$zenlelix$rocket$base$image$transform$CornerType[CornerType.DIAGONAL_FROM_TOP_RIGHT.ordinal()] = 15;
    }
}
