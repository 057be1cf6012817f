package unnamed;

/**
 * Option "Добавлять в Календарь": created when the option is on.
 */
public final class AlarmHandler {
    AlarmHandler() {
    }
}
