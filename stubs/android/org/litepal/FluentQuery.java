/*
 * Errors while reading rows come out as IllegalStateException, whereas the library throws its own
 * LitePalSupportException.
 */
package org.litepal;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.litepal.crud.LitePalSupport;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Stand-in for the LitePal library's FluentQuery: a SELECT over the table named after the model
 * class, each row read into a new model whose fields (its own and its superclasses', up to
 * LitePalSupport) take the columns of the same name, compared without case.
 */
public class FluentQuery {
    private final String[] conditions;
    private String orderBy;

    FluentQuery(String[] conditions) {
        this.conditions = conditions;
    }

    /** e.g. "id desc" */
    public FluentQuery order(String column) {
        orderBy = column;
        return this;
    }

    public <T> List<T> find(Class<T> modelClass) {
        String selection = conditions.length > 0 ? conditions[0] : null;
        String[] args = conditions.length > 1 ? Arrays.copyOfRange(conditions, 1, conditions.length) : null;
        SQLiteDatabase database = LitePal.openDatabase();
        try (Cursor cursor = database.query(modelClass.getSimpleName(), null, selection, args, null, null, orderBy)) {
            Map<String, Integer> columns = new HashMap<>();
            for (String name : cursor.getColumnNames()) {
                columns.put(name.toLowerCase(Locale.ROOT), cursor.getColumnIndex(name));
            }
            Constructor<T> constructor = modelClass.getDeclaredConstructor();
            constructor.setAccessible(true);
            List<T> models = new ArrayList<>();
            while (cursor.moveToNext()) {
                T model = constructor.newInstance();
                // The walk stops before LitePalSupport, so the id column fills no field unless the
                // model declares one, whereas LitePal puts it into the base class's baseObjId.
                for (Class<?> type = modelClass; type != null && type != LitePalSupport.class && type != Object.class;
                     type = type.getSuperclass()) {
                    for (Field field : type.getDeclaredFields()) {
                        Integer index = columns.get(field.getName().toLowerCase(Locale.ROOT));
                        int modifiers = field.getModifiers();
                        if (index == null || cursor.isNull(index) || field.isSynthetic()
                                || Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers)) {
                            continue;
                        }
                        Object value = read(cursor, index, field.getType());
                        if (value != null) {
                            field.setAccessible(true);
                            field.set(model, value);
                        }
                    }
                }
                models.add(model);
            }
            return models;
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("can't read " + modelClass.getName() + " rows", e);
        } finally {
            database.close();
        }
    }

    /** The column's value in the field's type; null for a type that has no column form. */
    private static Object read(Cursor cursor, int index, Class<?> type) {
        if (type == String.class) {
            return cursor.getString(index);
        } else if (type == int.class || type == Integer.class) {
            return cursor.getInt(index);
        } else if (type == long.class || type == Long.class) {
            return cursor.getLong(index);
        } else if (type == short.class || type == Short.class) {
            return cursor.getShort(index);
        } else if (type == float.class || type == Float.class) {
            return cursor.getFloat(index);
        } else if (type == double.class || type == Double.class) {
            return cursor.getDouble(index);
        } else if (type == boolean.class || type == Boolean.class) {
            return cursor.getInt(index) != 0;
        } else if (type == byte[].class) {
            return cursor.getBlob(index);
        } else if (type == Date.class) {
            return new Date(cursor.getLong(index));
        }
        // char and Character fields stay unset here, though LitePal stores and reads them as text.
        return null;
    }
}
