/*
 * Polls every 100 ms until RemoteData.busy becomes true, then shows RemoteData.statusText and
 * saves it via GeoService.writeRecord under the trimmed input plus the selected language's
 * translation, and vibrates.
 */
package unnamed;

final class NotifyThread extends Thread {

    private final CommandThread holder;

    NotifyThread(CommandThread holder) {
        this.holder = holder;
    }

    public final void run() {

        while (!RemoteData.busy) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException ex) {
            }
        }

        holder.midlet.resultField.setString(RemoteData.statusText);
        boolean[] selected = holder.midlet.languageChoice.selectedFlags;
        int index = 0;

        // Stops at the first true flag, so only the first selected language counts.
        while (!selected[index]) {
            ++index;
        }

        GeoService.writeRecord(holder.midlet.inputField.getString().trim() + ((String) (holder.midlet.langTable.translations.get(holder.midlet.languageChoice.getString(index)))), RemoteData.statusText);
        AppMain.display.vibrate(100);
    }
}
