/*
 * Classifies the floor change at the end of a route step by comparing its level with the level of
 * the next step.
 */
package com.calterix.android.fraapp.route_v2.turnbyturn;

import com.calterix.android.fraapp.route_v2.data.RouteStep;

public class RouteTurnByTurnTools {

    public static RouteTurnByTurnLevelChangeKind getLevelChangeKind(RouteStep step){

        // The last step has no next step, so it reports None.
        if(step.nextStep == null){
            return RouteTurnByTurnLevelChangeKind.None;
        }

        int startDivisableDescription = step.getLevel();
        int destEntityDivisableDescription = step.nextStep.getLevel();

        // Example: level 1 to level 3 gives Up, level 3 to level 1 gives Down, and equal levels
        // give None.
        if(startDivisableDescription < destEntityDivisableDescription){
            return RouteTurnByTurnLevelChangeKind.Up;
        }
        else if(startDivisableDescription > destEntityDivisableDescription){
            return RouteTurnByTurnLevelChangeKind.Down;
        }

        return RouteTurnByTurnLevelChangeKind.None;
    }
}
