/*
 * A repeating task on the controller's handler: each run refreshes the seek bar, elapsed time and
 * play icon, then reposts itself 200 ms later until removeCallbacks cancels it.
 */
package br.com.wellafen.app.anitta.player;

class ProgressUpdater implements Runnable {

    final PlayerController controller;

    ProgressUpdater(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        controller.updateProgress();
        controller.updatePlayButton();
        controller.handler.postDelayed(controller.progressUpdater, 200);
    }
}
