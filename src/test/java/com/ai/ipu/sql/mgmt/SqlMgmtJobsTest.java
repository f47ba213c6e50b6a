/*
 * Tests the DAO, the repository finder and MybatisUtil against fresh tables. Before each test both
 * tables are dropped and rebuilt and the five demo rows stored, so demo_user ids start again at 1.
 * Tests that need data first insert Ann (31) and Bob (17), which get ids 1 and 2.
 */
package com.ai.ipu.sql.mgmt;

import com.ai.ipu.sql.mgmt.repo.SqlRepositoryFinder;
import com.ai.ipu.sql.mgmt.util.MybatisUtil;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.exceptions.PersistenceException;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.session.Configuration;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.ai.ipu.sql.mgmt.example.SqlMgmtExample.*;
import static org.junit.jupiter.api.Assertions.*;

/**
 * 每个功能一个测试：SqlMgmtDao、SqlRepositoryFinder、MybatisUtil
 */
class SqlMgmtJobsTest {

    private SqlMgmtDao dao;

    @BeforeEach
    void setUp() throws Exception {

        createTables();
        storeDemo();
        dao = new SqlMgmtDao(CONN);
    }

    private void addAnnAndBob() throws Exception {

        dao.executeInert("demo", "add", params("name", "Ann", "age", 31));
        dao.executeInert("demo", "add", params("name", "Bob", "age", 17));
    }

    @Test
    void executeSelectAppliesIf() throws Exception {

        addAnnAndBob();
        // Without a name key the if test fails, the where clause drops out and both rows come
        // back; with name Bob only his row is left.
        assertEquals(2, dao.executeSelect("demo", "list", params()).size());
        List<Map<String, Object>> rows = dao.executeSelect("demo", "list", params("name", "Bob"));
        assertEquals(1, rows.size());
        // Row keys are the upper-case column labels the database returns, and the int column reads
        // back as Integer 17.
        assertEquals(17, rows.get(0).get("AGE"));
    }

    @Test
    void executeInertKeepsRowAndGeneratedKey() throws Exception {

        Map<String, Object> param = params("name", "Ann", "age", 31);
        assertEquals(1, dao.executeInert("demo", "add", param));
        // The add statement uses generated keys with keyProperty id, so the new key 1 is written
        // back into the same param map.
        assertEquals(1, param.get("id"));
        assertEquals(1, dao.executeSelect("demo", "list", params("name", "Ann")).get(0).get("ID"));
    }

    @Test
    void executeUpdateAndDeleteChangeRows() throws Exception {

        addAnnAndBob();
        // Renaming id 1 hits Ann; removeYoung with age 18 deletes rows with age below 18, which is
        // only Bob, leaving Anna.
        assertEquals(1, dao.executeUpdate("demo", "rename", params("id", 1, "name", "Anna")));
        assertEquals(1, dao.executeDelete("demo", "removeYoung", params("age", 18)));
        List<Map<String, Object>> rows = dao.executeSelect("demo", "list", params());
        assertEquals(1, rows.size());
        assertEquals("Anna", rows.get(0).get("NAME"));
    }

    @Test
    void executeFailsForNameWithoutRow() {

        // No row exists for demo@nope, so nothing is registered and the configuration's own lookup
        // fails with its missing-value message.
        PersistenceException e = assertThrows(PersistenceException.class,
                () -> dao.executeSelect("demo", "nope", params()));
        assertTrue(e.getMessage().contains("does not contain value for demo@nope"), e.getMessage());
    }

    @Test
    void findSqlRepositoryReadsRow() throws Exception {

        SqlRepository repo = new SqlRepositoryFinder().findSqlRepository("demo", "rename");
        // The rename row was stored with id 3, and statementId joins namespace and name with @.
        assertEquals(3, repo.getId());
        assertEquals("demo@rename", repo.getStatementId());
        assertEquals("update", repo.getType());
        assertEquals("example", repo.getTag());
        assertEquals("none", repo.getCacheType());
        assertEquals("<update>update demo_user set name = #{name} where id = #{id}</update>", repo.getSqlContent());
        assertNotNull(repo.getDoneDate());
        // A missing row gives null rather than an exception.
        assertNull(new SqlRepositoryFinder().findSqlRepository("demo", "nope"));
    }

    @Test
    void initRepositoryReadsInitRow() throws Exception {

        // The demo INIT row stored by storeDemo holds DEMO_TABLE, so the two strings must be
        // equal; an unknown namespace gives null.
        assertEquals(DEMO_TABLE, new SqlRepositoryFinder().initRepository("demo"));
        assertNull(new SqlRepositoryFinder().initRepository("nobody"));
    }

    @Test
    void createEmptyMappedStatementHasIdOnly() {

        // Works on a plain MyBatis Configuration: the statement carries its id but no SQL source.
        MappedStatement statement = MybatisUtil.createEmptyMappedStatement(new Configuration(), "demo@empty");
        assertEquals("demo@empty", statement.getId());
        assertNull(statement.getSqlSource());
    }
}
