/*
 * Builds a player's renderers and controller and attaches them through its setters.
 */
package com.vm5.adplay.player;

import android.os.Handler;

public interface RenderBuilder {

    void build(Adplayer player, Handler eventHandler);
}
