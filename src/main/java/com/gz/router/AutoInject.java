/*
 * Fills the fields of an object, typically an activity, from the extras of the intent returned by
 * its `getIntent()` method. Everything is done through reflection, so this code needs no
 * compile-time link to the intent's class. Each field is matched to an extra by its `RouterValue`
 * key. The field's Java type picks which intent getter is called. This is the reading side of the
 * extras that the generated Router writes.
 */
package com.gz.router;

import com.gz.router.annotation.RouterValue;

import java.lang.annotation.Annotation;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class AutoInject {

    /**
     * Copies intent extras into this object's fields marked with RouterValue. The intent comes
     * from a public getIntent() method and is used only through reflection. An exception while
     * reading or setting one field skips only that field; the remaining fields are still injected.
     */
    public static void autoInjectAllField(Object object) {
        try {
            // Only fields declared on the object's own class are scanned, private ones included;
            // inherited fields are not injected.
            Field[] fields = object.getClass().getDeclaredFields();
            // If the class has no public `getIntent()`, the outer catch ends the call and nothing
            // is injected.
            Object intent = object.getClass().getMethod("getIntent").invoke(object);
            for (Field field : fields) {
                try {
                Annotation[] annotations = field.getAnnotations();
                System.out.println("AutoInject: size " + annotations.length);
                for (Annotation a : annotations) {
                    System.out.println("AutoInject: " + a.toString());
                }
                if(field.getAnnotation(RouterValue.class) != null){
                    RouterValue ap = field.getAnnotation(RouterValue.class);
                    field.setAccessible(true);
                    Object fieldObj = null;
                    // All six getters are looked up for every annotated field, so an intent class
                    // lacking any one of them makes every field fail and be skipped.
                    Method method = intent.getClass().getMethod("getIntExtra",String.class,int.class);
                    Method method2 = intent.getClass().getMethod("getStringExtra",String.class);
                    Method method3 = intent.getClass().getMethod("getBooleanExtra",String.class,boolean.class);
                    Method method4 = intent.getClass().getMethod("getFloatExtra",String.class,float.class);
                    Method method5 = intent.getClass().getMethod("getStringArrayListExtra",String.class);
                    Method method6 = intent.getClass().getMethod("getSerializableExtra",String.class);
                    // The type string decides the getter: "int", "float" and "boolean" are
                    // primitives, and a `String` field prints as "class java.lang.String". Any
                    // other type falls through to `getSerializableExtra`.
                    if(field.getGenericType().toString().equals("int")){
                        // A primitive getter never returns null, so a missing int key still sets
                        // the field to the default -1.
                        fieldObj = method.invoke(intent,ap.key(),-1);
                    } else if(field.getGenericType().toString().equals("float")){
                        fieldObj = method4.invoke(intent,ap.key(),-1);
                    } else if(field.getGenericType().toString().equals("boolean")){
                        fieldObj = method3.invoke(intent,ap.key(),false);
                    } else if(field.getGenericType().toString().equals("class java.lang.String")) {
                        fieldObj = method2.invoke(intent,ap.key());
                    } else if(field.getGenericType().toString().equals("java.util.ArrayList<java.lang.String>")){
                        fieldObj = method5.invoke(intent,ap.key());
                    } else {
                        fieldObj = method6.invoke(intent,ap.key());
                    }
                    // A missing key for a `String`, list or `Serializable` field yields null and
                    // leaves the field's current value.
                    if(fieldObj != null) {
                        field.set(object, fieldObj);
                    }
                }
                } catch (Exception e) {
                    // Skip this field and continue with the next one.
                }
            }

        } catch (Exception e) {
            //NO OP
        }
    }
}
