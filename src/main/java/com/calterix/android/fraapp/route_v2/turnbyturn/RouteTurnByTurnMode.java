/*
 * Screen modes that the sync overlay picks on every map draw.
 */
package com.calterix.android.fraapp.route_v2.turnbyturn;

enum RouteTurnByTurnMode {
    Navigation,
    Preview,
    Free
}
