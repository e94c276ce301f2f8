/**
 * Turns numeric input codes into actions on the host Game and repeats some of them while a key is
 * held. handleCode records the code as pending and restarts a 300 ms cooldown. It then maps the
 * code to an action byte, and perform dispatches that byte to a Game method. handleRelease clears
 * the pending code and, for codes 2 and 15, ends the soft drop. tick counts the cooldown down by
 * the elapsed time and repeats only codes 3, 11, 4 and 13 through handleTimeout. The constructor
 * sets this mapper as the host's controller.
 */
public final class ActionMapper {

    public Game host;
    public int cooldown;
    public int pendingCode;

    public final boolean handleCode(int code) {
        // The code is stored before the ready check, so a press while the host is not ready still
        // becomes pending; tick will then count it down, and handleTimeout checks readiness again
        // before acting.
        this.pendingCode = code;
        // Each new press restarts the 300 ms delay before the first repeat.
        cooldown = 300;
        if (!host.isReady()) {
            return false;
        }
        boolean handled;
        switch (code) {
            // Several input codes share each action. For example, 8, 16 and 17 all give action 5.
            case 8:
            case 16:
            case 17: {
                handled = perform((byte) 5, true);
                break;
            }
            case 7: {
                handled = perform((byte) 6, true);
                break;
            }
            case 1:
            case 9: {
                handled = perform((byte) 3, true);
                break;
            }
            case 2:
            case 15: {
                handled = perform((byte) 2, true);
                break;
            }
            case 3:
            case 11: {
                handled = perform((byte) 0, true);
                break;
            }
            case 4:
            case 13: {
                handled = perform((byte) 1, true);
                break;
            }
            case 10:
            case 12:
            case 14:
            case 18:
            case 20: {
                handled = perform((byte) 4, true);
                break;
            }
            default: {
                handled = false;
            }
        }
        return handled;
    }

    public final boolean handleRelease(int code) {
        // Only releasing the code that is currently pending stops the repeat; releasing any other
        // code leaves the repeat running.
        if (code == pendingCode) {
            pendingCode = 0;
        }
        boolean handled = false;
        switch (code) {
            case 2:
            case 15: {
                // Codes 2 and 15 start the soft drop on press with flag true and end it here with
                // flag false; releasing any other code does nothing beyond the pending check
                // above.
                handled = perform((byte) 2, false);
            }
            break;
        }
        return handled;
    }

    public ActionMapper(Game host) {
        this.host = host;
        host.controller = this;
        this.cooldown = 300;
        this.pendingCode = 0;
    }

    // Repeats the held action every 33 ms once the initial 300 ms delay has passed.
    public final void tick(int dt) {
        int code = pendingCode;
        if (code != 0) {
            cooldown -= dt;
            if (cooldown < 0) {
                handleTimeout(code);
                // Adding 33 keeps the overshoot rather than discarding it, e.g. a cooldown of -5
                // becomes 28, so repeats keep a 33 ms rhythm under uneven dt; one tick fires at
                // most one repeat however large dt is.
                cooldown += 33;
            }
        }
    }

    private void handleTimeout(int code) {
        if (!host.isReady()) {
            return;
        }
        // Other pending codes reach here but match no case, so their cooldown runs down without
        // any effect.
        switch (code) {
            case 3:
            case 11: {
                perform((byte) 0, true);
                break;
            }
            case 4:
            case 13: {
                perform((byte) 1, true);
                break;
            }
        }
    }

    public final void reset() {
        // The cooldown is left as is because handleCode resets it on the next press.
        pendingCode = 0;
    }

    /**
     * Known actions report handled even when canHardDrop or canSoftDrop blocks them. flag matters
     * only to the soft drop.
     */
    private boolean perform(byte action, boolean flag) {
        Game g = host;
        boolean handled = true;
        switch (action) {
            case 6: {
                g.swapHold();
                break;
            }
            case 1: {
                g.moveOrRotate(1);
                break;
            }
            case 0: {
                g.moveOrRotate(0);
                break;
            }
            case 5: {
                g.moveOrRotate(3);
                break;
            }
            case 3: {
                if (g.canHardDrop) {
                    g.hardDrop();
                }
                break;
            }
            case 2: {
                if (g.canSoftDrop) {
                    g.setSoftDrop(flag);
                }
                break;
            }
            case 4: {
                g.moveOrRotate(2);
                break;
            }
            default: {
                handled = false;
            }
        }
        return handled;
    }
}
