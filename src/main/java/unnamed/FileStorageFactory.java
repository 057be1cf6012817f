/*
 * Picks one FileAccess implementation for the device and caches it for all later calls. It probes
 * four file-connection API class names with Class.forName and falls back to record-store storage
 * when none of them loads.
 */
package unnamed;

import java.util.Vector;

public final class FileStorageFactory {
  private static FileAccess instance;

  static {
    new Vector();
    new Vector();
  }

  /**
   * The first call builds the instance and every later call returns that cached object.
   */
  public static FileAccess getInstance() {
    if (instance != null)
      return instance;
    String apiClasses[] = {
      "javax.microedition.io.file.FileConnection", "com.motorola.io.file.FileConnection", "com.siemens.mp.io.file.FileConnection", "com.motorola.io.FileConnection"
    };
    // every available API is tried; the last one found is kept
    for (int i = 0; i < apiClasses.length; i++)
      try {
        // If the class is missing, this throws and the switch is skipped, so index i picks an
        // implementation only for an API that loaded.
        Class.forName(apiClasses[i]);
        switch (i) {
          case 0:
            instance = new JsrFileStorage();
            break;

          case 1:
            instance = new MotorolaFileStorage();
            break;

          case 2:
            instance = new SiemensFileStorage();
            break;

          case 3:
            instance = new MotorolaLegacyFileStorage();
            break;

          default:
            instance = new RecordStoreStorage();
            break;
        }
      } catch (Throwable throwable) {}
    // This is reached when no probed class loaded, or when every matching constructor threw.
    if (instance == null)
      instance = new RecordStoreStorage();
    try {
      // A second object of the chosen class is made by reflection; if that fails, the object
      // already built is returned.
      instance = (FileAccess)instance.getClass().newInstance();
    } catch (Throwable throwable) {
      return instance;
    }
    return instance;
  }

}
