/*
 * Reads statement configuration rows from the repository table through a BasicDao bound to its own
 * MyBatis config file and connection. findSqlRepository fetches one row by namespace and name.
 * initRepository fetches the namespace's INIT row and returns only its SQL content. Both return
 * null for an absent or empty row.
 */
package com.ai.ipu.sql.mgmt.repo;

import com.ai.ipu.data.JMap;
import com.ai.ipu.data.impl.JsonMap;
import com.ai.ipu.database.dao.impl.BasicDao;
import com.ai.ipu.sql.mgmt.SqlRepository;
import com.ai.ipu.sql.mgmt.util.JavaBeanUtil;

import java.io.IOException;
import java.util.Map;

/**
 * 从数据库中获SQL相关的配置
 */
public class SqlRepositoryFinder implements ISqlRepositoryFinder {

    /**
     * The static final Strings below are compile-time constants, so their values are already in
     * place when this instance initializer runs, even though they are declared after it.
     */
    private BasicDao dao = new BasicDao(sql_mgmt_mybatis, sql_mgmt_conn);
    private static final String sql_mgmt_conn = "ipu_sql_mgmt";
    private static final String sql_mgmt_mybatis = "sql_mgmt_mybatis.xml";

    private static String takeSqlRepositorySql = "select * from cb_sql_repository where namespace = #{namespace} and name = #{name}";
    //命名空间下类型为INIT的初始化SQL
    private static String initSqlRepositorySql = "select * from cb_sql_repository where namespace = #{namespace} and type = 'INIT'";

    public SqlRepositoryFinder() throws IOException {

    }

    /**
     * 获取SQL信息，找不到时返回null
     */
    @Override
    public SqlRepository findSqlRepository(String namespace, String name) throws Exception {

        JMap param = new JsonMap();
        param.put("namespace", namespace);
        param.put("name", name);
        // The #{namespace} and #{name} placeholders are bound from the param map by key.
        Map<String, Object> config = (Map<String, Object>)dao.executeSelectOne(takeSqlRepositorySql, param);
        if (config == null || config.isEmpty()) {
            return null;
        }
        SqlRepository sqlConfig = new SqlRepository();
        // JavaBeanUtil.populate fills the new bean from the row map.
        JavaBeanUtil.populate(sqlConfig, config);

        return sqlConfig;
    }

    /**
     * 获取初始化SQL
     */
    @Override
    public String initRepository(String namespace) throws Exception {

        JMap param = new JsonMap();
        param.put("namespace", namespace);
        Map<String, Object> config = (Map<String, Object>)dao.executeSelectOne(initSqlRepositorySql, param);
        if (config == null || config.isEmpty()) {
            return null;
        }
        SqlRepository sqlConfig = new SqlRepository();
        JavaBeanUtil.populate(sqlConfig, config);

        return sqlConfig.getSqlContent();
    }
}
