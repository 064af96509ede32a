package app.updater;

import kotlin.jvm.functions.Function1;

/** One byte as two lowercase hex digits: the transform that hex-encodes a release key. */
public final class ByteFormatter implements Function1<Byte, CharSequence> {
    @Override
    public final CharSequence invoke(Byte value) {
        return String.format("%02x", value);
    }
}
