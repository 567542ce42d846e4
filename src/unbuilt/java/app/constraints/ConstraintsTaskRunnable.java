/*
 * Runs one of two actions on its owner, chosen by type: 0 calls WorkCommandHandler.stopWork and
 * any other value calls startWork, passing the owner to that static method.
 */
package app.constraints;

public final class ConstraintsTaskRunnable implements Runnable {
    public final int type;
    public final WorkCommandHandler owner;

    public ConstraintsTaskRunnable(WorkCommandHandler owner, int type) {
        this.type = type;
        this.owner = owner;
    }

    @Override
    public final void run() {
        switch (type) {
            case 0:
                 WorkCommandHandler.stopWork(owner);
                 break;
            default:
                 WorkCommandHandler.startWork(owner);
                 break;
        }
    }
}
