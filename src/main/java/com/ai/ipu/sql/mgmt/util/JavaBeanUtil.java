/*
 * Copies one row map onto a bean by checking every writable property against every non-null column
 * and calling the setter for each match.
 */
package com.ai.ipu.sql.mgmt.util;

import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.util.Map;

/**
 * JavaBean辅助方法
 */
public class JavaBeanUtil {

    /**
     * 用一行数据填充bean：列名忽略大小写和下划线后与属性名相同，如 SQL_CONTENT 对应 sqlContent
     */
    public static void populate(Object bean, Map<String, Object> row) throws Exception {

        for (PropertyDescriptor property : Introspector.getBeanInfo(bean.getClass()).getPropertyDescriptors()) {
            // Read-only properties, such as class from getClass, have no setter and are skipped.
            if (property.getWriteMethod() == null) {
                continue;
            }
            for (Map.Entry<String, Object> column : row.entrySet()) {
                Object value = column.getValue();
                // Null values are skipped, so the property keeps its earlier value; DONE_DATE
                // becomes DONEDATE and matches doneDate.
                if (value == null || !column.getKey().replace("_", "").equalsIgnoreCase(property.getName())) {
                    continue;
                }
                // A driver may read an int column as Long or BigDecimal.
                if (property.getPropertyType() == int.class && value instanceof Number) {
                    value = ((Number) value).intValue();
                }
                // If two keys normalize to the same name, each setter call overwrites the last, so
                // the one iterated last wins.
                property.getWriteMethod().invoke(bean, value);
            }
        }
    }
}
