package skl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.junit.Test;

/** Issue 4, job 5: the option flags are kept in RMS "Stngs" and read back on the next start. */
public class WeatherSettingsTest {
    /** Issue 4, job 5: options changed on the settings form are saved by "Назад" and in force after a restart. */
    @Test
    public void optionsSurviveRestart() throws Exception {
        Emulator.firstTown();
        Emulator.menu(Emulator.RIGHT_SOFT, "Настройки");
        Emulator.waitForTitle("Настройки", 5000);
        Object options = Emulator.get(Emulator.midlet(), "mainOptions");
        Emulator.tick(options, 10); // "Не отображать иконки": on by default, now off
        Emulator.tick(options, 12); // "Экспорт в xml": on
        Emulator.tick(options, 4); // "Автопроверка обновлений": on
        Emulator.menu(Emulator.RIGHT_SOFT, "Назад");
        Emulator.weather(null, 10000);
        // Stngs must exist before the restart, or the flags checked below could not come from it.
        assertTrue(Arrays.asList(RecordStore.listRecordStores()).contains("Stngs"));

        Emulator.restart();
        // the update check finds the version installed: its changes are shown once, then the main screen
        Emulator.waitForTitle("Последние изминения", 10000);
        Thread.sleep(1000); // it stays up
        assertTrue(Emulator.dismissAlert(100).startsWith("Последние изминения: Версия 3.0"));
        Emulator.weather(null, 20000);
        // The flags are read from the new MIDlet's form, so they come from the store and not from
        // the ticks made before the restart.
        boolean[] flags = (boolean[]) Emulator.get(Emulator.get(Emulator.midlet(), "mainOptions"), "selectedFlags");
        assertEquals(false, flags[10]);
        assertEquals(true, flags[12]);
        assertEquals("first-run default kept", true, flags[2]);
        assertEquals("icons shown again", true, Emulator.get(Emulator.midlet(), "updatesEnabled"));

        // issue 20: the server offers 3.0.1 (three parts, newer than 3.0): the update is handed to the phone, the MIDlet ends
        Class route = Class.forName("standin.Route"), reply = Class.forName("standin.Reply");
        // The existing route is kept so that the proxy can hand every path but /Skl-Weather.jad on
        // to it.
        Object app = ((java.util.Map) Emulator.get(Emulator.server, "routes")).get("weather-app.example");
        Object newer = java.lang.reflect.Proxy.newProxyInstance(route.getClassLoader(), new Class[] {route}, (proxy, method, args) ->
            Emulator.get(args[0], "path").equals("/Skl-Weather.jad")
                ? reply.getMethod("plain", int.class, String.class).invoke(null, 200, "MIDlet-Name: SKL-Weather\nMIDlet-Version: 3.0.1\n")
                : method.invoke(app, args));
        Emulator.server.getClass().getMethod("host", String.class, route).invoke(Emulator.server, "weather-app.example", newer);
        // This restart makes the update check run against the host that now offers 3.0.1.
        Emulator.restart();
        // Polls for up to 15 s (150 × 100 ms) for the MIDlet to end.
        for (int i = 0; i < 150 && Emulator.midlet() != null; i++)
            Thread.sleep(100);
        assertNull("the MIDlet ended for the update", Emulator.midlet());
    }
}
