package unnamed;

/**
 * The guidance engine's tuning. These are this project's own values, picked for the route
 * stand-in's roads: angles in degrees (0 straight on, 180 back), distances in metres.
 */
final class Params {
    // a bend within these of straight on is no manoeuvre
    static final int angleMin = 20;
    static final int nearAngle = 20;
    static final int alignAngle = 20;
    static final int cornerAngle = 10;
    static final int lowAngle = 15;
    static final int highAngle = 345;
    static final int tightAngle = 30;
    static final int wideAngle = 60;
    // a bend within this of 180 is a U-turn
    static final int turnTolerance = 30;
    static final int angleTolerance = 20;
    // a node is a junction from this many onward links; the store's route links have one
    static final int minSlots = 1;
    static final int minPriority = 1;
    static final int flagCode = 0;
    // how far along a link its direction is measured
    static final int stepSize = 20;
    static final boolean checkAlt = false;
    // the most the map turns towards a new heading in one frame
    static final int maxTurnStep = 30;

    // how far past a manoeuvre the next one is looked for: farthest after the fastest roads
    static final int shortSpan = 300;
    static final int mediumSpan = 200;
    static final int longSpan = 100;
    static final int maxSteps = 3;
    static final int minLinks = 3;
    // the run-out after the last manoeuvre
    static final int costB = 50;
    static final int limitSum = 300;
    static final int minTarget = 0;
    static final int percent = 50;
    static final int wideThreshold = 120;
    static final int widthOfType1 = 20;
    static final int widthOfType2 = 16;
    static final int widthOfType3 = 12;
    static final int widthOfType4 = 10;
    static final int widthOfType5 = 8;

    // scaled by the listener's setMode from the unscaled widths below
    static final int[] widths = {100, 20, 300, 100};
    static int baseWidth = 100;
    static int minWidth = 20;
    static int maxWidth = 300;
    static int bonusWidth = 100;
}
