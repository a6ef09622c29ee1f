/*
 * Runs the render loop for a MapView surface on its own thread. It redraws only after setRedraw
 * and otherwise polls every 50 ms, stopping once running is cleared. setRunning(true) must come
 * before start, or run exits at once.
 */
package com.calterix.android.maps;

import android.graphics.Canvas;

public class MapViewLoopThread extends Thread {

	private MapView view;
	private volatile boolean running = false;
	private volatile boolean redraw = true;

	public MapViewLoopThread(MapView view) {
		this.view = view;
		this.setName("MapViewLoopThread");
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean run) {
		running = run;
	}

	public void setRedraw() {
		redraw = true;
	}

	@Override
	public void run() {
		while (running) {
			if (!redraw) {
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				continue;
			}
			// Cleared before drawing, so a setRedraw that arrives during the draw triggers another
			// pass.
			redraw = false;
			Canvas c = null;
			try {
				c = view.getHolder().lockCanvas();
				synchronized (view.getHolder()) {
					view.onMyDraw(c);
				}
			} finally {
				if (c != null) {
					try {
						if (view != null && view.getHolder() != null) {
							view.getHolder().unlockCanvasAndPost(c);
						}
					} catch (Exception e) {
						running = false;
					}
				}
			}
		}
	}

}
