/*
 * Runs MyBatis statements through a session that SqlSessionManager supplies for the connection
 * name fixed at construction. Each of the four methods builds the statement ID the same way, as
 * namespace, SEPARATOR, name. It then passes the parameter map to the matching SqlSession call and
 * returns the rows or the affected row count.
 */
package com.ai.ipu.sql.mgmt;

import com.ai.ipu.database.conn.SqlSessionManager;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import org.apache.ibatis.session.SqlSession;

import static com.ai.ipu.sql.mgmt.util.SqlMgmtConstant.SEPARATOR;

/**
 * 提供SQL执行方法
 */
public class SqlMgmtDao {

    /**
     * Connection name passed to SqlSessionManager on every call.
     */
    protected final String connName;

    public SqlMgmtDao(String connName) throws IOException {

        this.connName = connName;
    }

    public List<Map<String, Object>> executeSelect(String namespace, String name, Map<String, Object> param) throws Exception {

        SqlSession sqlSession = SqlSessionManager.takeSqlSession(connName);
        // For namespace "user" and name "findById" the ID is "user@findById", the same form
        // SqlRepository.getStatementId produces.
        String statement = namespace.concat(SEPARATOR).concat(name);
        return sqlSession.selectList(statement, param);
    }

    public int executeInert(String namespace, String name, Map<String, Object> param) throws Exception {

        SqlSession sqlSession = SqlSessionManager.takeSqlSession(connName);
        String statement = namespace.concat(SEPARATOR).concat(name);
        return sqlSession.insert(statement, param);
    }

    public int executeUpdate(String namespace, String name, Map<String, Object> param) throws Exception {

        SqlSession sqlSession = SqlSessionManager.takeSqlSession(connName);
        String statement = namespace.concat(SEPARATOR).concat(name);
        return sqlSession.update(statement, param);
    }

    public int executeDelete(String namespace, String name, Map<String, Object> param) throws Exception {

        SqlSession sqlSession = SqlSessionManager.takeSqlSession(connName);
        String statement = namespace.concat(SEPARATOR).concat(name);
        return sqlSession.delete(statement, param);
    }
}
