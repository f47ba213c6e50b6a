/*
 * Covers the branches of MappedStatementHelper.addMappedStatement on one shared configuration. The
 * branch rows are stored once, and the cache and result map that a mapper of that namespace would
 * declare are registered by hand. The configuration is static, so statements registered in one
 * test stay there for the later tests.
 */
package com.ai.ipu.sql.mgmt.mybatis;

import com.ai.ipu.database.conn.SqlSessionManager;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.ibatis.builder.BuilderException;
import org.apache.ibatis.cache.impl.PerpetualCache;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ResultMap;
import org.apache.ibatis.session.Configuration;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.ai.ipu.sql.mgmt.example.SqlMgmtExample.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * MappedStatementHelper.addMappedStatement 的分支
 */
class MappedStatementHelperTest {

    private static Configuration configuration;

    @BeforeAll
    static void storeBranches() throws Exception {

        createTables();
        // resultMap userMap is resolved inside the namespace, as branch.userMap.
        store(11, "branch", "mapped", "select", "<select resultMap=\"userMap\">select name from demo_user</select>");
        store(12, "branch", "cached", "select", "<select resultType=\"java.util.HashMap\">select 1</select>");
        // cache-ref other points this statement at the cache of namespace other instead of branch.
        store(13, "branch", "referred", "update", "<update cache-ref=\"other\">update demo_user set age = 1</update>");
        // A sql element is not a statement, so building from this row fails.
        store(14, "branch", "broken", "select", "<sql>select 1</sql>");
        // What a mapper file of the namespaces would register.
        configuration = SqlSessionManager.takeSqlSession(CONN).getConfiguration();
        configuration.addCache(new PerpetualCache("branch"));
        configuration.addCache(new PerpetualCache("other"));
        configuration.addResultMap(
                new ResultMap.Builder(configuration, "branch.userMap", HashMap.class, new ArrayList<>()).build());
    }

    @Test
    void usesResultMapOfNamespace() {

        MappedStatement statement = new MappedStatementHelper(configuration).addMappedStatement("branch@mapped");
        // The statement's first result map must be the very instance registered under
        // branch.userMap, not a copy built from the row.
        assertSame(configuration.getResultMap("branch.userMap"), statement.getResultMaps().get(0));
    }

    @Test
    void usesNamespaceCacheOrCacheRef() {

        MappedStatementHelper helper = new MappedStatementHelper(configuration);
        assertSame(configuration.getCache("branch"), helper.addMappedStatement("branch@cached").getCache());
        // Without cache-ref the namespace cache branch is used; with it, the referenced cache
        // other is used.
        assertSame(configuration.getCache("other"), helper.addMappedStatement("branch@referred").getCache());
    }

    @Test
    void secondCallReturnsRegisteredStatement() {

        MappedStatement first = new MappedStatementHelper(configuration).addMappedStatement("branch@cached");
        assertNotNull(first);
        // A second helper for the same id returns the statement already registered rather than
        // building a new one.
        assertSame(first, new MappedStatementHelper(configuration).addMappedStatement("branch@cached"));
    }

    @Test
    void nullWithoutRowThrowsWithoutStatement() {

        MappedStatementHelper helper = new MappedStatementHelper(configuration);
        // A missing row gives null, while a row that fails to build throws BuilderException and
        // leaves no statement in the configuration.
        assertNull(helper.addMappedStatement("branch@nope"));
        assertThrows(BuilderException.class, () -> helper.addMappedStatement("branch@broken"));
        assertFalse(configuration.hasStatement("branch@broken"));
    }
}
