/*
 * Direction of a floor change between a route step and its next step.
 */
package com.calterix.android.fraapp.route_v2.turnbyturn;

enum RouteTurnByTurnLevelChangeKind {
    None,
    Up,
    Down
}
