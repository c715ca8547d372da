/*
 * Connects PlayerController to PlayerService. On connection it stores the service in the
 * controller and registers the controller as playback listener. If the list is already loaded and
 * nothing is playing, it starts the first track. A list that loads later reaches the controller
 * through onTracksUpdated instead.
 */
package br.com.wellafen.app.anitta.player;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class PlayerConnection implements ServiceConnection {

    final PlayerController controller;

    PlayerConnection(PlayerController controller) {
        this.controller = controller;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        controller.service = ((PlayerBinder) binder).getService();
        controller.service.setListener(controller);
        if(controller.service.isLoaded() && !controller.service.isPlaying()) {
            controller.service.playNext(false);
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Controller methods check service for null, so after this they do nothing until the
        // service binds again.
        controller.service = null;
    }
}
