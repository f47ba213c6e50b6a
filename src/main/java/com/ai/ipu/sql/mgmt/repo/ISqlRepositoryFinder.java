package com.ai.ipu.sql.mgmt.repo;

import com.ai.ipu.sql.mgmt.SqlRepository;

/**
 * 从数据库中获SQL相关的配置
 */
public interface ISqlRepositoryFinder {

    /**
     * 获取SQL
     */
    SqlRepository findSqlRepository(String namespace, String name) throws Exception;

    /**
     * 获取初始化SQL
     */
    String initRepository(String namespace) throws Exception;
}
