/*
 * Single shared Jackson wrapper that turns values into JSON bytes and back, wrapping any failure
 * in JsonException.
 */
package net.calvevia.bee.proxy.cache.builder;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.PropertyAccessor;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.jsontype.impl.LaissezFaireSubTypeValidator;

import net.calvevia.bee.proxy.core.exception.JsonException;
import net.calvevia.bee.proxy.core.utils.CastUtils;

public class JsonSerializer {

    public static final JsonSerializer UTILS = new JsonSerializer();

    private final ObjectMapper objectMapper = new ObjectMapper();

    private JsonSerializer() {
        // Lets Jackson use fields and accessors of any visibility, so objects without public
        // getters still round-trip.
        objectMapper.setVisibility(PropertyAccessor.ALL, JsonAutoDetect.Visibility.ANY);
        // Writes class information for non-final types into the JSON, which lets deserialize read
        // into Object and still return the original type.
        objectMapper.activateDefaultTyping(LaissezFaireSubTypeValidator.instance, ObjectMapper.DefaultTyping.NON_FINAL);
    }

    public <T> T deserialize(byte[] bytes) {
        try {
            // The unchecked cast takes T from the call site, so a mismatch surfaces as a
            // ClassCastException at the caller.
            return CastUtils.cast(objectMapper.readValue(bytes, 0, bytes.length, Object.class));
        } catch (Exception ex) {
            throw new JsonException(ex);
        }
    }

    public byte[] serialize(Object value) {
        try {
            return objectMapper.writeValueAsBytes(value);
        } catch (Exception ex) {
            throw new JsonException(ex);
        }
    }
}
