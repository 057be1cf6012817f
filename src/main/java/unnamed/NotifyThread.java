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

        holder.midlet.addCommand.setString(RemoteData.statusText);
        boolean[] selected = holder.midlet.displayable.selectedFlags;
        int index = 0;

        while (!selected[index]) {
            ++index;
        }

        GeoService.writeRecord(holder.midlet.bodyCommand.text.trim() + ((String) (holder.midlet.mainLayer.translations.get(holder.midlet.displayable.getString(index)))), RemoteData.statusText);
        AppMain.display.vibrate(100);
    }
}
