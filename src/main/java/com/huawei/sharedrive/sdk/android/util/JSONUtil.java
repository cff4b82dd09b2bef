/*
 * Converts between JSON text and Java objects with Jackson, and wraps any failure in a
 * ClientException with code 902. Reading ignores properties that the target class does not
 * declare, and writing leaves out null and empty values. Each call builds its own ObjectMapper, so
 * the methods share no mapper state.
 */
package com.huawei.sharedrive.sdk.android.util;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JavaType;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.huawei.sharedrive.sdk.android.exception.ClientException;

import java.io.StringWriter;
import java.util.List;

/**
 * @description：JSON工具类
 */
public class JSONUtil {

	/**
	 * json字符串转成对象
	 * 
	 * @param content 返回的内容
	 * @param clz 生成对象的类名
	 * @return
	 * @throws ClientException 客户端异常信息
	 */
	public static <T> T stringToObject(String content, Class<T> clz) throws ClientException {

		T t = null;
		try {
			// Null or empty content returns null without parsing.
			if (content != null && !"".equals(content)) {
				ObjectMapper objectMapper = new ObjectMapper();
				// Fields that are absent from the target class are skipped rather than failing the
				// whole parse.
				objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
				t = objectMapper.readValue(content, clz);
			}
		} catch (Exception e) {
			throw new ClientException(902, e);
		}

		return t;
	}

	/**
	 * json字符创转成集合
	 * 
	 * @param content 返回的内容
	 * @param collectionClz 生成对象集合的类名
	 * @param elementClz 生成对象的类名
	 * @return
	 * @throws ClientException 客户端异常信息
	 */
	public static List<?> stringToList(String content, Class<?> collectionClz, Class<?>... elementClz)
			throws ClientException {
		List<?> t = null;
		try {
			// Only null short-circuits here; unlike stringToObject, an empty string is passed on
			// to Jackson.
			if (content == null) {
				return null;
			} else {
				ObjectMapper objectMapper = new ObjectMapper();
				objectMapper.disable(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES);
				// For example, ArrayList.class with Foo.class gives ArrayList<Foo>, so the
				// elements are built as Foo objects instead of generic maps.
				JavaType javaType = getCollectionType(collectionClz, elementClz);
				t = objectMapper.readValue(content, javaType);
			}
		} catch (Exception e) {
			throw new ClientException(902, e);
		}
		return t;
	}

	/**
	 * 对象转成json字符串
	 * 
	 * @param object 生成json字符串的对象
	 * @throws ClientException 客户端异常信息
	 * @return
	 */
	public static <T> String toJson(T object) throws ClientException {
		String t = null;
		try {
			ObjectMapper mapper = new ObjectMapper();
			// NON_EMPTY drops null fields as well as empty strings, collections and maps from the
			// output.
			mapper.setSerializationInclusion(JsonInclude.Include.NON_EMPTY);
			StringWriter w = new StringWriter();
			mapper.writeValue(w, object);
			t = w.toString();
		} catch (Exception e) {
			throw new ClientException(902, e);
		}
		return t;
	}

	/**
	 * 获取泛型的Collection Type
	 * 
	 * @param collectionClass 泛型的Collection
	 * @param elementClasses 元素类
	 * @return JavaType Java类型
	 */
	private static JavaType getCollectionType(Class<?> collectionClass, Class<?>... elementClasses) {

		ObjectMapper mapper = new ObjectMapper();
		// This mapper is used only for its type factory, and the type it builds is then read by
		// the separate mapper in stringToList.
		return mapper.getTypeFactory().constructParametricType(collectionClass, elementClasses);
	}

}
