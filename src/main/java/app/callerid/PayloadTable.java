/*
 * Builds a 1530-byte array from a string constant when the class loads and exposes it as payload.
 * Any failure during that setup leaves the static initializer as an unchecked throwable.
 */
package app.callerid;

public final class PayloadTable {
    private static int counter;
    private static int initCounter;
    public static final byte[] payload;

    static {
        try {
            counter = 1;
            byte[] bArr = new byte[1530];
            System.arraycopy("".getBytes("ISO-8859-1"), 0, bArr, 0, 1530);
            payload = bArr;
            int i = initCounter + 25;
            counter = i % 128;
            int parity = i % 2;
        } catch (Throwable th) {
            throw rethrowUnchecked(th);
        }
    }

    // Rethrows any throwable without declaring it.
    private static <T extends Throwable> RuntimeException rethrowUnchecked(Throwable thrown) throws T {
        // The unchecked cast lets checked exceptions pass through the static initializer without a
        // throws clause.
        throw (T) thrown;
    }
}
