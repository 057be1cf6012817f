/*
 * Shows a navigable file tree for picking an MP3 file and writes the chosen path into the settings
 * form's path field. The constructor optionally loads icons scaled to the font height, fills the
 * tree with drive roots through refreshEntries and attaches the select and back commands. Each
 * tree "ok" event calls refreshEntries again, which lists the selected folder through FileAccess
 * and caches both the names and a parallel icon array per path. iconForPath picks an icon for each
 * entry by root, folder or extension.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

public final class FileBrowser implements CommandHandler {
    private boolean rootsPending = true; // Roots are listed on the first refresh only
    private MenuCommand backCommand;
    private MenuCommand selectCommand;
    public FileTree menu; // Folder listing menu
    private FileAccess fileSystem;

    private Hashtable extImages = new Hashtable(); // Extension icons cache
    private Hashtable knownRoots = new Hashtable(); // Known drive roots
    private Hashtable dirCache = new Hashtable(); // Cached folder listings
    private Hashtable dirImages = new Hashtable(); // Cached icon arrays
    /**
     * Replaced by the font height when icons are enabled, so every icon is a square matching the
     * row height.
     */
    private int height = 16; // Default icon size

    private javax.microedition.lcdui.Image fileIcon = null;
    private javax.microedition.lcdui.Image folderIcon = null;
    private javax.microedition.lcdui.Image diskIcon = null;
    private javax.microedition.lcdui.Image disk1Icon = null;

    public FileBrowser() {
        try {
            fileSystem = FileStorageFactory.getInstance();

            // Icons are loaded only when enabled
            if (main.instance.updatesEnabled) {
                height = AppMain.getPalette().getFont().getHeight();

                // A failed image load skips that icon and any after it, leaving them null.
                try {
                    folderIcon = ImageScaler.scale(javax.microedition.lcdui.Image.createImage("/fs/img/folder.png"), height, height);
                    fileIcon = ImageScaler.scale(javax.microedition.lcdui.Image.createImage("/fs/img/file.png"), height, height);
                    diskIcon = ImageScaler.scale(javax.microedition.lcdui.Image.createImage("/fs/img/disk.png"), height, height);
                    disk1Icon = ImageScaler.scale(javax.microedition.lcdui.Image.createImage("/fs/img/disk1.png"), height, height);
                } catch (Exception e) {
                }
            }

            // Root drives map
            knownRoots.put("0:/", "0:/");
            // Keys are lowercase because iconForPath lowercases the entry before looking it up.
            knownRoots.put("a:/", "a:/");
            knownRoots.put("b:/", "b:/");
            knownRoots.put("c:/", "c:/");
            knownRoots.put("1:/", "1:/");
            knownRoots.put("2:/", "2:/");
            knownRoots.put("3:/", "3:/");

            // Menu commands
            selectCommand = new MenuCommand("Выбрать", 1);
            backCommand = new MenuCommand("Назад", 2);

            // Menu
            menu = new FileTree("Проводник");
            // Must run after menu is assigned, since it reads the menu's selected path.
            refreshEntries();

            menu.addCommand(selectCommand);
            menu.addCommand(backCommand);
            menu.setHandler(this);
        } catch (Throwable e) {
            main.instance.logError("fm.run: " + e.toString());
        }
    }

    // --- Tree/Icon Logic ---
    private void refreshEntries() {
        try {
            String path = menu.getSelectedPath();
            String list[] = null;

            if (path == null) path = "";

            // Check directory cache
            if (dirCache.containsKey(path)) {
                // A cached path is rebuilt from the stored names and icons without touching the
                // file system.
                menu.collapse();
                menu.addNodes((String[]) dirCache.get(path), path, (Image[]) dirImages.get(path));
                return;
            }

            // Root directory case
            if (rootsPending) {
                Vector roots = new Vector();
                if (this.fileSystem != null) {
                    String extRoots[] = this.fileSystem.listRoots();
                    for (int i = 0; i < extRoots.length; i++)
                        roots.addElement(extRoots[i]);
                }

                // With no FileAccess this stays an empty array, which is still cached under the
                // empty path.
                list = new String[roots.size()];
                roots.copyInto(list);

                rootsPending = false;
            } else if (path.endsWith("/")) {
                // Subfolder logic
                this.fileSystem.open(path, 1);
                list = fileSystem.listEntries("*", true);
                this.fileSystem.close();
            }

            // Apply icons and cache
            if (list != null) {
                // Icons are kept parallel to the names, so icon i belongs to entry i.
                Image arrIcons[] = new Image[list.length];
                for (int i = 0; i < list.length; i++)
                    arrIcons[i] = iconForPath(list[i]);

                dirCache.put(path, list);
                dirImages.put(path, arrIcons);

                menu.addNodes(list, path, arrIcons);
            }
        } catch (Throwable e) {
            main.instance.logError("fm.addfiles: " + e.toString());
        }
    }

    // --- Event Handling ---
    public final void handleCommand(MenuCommand com, CommandCanvas cc) {
        // Back only returns to the settings form and leaves the path field as it was.
        if (com == backCommand) {
            AppMain.setScreenWithTransition(main.instance.settingsForm, AppMain.startMode);
        }

        // Put a selected .mp3 path into the voice player field.
        if (com == selectCommand) {
            String path;
            // The check ignores case, so "E:/Music/Song.MP3" is accepted; any other selection
            // returns without changing the field.
            if ((path = menu.getSelectedPath()) != null && path.toLowerCase().endsWith(".mp3")) {
                main.instance.pathField.setString(path);
            }

            AppMain.setScreenWithTransition(main.instance.settingsForm, AppMain.startMode);
        }

        // Handle tree navigation "ok" event
        if (com == FileTree.okCommand && cc == menu) {
            // Only "ok" events coming from this menu expand the selected node.
            refreshEntries();
        }
    }

    // Typed icon caching by extension
    private Image iconForPath(String entry) {
        // With icons disabled every entry gets null, and the menu is given an all-null icon array.
        if (!main.instance.updatesEnabled) return null;

        javax.microedition.lcdui.Image img = null;

        if (entry == null) {
            return null;
        }

        // An entry with a dot before its first slash is a host: FTP icon
        if ((entry.indexOf(".") != -1) && (entry.indexOf(".") < entry.indexOf("/"))) {
            // For "srv.net/dir" the dot at index 3 comes before the slash at 7, so the FTP icon is
            // loaded; it is not cached, and if loading fails the entry falls through to the
            // extension lookup.
            try {
                return ImageScaler.scale(javax.microedition.lcdui.Image.createImage("/fs/img/ftp.png"), height, height);
            } catch (Exception ex) {
            }
        } else // Root or folder check
        if (knownRoots.containsKey(entry.toLowerCase()))
            return diskIcon;
        else if (entry.endsWith(":/"))
            return disk1Icon;
        else if (entry.endsWith("/"))
            return folderIcon;

        // Lazily create the extension cache
        if (extImages == null)
            extImages = new Hashtable();

        // Extension parsing & cache check
        String ext = entry.toLowerCase();
        String eks = "";
        try {
            // "song.MP3" gives "mp3"; a name without a dot gives lastIndexOf -1, so the whole
            // lowercased name becomes the key.
            eks = ext.substring(ext.lastIndexOf('.') + 1, ext.length());
        } catch (Exception ex) {
        }

        // Only successful loads are stored, so a missing icon is tried again on each call.
        if (extImages.containsKey(eks))
            return (Image) extImages.get(eks);

        // Attempt custom icon load
        try {
            // The extension names the resource, e.g. "mp3" loads "/fs/img/mp3.png".
            img = ImageScaler.scale(javax.microedition.lcdui.Image.createImage("/fs/img/" + eks + ".png"), height, height);
            extImages.put(eks, img);
        } catch (Exception ex) {
        }

        // Default icon for unknown types
        if (img == null)
            img = fileIcon;

        return img;
    }
}
