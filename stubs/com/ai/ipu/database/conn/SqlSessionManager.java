// Stand-in for the maker's com.ai.ipu.database.conn.SqlSessionManager, which no registry serves:
// one session per connection name, from the environment of that name in sql_mgmt_mybatis.xml.
package com.ai.ipu.database.conn;

import com.ai.ipu.sql.mgmt.mybatis.SqlMgmtConfiguration;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

import org.apache.ibatis.builder.xml.XMLConfigBuilder;
import org.apache.ibatis.io.Resources;
import org.apache.ibatis.session.SqlSession;
import org.apache.ibatis.session.SqlSessionFactoryBuilder;

/**
 * 按连接名提供SqlSession
 */
public class SqlSessionManager {

    private static final Map<String, SqlSession> sessions = new HashMap<>();

    /**
     * 取连接名对应的SqlSession；每次调用各自打开、提交并关闭一个会话
     */
    public static synchronized SqlSession takeSqlSession(String connName) throws IOException {

        SqlSession session = sessions.get(connName);
        if (session == null) {
            try (Reader reader = Resources.getResourceAsReader("sql_mgmt_mybatis.xml")) {
                XMLConfigBuilder builder = new XMLConfigBuilder(SqlMgmtConfiguration.class, reader, connName, null);
                session = org.apache.ibatis.session.SqlSessionManager.newInstance(
                        new SqlSessionFactoryBuilder().build(builder.parse()));
            }
            sessions.put(connName, session);
        }
        return session;
    }
}
