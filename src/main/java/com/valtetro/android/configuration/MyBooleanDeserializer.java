/*
 * Jackson deserializer for Boolean values that also accepts null, integers and a few strings. It
 * is registered by both ConfigurationManager parsers.
 */
package com.valtetro.android.configuration;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.core.JsonToken;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

public class MyBooleanDeserializer extends JsonDeserializer<Boolean> {

    protected final Class<?> valueClass = Boolean.class;

    @Override
    public Boolean deserialize(JsonParser jp, DeserializationContext ctxt)
            throws IOException, JsonProcessingException {

        return parseBooleanPrimitive(jp, ctxt);
    }

    /**
     * JSON true maps to true. JSON false and null map to false. An integer maps to true when
     * nonzero, so 5 gives true and 0 gives false. A string is trimmed, then "true", "y" and "1"
     * give true, while "false", "n", "0" and empty give false; for example " y " gives true. Any
     * other string throws weirdStringException, and any other token, such as a float, object or
     * array, throws mappingException.
     */
    protected final boolean parseBooleanPrimitive(JsonParser jp, DeserializationContext ctxt) throws IOException, JsonProcessingException {
        JsonToken t = jp.getCurrentToken();
        if (t == JsonToken.VALUE_TRUE) {
            return true;
        }
        if (t == JsonToken.VALUE_FALSE) {
            return false;
        }
        if (t == JsonToken.VALUE_NULL) {
            return false;
        }
        if (t == JsonToken.VALUE_NUMBER_INT) {
            return (jp.getIntValue() == 0? false : true);
        }
        if (t == JsonToken.VALUE_STRING) {
            String text = jp.getText().trim();
            if ("true".equals(text)) {
                return true;
            }
            if ("false".equals(text) || text.length() == 0) {
                return false;
            }
            if ("n".equals(text) || 0 == text.length()) {
                return false;
            }
            if ("y".equals(text)) {
                return true;
            }
            if ("1".equals(text)) {
                return true;
            }
            if ("0".equals(text)) {
                return false;
            }
            throw ctxt.weirdStringException(text, valueClass, "only \"true\" or \"false\" recognized");
        }
        throw ctxt.mappingException(valueClass);
    }
}
