// Stand-in for Forge's ScreenEvent: events about client screens.
package net.minecraftforge.client.event;

import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Cancelable;
import net.minecraftforge.eventbus.api.Event;

public abstract class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    // Fired before a screen opens; getScreen() is the screen about to open. Canceling keeps it shut.
    @Cancelable
    public static class Opening extends ScreenEvent {
        public Opening(Screen newScreen) {
            super(newScreen);
        }
    }
}
