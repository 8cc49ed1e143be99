// Replacement for ViewObjectMapper (not served here): binds an object's view fields to the views found under a root view.
package com.github.dmcapps.viewobjectmapper.core;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.github.dmcapps.viewobjectmapper.core.annotations.ViewResourceId;

import java.lang.reflect.Field;

/**
 * A field marked @ViewResourceId gets the view with that id. A view field without the annotation
 * gets the view whose id has the field's name (e.g. "titleText" gets R.id.titleText), when there
 * is one. Fields of the object's own classes are bound; those of android and java classes are not.
 */
public class ViewObjectMapper {

    public static void mapObjectToView(Activity activity) {
        mapObjectToView(activity, activity, activity.getWindow().getDecorView());
    }

    public static void mapObjectToView(Context context, Object object, View view) {
        for (Class<?> c = object.getClass(); c != null && !c.getName().startsWith("android.")
                && !c.getName().startsWith("java."); c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                if (!View.class.isAssignableFrom(field.getType())) {
                    continue;
                }
                ViewResourceId annotation = field.getAnnotation(ViewResourceId.class);
                int id = annotation != null ? annotation.value()
                        : context.getResources().getIdentifier(field.getName(), "id", context.getPackageName());
                View found = id == 0 ? null : view.findViewById(id);
                if (found == null && annotation == null) {
                    continue;
                }
                try {
                    field.setAccessible(true);
                    field.set(object, found);
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException("Cannot bind " + field.getName(), e);
                }
            }
        }
    }
}
