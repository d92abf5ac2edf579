/*
 * Creates an implementation by naming convention through reflection. For interface a.b.X it loads
 * class a.b.impl.XImpl and calls its no-argument constructor, then casts the result to X. Any
 * failure, such as a missing class, no such constructor or a wrong type, is rethrown as
 * IllegalArgumentException.
 */
package com.nordetro.client.utils;

import android.content.Context;

/**
 * 按接口取实现类的对象：接口 engine.X 的实现是 engine.impl.XImpl
 */
public class BeanFactory {

	public static <T> T getImpl(Context context, Class<T> clazz) {
		String implName = clazz.getPackage().getName() + ".impl." + clazz.getSimpleName() + "Impl";
		try {
			return clazz.cast(Class.forName(implName).newInstance());
		} catch (Exception e) {
			throw new IllegalArgumentException("没有" + clazz.getName() + "的实现类" + implName, e);
		}
	}
}
