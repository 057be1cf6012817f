package skl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;

/** Issue 3, job 8: slide transitions between screens, only when the option "Легкий интерфейс" is off. */
public class UiSlideTest {
    /** The slide transitions shown while the action runs, until main's screen in the field is current. */
    private static List<Object> slides(Callable<?> action, String mainField) throws Exception {
        // The watcher thread writes this list and the calling thread reads it.
        List<Object> seen = new CopyOnWriteArrayList<>();
        // A one-element array lets the lambda see the flag that is set after the action.
        boolean[] stop = {false};
        Thread watcher = new Thread(() -> {
            while (!stop[0]) {
                Object d = Emulator.current();
                // One transition stays current over many polls. Each one is added once, so size()
                // counts distinct transitions.
                if (d != null && d.getClass().getSimpleName().equals("SlideTransition") && !seen.contains(d))
                    seen.add(d);
                // The loop polls without sleeping, so that a short transition is not missed.
                Thread.yield();
            }
        });
        watcher.start();
        action.call();
        // The target screen becomes current only after the slide, so stopping here still records
        // the slide.
        Emulator.waitForScreen(mainField, 20000);
        stop[0] = true;
        watcher.join();
        return seen;
    }

    /** Issue 3, job 8: with the light interface no slide; off, "Назад" slides back (mode 1), "Справка" forward (mode 0), previous kept. */
    @Test
    public void screensSlideOnlyWithoutTheLightInterface() throws Exception {
        Emulator.firstTown();
        // The light interface has been on since the first run, so neither forward nor back slides.
        assertTrue(slides(() -> { Emulator.menu(Emulator.RIGHT_SOFT, "Справка"); return null; }, "helpList").isEmpty());
        assertTrue(slides(() -> { Emulator.key(Emulator.RIGHT_SOFT); return null; }, "mainMenu").isEmpty()); // "Назад"

        Emulator.menu(Emulator.RIGHT_SOFT, "Настройки");
        Emulator.waitForScreen("settingsForm", 5000);
        Object options = Emulator.get(Emulator.midlet(), "mainOptions");
        // Ticking index 2 turns the light interface off.
        Emulator.tick(options, 2); // "Легкий интерфейс", on since the first run
        assertFalse(((boolean[]) Emulator.get(options, "selectedFlags"))[2]);
        List<Object> back = slides(() -> { Emulator.menu(Emulator.RIGHT_SOFT, "Назад"); return null; }, "mainMenu");
        assertEquals(1, back.size());
        // Going back slides with direction 1, going forward with direction 0.
        assertEquals(1, Emulator.get(back.get(0), "direction"));
        Object main = Emulator.get(Emulator.midlet(), "mainMenu");
        assertSame(main, Emulator.get(back.get(0), "target"));

        List<Object> forward = slides(() -> { Emulator.menu(Emulator.RIGHT_SOFT, "Справка"); return null; }, "helpList");
        assertEquals(1, forward.size());
        assertEquals(0, Emulator.get(forward.get(0), "direction"));
        assertSame(Emulator.get(Emulator.midlet(), "helpList"), Emulator.get(forward.get(0), "target"));
        // The previous displayable stays the main menu, not the transition.
        assertSame(main, Emulator.call(Emulator.midletClass("unnamed.AppMain"), "getPreviousDisplayable"));
    }
}
