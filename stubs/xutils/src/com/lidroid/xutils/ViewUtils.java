/* Stand-in for xUtils 2's ViewUtils: sets each @ViewInject field from the view. */
package com.lidroid.xutils;

import java.lang.reflect.Field;

import android.view.View;

import com.lidroid.xutils.view.annotation.ViewInject;

public class ViewUtils {
	public static void inject(Object handler, View view) {
		// Binds fields only, unlike xUtils, which also binds event-handler methods.
		for (Field field : handler.getClass().getDeclaredFields()) {
			ViewInject inject = field.getAnnotation(ViewInject.class);
			if (inject != null) {
				field.setAccessible(true);
				try {
					field.set(handler, view.findViewById(inject.value()));
				} catch (IllegalAccessException e) {
					throw new IllegalStateException(e);
				}
			}
		}
	}
}
