/*
 * Separator joining namespace and name in statement IDs, such as "user@findById".
 */
package com.ai.ipu.sql.mgmt.util;

/**
 * 常量类
 */
public class SqlMgmtConstant {

    public static final String SEPARATOR = "@";
}
