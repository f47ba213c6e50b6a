/*
 * Static MyBatis helpers: one builds a bare MappedStatement for a given ID, and the other parses a
 * fixed empty select element into an XNode.
 */
package com.ai.ipu.sql.mgmt.util;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.parsing.XNode;
import org.apache.ibatis.parsing.XPathParser;
import org.apache.ibatis.session.Configuration;

/**
 * MyBatis辅助方法
 */
@SuppressWarnings("all")
public class MybatisUtil {

    /**
     * 构造一个空的statement，不含SQL和命令类型
     */
    public static MappedStatement createEmptyMappedStatement(Configuration config, String statementID) {

        // Both the SqlSource and the SqlCommandType are null, so the result carries only its ID
        // and Configuration.
        return new MappedStatement.Builder(
                config,
                statementID,
                null,
                null)
                .build();
    }

    /**
     * 生成一个空的XNode
     */
    private static XNode createEmptyXNode() throws IOException {

        XNode xNode = null;
        InputStream inputStream = null;
        try {

            // The literal is plain ASCII with no XML declaration, so the default-charset getBytes
            // gives the same bytes on any platform.
            inputStream = new ByteArrayInputStream("<select></select>".getBytes());
            XPathParser xPathParser = new XPathParser(inputStream);
            xNode = xPathParser.evalNode("select|delete|update|insert");
        } finally {

            if (inputStream != null) {

                inputStream.close();
            }
        }
        return xNode;
    }
}
