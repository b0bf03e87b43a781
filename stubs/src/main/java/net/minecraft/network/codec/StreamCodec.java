// Stand-in for Minecraft (not available here): a plain, headless replacement. See README.md.
package net.minecraft.network.codec;

/** Writes a value to a buffer and reads it back. */
public interface StreamCodec<B, V> extends StreamDecoder<B, V>, StreamEncoder<B, V> {
    static <B, V> StreamCodec<B, V> of(StreamEncoder<B, V> encoder, StreamDecoder<B, V> decoder) {
        return new StreamCodec<>() {
            @Override
            public V decode(B buf) {
                return decoder.decode(buf);
            }

            @Override
            public void encode(B buf, V value) {
                encoder.encode(buf, value);
            }
        };
    }

    /** Writes nothing and reads back the one instance. */
    static <B, V> StreamCodec<B, V> unit(V instance) {
        return new StreamCodec<>() {
            @Override
            public V decode(B buf) {
                return instance;
            }

            @Override
            public void encode(B buf, V value) {
                if (!value.equals(instance)) {
                    throw new IllegalStateException("Can't encode '" + value + "', expected '" + instance + "'");
                }
            }
        };
    }
}
