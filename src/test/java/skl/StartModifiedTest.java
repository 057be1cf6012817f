/*
 * Builds a repackaged copy of the suite next to the packaged JAD, with MIDlet-Name changed in both
 * the jar manifest and the descriptor, and starts it. It checks that the MIDlet stops at the
 * modification notice: the notice text, exactly two commands in order, and no main menu created.
 */
package skl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.jar.JarEntry;
import java.util.jar.JarInputStream;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.junit.Test;

/** Issue 4, job 1: the name/version check of startApp stays in force. */
public class StartModifiedTest {
    /** Issue 4, job 1: a descriptor whose MIDlet-Name does not start with "SKL-Weather" gets only the modification screen. */
    @Test
    public void renamedDescriptorGetsModificationScreen() throws Exception {
        // the repackaged suite: JAD and jar manifest renamed alike
        File dir = Emulator.jad().getParentFile();
        String jad = new String(Files.readAllBytes(Emulator.jad().toPath()), StandardCharsets.UTF_8);
        // JarInputStream reads the manifest entry itself, so getManifest returns it here and the
        // copy loop never sees it; JarOutputStream writes the edited manifest first.
        JarInputStream in = new JarInputStream(new FileInputStream(new File(dir, "skl-weather.jar")));
        Manifest manifest = in.getManifest();
        manifest.getMainAttributes().putValue("MIDlet-Name", "Weather-SKL");
        File jar = new File(dir, "modified.jar");
        JarOutputStream out = new JarOutputStream(new FileOutputStream(jar), manifest);
        for (JarEntry e; (e = in.getNextJarEntry()) != null; ) {
            // Each entry is created from its name alone, so no size or compressed size from the
            // source is carried over to data that is recompressed as it is written.
            out.putNextEntry(new JarEntry(e.getName()));
            byte[] b = new byte[8192];
            // read returns -1 at the end of the current entry, so this loop copies one entry's
            // bytes and stops.
            for (int n; (n = in.read(b)) > 0; )
                out.write(b, 0, n);
        }
        out.close();
        in.close();
        File modified = new File(dir, "modified.jad");
        // MIDlet-Jar-Size must match the new jar's length, because a JAD jar size that differs
        // from the jar fails installation under MIDP; replaceAll swaps whatever number was there.
        Files.write(modified.toPath(), jad.replace("MIDlet-Name: SKL-Weather", "MIDlet-Name: Weather-SKL")
            .replace("skl-weather.jar", "modified.jar").replaceAll("MIDlet-Jar-Size: \\d+", "MIDlet-Jar-Size: " + jar.length())
            .getBytes(StandardCharsets.UTF_8));
        Emulator.startServer();
        Emulator.start(modified.getAbsolutePath());

        assertEquals("Внимание!", Emulator.waitForTitle("Внимание!", 10000));
        Object[] items = (Object[]) Emulator.get(Emulator.current(), "items");
        String text = "";
        // The notice text may be split over several items, so every item's text is joined before
        // the prefix is checked.
        for (int i = 0; i < items.length; i++)
            text += Emulator.get(items[i], "text");
        assertTrue(text, text.startsWith("Обнаружена модификация приложения!"));
        Object[] commands = (Object[]) Emulator.get(Emulator.current(), "commands");
        assertEquals(2, commands.length);
        assertEquals("Выход", Emulator.call(commands[0], "getLabel"));
        assertEquals("Обновить", Emulator.call(commands[1], "getLabel"));
        assertNull("no main screen", Emulator.get(Emulator.midlet(), "mainMenu"));
    }
}
