public final class IntArrays {
    /**
     * Returns the element at index 0.
     */
    public static int firstOf(int[] data) {
        // Throws on an empty array.
        return data[0];
    }

    /**
     * Returns the element at index 1.
     */
    public static int secondOf(int[] data) {
        return data[1];
    }

    /**
     * Casts an Object to int[].
     */
    public static int[] asIntArray(Object obj) {
        // Throws ClassCastException for a non-int[] object. null passes through.
        return (int[]) obj;
    }
}
