/*
 * Keeps a score in [0, 1000] that climbs by min(n², 50) per stationary update and, once capped at
 * 100, falls by min(n^2.6, 50) per walking update, n being the same-state streak; a stationary
 * streak of 3 adds 9.
 */
package com.brinovo.android.backspin.position.arthas.durotar;

public final class ScoreAccumulator {

    private double score;

    // Adds the value and clamps the score to [0, 1000].
    private void adjust(double value) {
        this.score += value;
        this.score = Math.min(this.score, 1000.0);
        this.score = Math.max(this.score, 0.0);
    }

    public final double getScore() {
        return this.score;
    }

    public final void update(boolean walking, int sameState) {
        if (walking) {
            if (this.score > 100.0) {
                this.score = 100.0;
            }
            this.adjust(-Math.min(Math.pow(sameState, 2.6), 50.0));
        } else {
            this.adjust(Math.min(Math.pow(sameState, 2.0), 50.0));
        }
    }
}
