/*
 * Jackson deserializer that turns a hex color string, with or without #, into an opaque Android
 * color int.
 */
package com.valtetro.android.configuration;

import android.graphics.Color;

import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;

import java.io.IOException;

public class ColorDeserializer extends JsonDeserializer<Integer> {

    private final boolean isAlpha;

    public ColorDeserializer(){
        isAlpha = false;
    }

    @Override
    public Integer deserialize(JsonParser jsonparser, DeserializationContext context) throws IOException, JsonProcessingException {
        String hexString = jsonparser.getText().replace("#","");
        // Empty text falls back to opaque white.
        String fullHexString = "#FFFFFFFF";
        if (hexString.length() > 0){
            // Shorter strings are read as AARRGGBB with leading zeros, e.g. FF0000 becomes
            // #00FF0000; three digits such as F00 become #00000F00, not a shorthand.
            if (hexString.length() < 8){
               // left-pad with zeros to eight hex digits
               fullHexString = "";
               for (int i = 0; i < 8 - hexString.length(); i++){
                   fullHexString += "0";
               }
               fullHexString = "#" + fullHexString + hexString;
            }else{
                // More than eight digits make Color.parseColor throw IllegalArgumentException.
                fullHexString = "#" + hexString;
            }
        }
        int colorWithAlpha = Color.parseColor(fullHexString);
        int red = Color.red(colorWithAlpha);
        int green = Color.green(colorWithAlpha);
        int blue = Color.blue(colorWithAlpha);

        // Drops the parsed alpha, so the result is always fully opaque.
        return Color.rgb(red, green, blue);
    }
}
