/*
 * Converts between objects and JSON with one shared Jackson ObjectMapper. Before parsing, each
 * toObject rewrites keys shaped "<Name>k__BackingField" to "Name", then reads into a plain or
 * generic type.
 */
package com.telvodex.os.kswidget;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.type.TypeFactory;

import java.io.IOException;

public class JsonHelper {

    private final static ObjectMapper mapper = new ObjectMapper();

    public static String toJson(Object toConvert) throws JsonProcessingException {
        return mapper.writeValueAsString(toConvert);
    }

    public static <T> T toObject(String content, Class<T> cls) throws IOException {
        // The replacements are plain text, so they also hit string values; for example
        // {"<Id>k__BackingField":5} becomes {"Id":5}.
        String newContent = content.replace("{\"<", "{\"");
        newContent = newContent.replace(",\"<", ",\"");
        newContent = newContent.replace(">k__BackingField\"", "\"");
        return mapper.readValue(newContent, cls);
    }

    public static <T, O> T toObject(String content, Class<T> baseClass, Class<O> cls) throws IOException {
        String newContent = content.replace("{\"<", "{\"");
        newContent = newContent.replace(",\"<", ",\"");
        newContent = newContent.replace(">k__BackingField\"", "\"");
        // Builds the type baseClass<cls>, such as a list of cls.
        return mapper.readValue(newContent, TypeFactory.defaultInstance().constructParametricType(baseClass, cls));
    }

    public static <T, O, K> T toObject(String content, Class<T> baseClass, Class<O> typeA, Class<K> typeB) throws IOException {
        String newContent = content.replace("{\"<", "{\"");
        newContent = newContent.replace(",\"<", ",\"");
        newContent = newContent.replace(">k__BackingField\"", "\"");
        // Nests the type as baseClass<typeA<typeB>>.
        return mapper.readValue(newContent, TypeFactory.defaultInstance().constructParametricType(baseClass, TypeFactory.defaultInstance().constructParametricType(typeA, typeB)));
    }

}
