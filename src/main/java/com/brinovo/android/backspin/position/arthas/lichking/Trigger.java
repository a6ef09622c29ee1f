package com.brinovo.android.backspin.position.arthas.lichking;

/**
 * Counter that reports on each tick whether it fires.
 */
public interface Trigger {

    boolean tick();
}
