/*
 * Encodes java.util.Date values for kotlinx.serialization as one long holding milliseconds since
 * the epoch, and rebuilds them from it; a single shared instance is exposed because the serializer
 * keeps no state.
 */
package app.net.util;

import java.util.Date;

import kotlin.jvm.internal.Intrinsics;

import kotlinx.serialization.KSerializer;
import kotlinx.serialization.descriptors.PrimitiveKind;
import kotlinx.serialization.descriptors.SerialDescriptor;
import kotlinx.serialization.descriptors.SerialDescriptorsKt;
import kotlinx.serialization.encoding.Decoder;
import kotlinx.serialization.encoding.Encoder;

public final class DateSerializer implements KSerializer<Date> {
    public static final DateSerializer instance = new DateSerializer();

    private DateSerializer() {
    }

    @Override
    public SerialDescriptor getDescriptor() {
        // Declaring the primitive LONG kind lets formats write the value as a bare number.
        return SerialDescriptorsKt.PrimitiveSerialDescriptor("Date", PrimitiveKind.LONG.INSTANCE);
    }

    @Override
    public void serialize(Encoder encoder, Date value) {
        Intrinsics.checkNotNullParameter(encoder, "encoder");
        Intrinsics.checkNotNullParameter(value, "value");
        encoder.encodeLong(value.getTime());
    }

    @Override
    public Date deserialize(Decoder decoder) {
        Intrinsics.checkNotNullParameter(decoder, "decoder");
        // Millisecond precision survives the round trip unchanged, because Date stores nothing
        // finer.
        return new Date(decoder.decodeLong());
    }
}
