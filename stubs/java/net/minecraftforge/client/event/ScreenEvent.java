// Stand-in for Forge's ScreenEvent: posted after a screen has built its widgets.
package net.minecraftforge.client.event;

import java.util.function.Consumer;

import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraftforge.eventbus.api.Event;

public class ScreenEvent extends Event {
    private final Screen screen;

    protected ScreenEvent(Screen screen) {
        this.screen = screen;
    }

    public Screen getScreen() {
        return screen;
    }

    public static class Init extends ScreenEvent {
        private final Consumer<Button> add;

        protected Init(Screen screen, Consumer<Button> add) {
            super(screen);
            this.add = add;
        }

        /**
         * Takes only buttons here, where Forge accepts any GUI event listener and also allows
         * removal.
         */
        public void addListener(Button widget) {
            add.accept(widget);
        }

        public static class Post extends Init {
            public Post(Screen screen, Consumer<Button> add) {
                super(screen, add);
            }
        }
    }
}
