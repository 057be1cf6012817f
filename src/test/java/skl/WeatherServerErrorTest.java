package skl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.lang.reflect.Proxy;

import org.junit.Test;

/** Issue 4, job 2, its mistake: the weather server answers with an error status. */
public class WeatherServerErrorTest {
    /** Issue 4, job 2: a WWO reply "500" is caught: the user is told of the network problem, nothing is stored. */
    @Test
    public void serverErrorIsShownAndNothingStored() throws Exception {
        Emulator.startServer();
        Class route = Class.forName("standin.Route"), reply = Class.forName("standin.Reply");
        // Every call on the route answers 500, whatever the method or arguments, so any request to
        // that host fails.
        Object failing = Proxy.newProxyInstance(route.getClassLoader(), new Class[] {route}, (proxy, method, args) ->
            reply.getMethod("plain", int.class, String.class).invoke(null, 500, "Internal Server Error"));
        Emulator.server.getClass().getMethod("host", String.class, route)
            .invoke(Emulator.server, "worldweatheronline.com", failing);
        Emulator.start(Emulator.jad().getAbsolutePath());
        Emulator.waitForTitle("ВНИМАНИЕ!!!", 10000);
        Emulator.key(Emulator.RIGHT_SOFT); // "Принять"
        Emulator.waitForTitle("Укажите местоположение", 10000);
        Emulator.menu(Emulator.LEFT_SOFT, "Сохранить");

        Emulator.waitForTitle("Ошибка", 10000);
        assertEquals("Проблемы с сетью, попробуйте позже", Emulator.call(Emulator.current(), "getString"));
        // Zero stored towns and no weather view show that the failed save left nothing behind.
        assertEquals(0, ((String[]) WeatherRulesTest.service("list")).length);
        assertNull(Emulator.get(Emulator.midlet(), "weatherView"));
        // issue 20: the save went on under the message (it does not wait out the message's 10 s): the main screen
        Emulator.dismissAlert(1000);
        Emulator.waitForScreen("mainMenu", 3000);
    }
}
