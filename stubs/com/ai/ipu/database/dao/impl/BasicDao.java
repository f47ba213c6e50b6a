// Stand-in for the maker's com.ai.ipu.database.dao.impl.BasicDao, which no registry serves: runs
// SQL text with #{} parameters through MyBatis on one environment of a configuration resource.
package com.ai.ipu.database.dao.impl;

import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ResultMap;
import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.session.Configuration;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactory;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;

/**
 * 基础数据访问
 */
public class BasicDao {

    // One factory, and so one connection pool, per configuration resource and connection name.
    private static final Map<String, SqlSessionFactory> factories = new HashMap<>();
    private final SqlSessionFactory sqlSessionFactory;

    public BasicDao(String mybatisXml, String connName) throws IOException {

        synchronized (factories) {
            String key = mybatisXml + "#" + connName;
            if (!factories.containsKey(key)) {
                try (Reader reader = Resources.getResourceAsReader(mybatisXml)) {
                    factories.put(key, new SqlSessionFactoryBuilder().build(reader, connName));
                }
            }
            sqlSessionFactory = factories.get(key);
        }
    }

    /**
     * 执行查询，返回唯一一行，没有时为null
     */
    public Object executeSelectOne(String sql, Map<String, Object> param) {

        Configuration configuration = sqlSessionFactory.getConfiguration();
        // The SQL text is its own statement id, registered once.
        synchronized (configuration) {
            if (!configuration.hasStatement(sql, false)) {
                ResultMap rowMap = new ResultMap.Builder(configuration, sql + "-Inline", Map.class, new ArrayList<>()).build();
                configuration.addMappedStatement(new MappedStatement.Builder(configuration, sql,
                        configuration.getDefaultScriptingLanguageInstance().createSqlSource(configuration, sql, Map.class),
                        SqlCommandType.SELECT).resultMaps(Collections.singletonList(rowMap)).build());
            }
        }
        try (SqlSession session = sqlSessionFactory.openSession()) {
            return session.selectOne(sql, param);
        }
    }
}
