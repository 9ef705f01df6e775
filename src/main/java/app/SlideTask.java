package app;

import java.util.TimerTask;

/**
 * The canvas's timer task: each run is one tick.
 */
class SlideTask extends TimerTask {
    private SlideShowCanvas canvas;

    SlideTask(SlideShowCanvas canvas) {
        this.canvas = canvas;
    }

    public void run() {
        canvas.tick();
    }
}
