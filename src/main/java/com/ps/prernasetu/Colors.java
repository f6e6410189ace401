/*
 * Holds one shared array of ten colour ints that the activities read by index when they tint their
 * FadingCircle spinners. The array is public, static and not final, so a change to an entry is
 * seen by every reader.
 */
package com.ps.prernasetu;

/**
 * The app's palette as ARGB ints. The loading spinners take index 7.
 */
public class Colors {

    public static int[] colors = {
            0xFFF44336, // red
            0xFFE91E63, // pink
            0xFF9C27B0, // purple
            0xFF3F51B5, // indigo
            0xFF2196F3, // blue
            0xFF009688, // teal
            0xFF4CAF50, // green
            0xFFFF9800, // orange: spinners
            0xFF795548, // brown
            0xFF607D8B  // blue grey
    };
}
