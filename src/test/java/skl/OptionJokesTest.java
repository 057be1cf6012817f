package skl;

import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** Issue 9, job 3: "Шортики": the jokes come every 45 s as messages. */
public class OptionJokesTest {
    /** Issue 9, job 3: with the option on a joke comes; after "Назад" on an extras form (the translator) another still comes. */
    @Test
    public void jokesStillComeAfterBackOnAnExtrasForm() throws Exception {
        Emulator.firstTown();
        Emulator.option(6); // "Шортики"
        Emulator.saveOptions();
        assertTrue(joke().startsWith("Шортик #"));

        // A short pause so the menu opens on the settled screen after the joke's message.
        Thread.sleep(1000);
        Emulator.menu(Emulator.RIGHT_SOFT, "Еще");
        Object extras = Emulator.waitForScreen("extrasList", 5000);
        for (int i = 0; i < 3; i++)
            Emulator.key(Emulator.DOWN);
        Emulator.key(Emulator.FIRE); // "Переводчик"
        CommandExtrasTest.leave(extras);
        Emulator.command("Назад");
        Emulator.waitForScreen("extrasList", 10000);
        assertTrue(joke().startsWith("Шортик #"));
    }

    /** runs the jokes' timer task once (as its 45 s timer does) and closes the message it shows */
    private static String joke() throws Exception {
        // Waits until no message is up, so dismissAlert reads the joke's message and no other.
        Emulator.waitNoMessage();
        Object task = Emulator.midletClass("unnamed.ShortikiTask").newInstance();
        // run() blocks in its sleep after showing the message, so it gets its own thread and the
        // test does not wait on it.
        Thread timer = new Thread(() -> {
            try {
                task.getClass().getMethod("run").invoke(task);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        timer.setDaemon(true); // the task sleeps 45 to 90 s after its message
        timer.start();
        // The message text is what identifies a joke.
        return Emulator.dismissAlert(10000);
    }
}
