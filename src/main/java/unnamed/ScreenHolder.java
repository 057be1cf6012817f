package unnamed;

import java.util.Vector;

/**
 * Type of main.newsLoader: the news reader thread, with its list of feed addresses.
 */
public abstract class ScreenHolder extends Thread {
    /** reads the saved feed addresses into the sources choice */
    public abstract void restoreSources();

    /** saves the feed addresses of the sources choice */
    public abstract void storeSources();

    /** the feeds to read */
    public abstract void setSources(Vector urls);
}
