/*
 * Keeps one ObjectMapper behind a single shared instance and converts objects and lists to JSON
 * text and back. The tools.jackson mapping errors are unchecked, so no method declares them.
 */
package com.lorsavan.service.util.json;

import java.util.List;

import tools.jackson.databind.ObjectMapper;

/**
 * @ClassName: JsonUtil
 * @Description: Converts Java objects and lists to JSON text and back, with Jackson
 */
public class JsonUtil {
	private final static JsonUtil instance=new JsonUtil();

	private final ObjectMapper mapper=new ObjectMapper();

	public static JsonUtil getInstance() {
		return instance;
	}

	public String listToString(List<?> list) {
		return javaObjectToString(list);
	}

	public String javaObjectToString(Object object) {
		return mapper.writeValueAsString(object);
	}

	public <T> T jsonStringToJavaObject2(String jsonStr, Class<T> clazz) {
		return mapper.readValue(jsonStr, clazz);
	}

	public <T> List<T> getJavaCollection(Class<T> clazz, String jsonStr) {
		// The collection type keeps the element class, so elements come back as clazz instances
		// rather than as generic maps.
		return mapper.readValue(jsonStr, mapper.getTypeFactory().constructCollectionType(List.class, clazz));
	}
}
