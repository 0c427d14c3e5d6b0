package x6;

/**
 * A scope that runs started work; launch runs the block on the scope's executor.
 */
public interface A_2 {
    void launch(Runnable block);
}
