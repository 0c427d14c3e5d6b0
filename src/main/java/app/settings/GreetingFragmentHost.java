package app.settings;

/** Hands the recorder dialog to the greeting upload task (TaskRunnable 7). */
public final class GreetingFragmentHost {
    public final AddGreetingFragment fragment;

    public GreetingFragmentHost(AddGreetingFragment fragment) {
        this.fragment = fragment;
    }
}
