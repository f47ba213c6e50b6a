/*
 * Sets up and runs the repository flow. createTables rebuilds the repository and demo tables,
 * storeDemo writes the demo SQL rows, and SqlMgmtDao then runs each statement by namespace and
 * name. Both setup steps must run before any DAO call, since statements are built from those rows
 * on first use. The tests reuse these static helpers, and every connection comes from the session
 * registered under CONN.
 */
package com.ai.ipu.sql.mgmt.example;

import com.ai.ipu.database.conn.SqlSessionManager;
import com.ai.ipu.sql.mgmt.SqlMgmtDao;
import com.ai.ipu.sql.mgmt.repo.SqlRepositoryFinder;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.apache.ibatis.io.Resources;
import org.apache.ibatis.jdbc.ScriptRunner;

/**
 * 示例：把SQL存入cb_sql_repository，再通过SqlMgmtDao执行
 */
public class SqlMgmtExample {

    /**
     * Connection name shared by the DAO and the setup connections, so both work on the same
     * database.
     */
    public static final String CONN = "ipu_sql_mgmt";
    /**
     * Used both to create the table and as the content of the INIT row, so tests can compare
     * initRepository's result with it.
     */
    public static final String DEMO_TABLE =
            "create table demo_user (id int auto_increment primary key, name varchar(32), age int)";

    public static void main(String[] args) throws Exception {

        createTables();
        storeDemo();
        SqlMgmtDao dao = new SqlMgmtDao(CONN);
        // Each insert writes its generated id back into its param map, which is printed after the
        // row count; on fresh tables the ids are 1, 2 and 3.
        for (String[] user : new String[][] {{"Ann", "31"}, {"Bob", "17"}, {"Cid", "45"}}) {
            Map<String, Object> param = params("name", user[0], "age", Integer.valueOf(user[1]));
            System.out.println("inserted " + dao.executeInert("demo", "add", param) + ", id " + param.get("id"));
        }
        System.out.println("all: " + dao.executeSelect("demo", "list", params()));
        System.out.println("name Bob: " + dao.executeSelect("demo", "list", params("name", "Bob")));
        System.out.println("updated " + dao.executeUpdate("demo", "rename", params("id", 1, "name", "Anna")));
        // Deletes rows with age below 18, here only Bob, so Anna and Cid are left.
        System.out.println("deleted " + dao.executeDelete("demo", "removeYoung", params("age", 18)));
        System.out.println("left: " + dao.executeSelect("demo", "list", params()));
        System.out.println("stored row: " + new SqlRepositoryFinder().findSqlRepository("demo", "list"));
        System.out.println("INIT: " + new SqlRepositoryFinder().initRepository("demo"));
    }

    /**
     * 建表：cb_sql_repository（来自cb_sql_repository.sql）与示例表demo_user，已有则先删除
     */
    public static void createTables() throws Exception {

        try (Connection conn = connection()) {
            // Dropping both tables first means each run starts empty and the auto-increment ids
            // start again.
            conn.createStatement().execute("drop table if exists cb_sql_repository, demo_user");
            ScriptRunner runner = new ScriptRunner(conn);
            // Autocommit makes each statement of the script take effect without a separate commit.
            runner.setAutoCommit(true);
            // A null log writer turns off the runner's echo of each statement.
            runner.setLogWriter(null);
            runner.runScript(Resources.getResourceAsReader("cb_sql_repository.sql"));
            conn.createStatement().execute(DEMO_TABLE);
        }
    }

    /**
     * 存入示例命名空间demo的四条SQL和INIT
     */
    public static void storeDemo() throws Exception {

        // The XML asks for generated keys to be written to the id property of the parameter.
        store(1, "demo", "add", "insert", "<insert useGeneratedKeys=\"true\" keyProperty=\"id\">"
                + "insert into demo_user (name, age) values (#{name}, #{age})</insert>");
        // The if element adds the name filter only when name is set, and where leaves out the
        // whole clause when nothing is inside it.
        store(2, "demo", "list", "select", "<select resultType=\"java.util.HashMap\">select * from demo_user"
                + "<where><if test=\"name != null\">name = #{name}</if></where> order by id</select>");
        store(3, "demo", "rename", "update", "<update>update demo_user set name = #{name} where id = #{id}</update>");
        // The escape stands for a less-than sign, needed because sqlContent is parsed as XML.
        store(4, "demo", "removeYoung", "delete", "<delete>delete from demo_user where age &lt; #{age}</delete>");
        // The INIT row holds plain DDL, not a statement element.
        store(5, "demo", "init", "INIT", DEMO_TABLE);
    }

    /**
     * 存入cb_sql_repository的一行
     */
    public static void store(int id, String namespace, String name, String type, String sqlContent) throws Exception {

        // Every row gets tag example and cache type none, with the current time as done_date.
        try (Connection conn = connection(); PreparedStatement insert = conn.prepareStatement(
                "insert into cb_sql_repository (id, namespace, name, type, tag, cache_type, sql_content, done_date)"
                        + " values (?, ?, ?, ?, ?, ?, ?, ?)")) {
            insert.setInt(1, id);
            insert.setString(2, namespace);
            insert.setString(3, name);
            insert.setString(4, type);
            insert.setString(5, "example");
            insert.setString(6, "none");
            insert.setString(7, sqlContent);
            insert.setTimestamp(8, new Timestamp(System.currentTimeMillis()));
            insert.executeUpdate();
        }
    }

    /**
     * 由键值对构造参数Map
     */
    public static Map<String, Object> params(Object... keysAndValues) {

        Map<String, Object> param = new HashMap<>();
        // Arguments are read as key, value pairs; an odd count throws
        // ArrayIndexOutOfBoundsException on the last key, and a non-String key throws
        // ClassCastException.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            param.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return param;
    }

    private static Connection connection() throws Exception {

        // Opens a new JDBC connection from the data source of the CONN session's environment, so
        // callers must close it, as the try-with-resources blocks here do.
        return SqlSessionManager.takeSqlSession(CONN).getConfiguration().getEnvironment().getDataSource().getConnection();
    }
}
