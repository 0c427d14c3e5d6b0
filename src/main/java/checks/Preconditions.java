package checks;

/** Range checks of byte-array helpers. */
public final class Preconditions {
    private Preconditions() {
    }

    /** Throws when offset..offset+count is not inside an array of the given size. */
    public static void checkOffsetAndCount(long size, long offset, long count) {
        if ((offset | count) < 0 || offset > size || size - offset < count) {
            throw new ArrayIndexOutOfBoundsException("size=" + size + " offset=" + offset + " byteCount=" + count);
        }
    }
}
