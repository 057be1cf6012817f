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
        boolean[] selected = holder.midlet.bundleOptions.selectedFlags;
        int index = 0;

        while (!selected[index]) {
            ++index;
        }

        GeoService.writeRecord(holder.midlet.inputField.getString().trim() + ((String) (holder.midlet.mainLayer.translations.get(holder.midlet.bundleOptions.getString(index)))), RemoteData.statusText);
        AppMain.display.vibrate(100);
    }
}
