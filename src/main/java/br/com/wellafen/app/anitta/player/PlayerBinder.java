/*
 * The local Binder returned by PlayerService.onBind. An in-process client casts it and calls
 * getService to reach the service object directly.
 */
package br.com.wellafen.app.anitta.player;

import android.os.Binder;

public class PlayerBinder extends Binder {

    final PlayerService service;

    public PlayerBinder(PlayerService service) {
        this.service = service;
    }

    PlayerService getService() {
        return service;
    }
}
