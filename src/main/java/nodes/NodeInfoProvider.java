package nodes;

/** Gives the object (node info) it stands for. */
public interface NodeInfoProvider {
    Object get();
}
