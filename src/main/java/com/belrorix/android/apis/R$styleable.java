/*
 * Holds three attribute sets as int arrays of attribute IDs, each followed by index fields that
 * name positions in its array. A custom view reads its XML attributes by passing an array such as
 * PanicSlider to obtainStyledAttributes, then reads the returned TypedArray at an index field.
 * Each index must match its entry's place in the array, and each array here lists its IDs in
 * ascending order.
 */
package com.belrorix.android.apis;

public final class R$styleable {
    public static int[] ConnectPatternView = new int[]{2130968917, 2130968918, 2130968919, 2130968920, 2130968921, 2130968922, 2130968923};

    public static int ConnectPatternView_connectPatternAnimationType = 0;
    public static int ConnectPatternView_connectPatternCircleColor = 1;
    public static int ConnectPatternView_connectPatternCircleRadius = 2;
    public static int ConnectPatternView_connectPatternDrawable = 3;
    public static int ConnectPatternView_connectPatternLineColor = 4;
    public static int ConnectPatternView_connectPatternLineWidth = 5;
    public static int ConnectPatternView_connectPatternNumber = 6;

    public static int[] PanicSlider = new int[]{2130968666, 2130968667, 2130969631, 2130970208, 2130970209, 2130970210, 2130970211};

    public static int PanicSlider_backgroundHippodromeColour = 0;
    public static int PanicSlider_backgroundHippodromeHeight = 1;
    /**
     * PanicSlider_reverse is 2, so it selects the third entry, 2130969631. Reordering PanicSlider
     * without renumbering its seven index fields would read the wrong attribute.
     */
    public static int PanicSlider_reverse = 2;
    public static int PanicSlider_thumbCoronaColour = 3;
    public static int PanicSlider_thumbCoronaDiameter = 4;
    public static int PanicSlider_thumbCoronaPadding = 5;
    public static int PanicSlider_thumbDrawable = 6;

    public static int[] RoundCountdownIndicator = new int[]{2130968636, 2130970032, 2130970033, 2130970035, 2130970036};

    public static int RoundCountdownIndicator_angle = 0;
    public static int RoundCountdownIndicator_spinnerComplementaryStrokeColour = 1;
    public static int RoundCountdownIndicator_spinnerComplementaryStrokeWidth = 2;
    public static int RoundCountdownIndicator_spinnerStrokeColour = 3;
    public static int RoundCountdownIndicator_spinnerStrokeWidth = 4;

    private R$styleable() {
    }
}
