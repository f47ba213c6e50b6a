/*
 * Turns a statement ID of the form namespace@name into a MyBatis MappedStatement built from SQL
 * stored in the repository table, and registers it in the shared Configuration. addMappedStatement
 * looks up the row, takes a per-ID lock, and builds only when no other caller has registered that
 * ID first. build parses the stored XML and gets the cache, key generator and result maps from
 * getCache and getStatementResultMaps. The Configuration and its default scripting driver are
 * fixed at construction, so one helper serves one Configuration.
 */
package com.ai.ipu.sql.mgmt.mybatis;

import com.ai.ipu.sql.mgmt.SqlRepository;
import com.ai.ipu.sql.mgmt.repo.SqlRepositoryFinder;
import com.google.common.collect.Interner;
import com.google.common.collect.Interners;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.ibatis.builder.BuilderException;
import org.apache.ibatis.cache.Cache;
import org.apache.ibatis.executor.keygen.Jdbc3KeyGenerator;
import org.apache.ibatis.executor.keygen.NoKeyGenerator;
import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.mapping.ResultMap;
import org.apache.ibatis.mapping.SqlCommandType;
import org.apache.ibatis.mapping.SqlSource;
import org.apache.ibatis.parsing.XNode;
import org.apache.ibatis.parsing.XPathParser;
import org.apache.ibatis.scripting.LanguageDriver;
import org.apache.ibatis.session.Configuration;

import static com.ai.ipu.sql.mgmt.util.SqlMgmtConstant.SEPARATOR;

/**
 * 虚拟Statement构造Helper
 */
@SuppressWarnings("all")
public class MappedStatementHelper {

    /**
     * Weak interner: equal ID strings yield one canonical instance to lock on, and entries no
     * longer referenced can be garbage collected.
     */
    private static final Interner<String> pool = Interners.newWeakInterner();
    private Configuration configuration;
    private LanguageDriver languageDriver;

    public MappedStatementHelper(Configuration configuration) {

        this.configuration = configuration;
        this.languageDriver = configuration.getDefaultScriptingLanguageInstance();
    }

    /**
     * 根据statementID构造MappedStatement
     *
     * @param statementID 由 namespace+@+name 构成
     * @return 已存在或新构造的MappedStatement，找不到配置时为null
     * @throws BuilderException 读取配置或构造statement出错时
     */
    public MappedStatement addMappedStatement(String statementID) {

        // An ID without the separator throws ArrayIndexOutOfBoundsException here, outside the try.
        // Extra parts are ignored, so "a@b@c" gives namespace "a" and name "b".
        String namespace = statementID.split(SEPARATOR)[0];
        String name = statementID.split(SEPARATOR)[1];
        try {
            // The repository query runs before the lock, so it happens even when the statement is
            // already registered; a null result means there is no row, and the method returns
            // null.
            SqlRepository sqlConfig = new SqlRepositoryFinder().findSqlRepository(namespace, name);
            if (null == sqlConfig) {

                return null;
            }
            synchronized (pool.intern(statementID)) {
                // 其他线程可能已注册同一statement
                if (configuration.hasStatement(statementID)) {
                    return configuration.getMappedStatement(statementID);
                }
                MappedStatement result = build(sqlConfig);
                configuration.addMappedStatement(result);
                return result;
            }

        } catch (Exception e) {
            // Any failure, such as bad XML or an unknown resultType class, is thrown with its cause,
            // so it is not taken for a statement that has no row.
            throw new BuilderException("Error building statement " + statementID + ".  Cause: " + e, e);
        }
    }

    /**
     * 根据查询结果生成MappedStatement
     * 标签属性：!!!过滤比较多，如果业务中使用了其他属性，则使用原生标签
     * select|delete|update|insert
     * cache（原生标签）             cache-ref resultMap             useGeneratedKeys    keyProperty
     * resultType(原生标签resultMap) resultType resultMap(原生标签)
     * <p>
     * 结果作用，返回mybatis定义的Statement（MappedStatement）对象
     */
    private MappedStatement build(SqlRepository sqlRepository) throws Exception {

        XNode xNode;
        InputStream inputStream = null;
        try {

            // UTF-8, which the parser assumes for content without an XML declaration. A null
            // sqlContent throws and ends in the catch of addMappedStatement.
            inputStream = new ByteArrayInputStream(sqlRepository.getSqlContent().getBytes(StandardCharsets.UTF_8));
            XPathParser xPathParser = new XPathParser(inputStream);
            // Only the first select, delete, update or insert element in the content is used.
            xNode = xPathParser.evalNode("select|delete|update|insert");
        } finally {

            if (inputStream != null) {

                inputStream.close();
            }
        }

        SqlSource sqlSource = languageDriver.createSqlSource(configuration, xNode, null);
        // The element name picks the command type, so "update" becomes SqlCommandType.UPDATE.
        SqlCommandType sqlCommandType = SqlCommandType.valueOf(xNode.getNode().getNodeName().toUpperCase());
        String resultMap = xNode.getStringAttribute("resultMap");
        String cacheRef = xNode.getStringAttribute("cache-ref");
        Boolean useGeneratedKeys = xNode.getBooleanAttribute("useGeneratedKeys");
        String keyProperty = xNode.getStringAttribute("keyProperty");
        String strResultType = xNode.getStringAttribute("resultType");
        // Class.forName needs a fully qualified class name; type aliases registered in the
        // Configuration are not consulted here.
        Class<?> resultType = null == strResultType?null:Class.forName(strResultType);

        // Non-select statements flush the cache. Generated keys are read back through JDBC only
        // when useGeneratedKeys is true; otherwise NoKeyGenerator is used.
        return new MappedStatement
                        .Builder(configuration, sqlRepository.getStatementId(), sqlSource, sqlCommandType)
                        .cache(getCache(cacheRef, sqlRepository.getNamespace()))
                        .keyGenerator(null != useGeneratedKeys && useGeneratedKeys ?
                                Jdbc3KeyGenerator.INSTANCE : NoKeyGenerator.INSTANCE)
                        .keyProperty(keyProperty)
                        .resultMaps(getStatementResultMaps(resultMap, resultType, sqlRepository))
                        .flushCacheRequired(!"select".equals(xNode.getNode().getNodeName()))
                        .build();
    }

    /**
     * @param cacheRef 名字获取 cache-ref
     * @param namespace 名字通mybatis的namespace
     * @return 找到的缓存，没有则为null
     */
    private Cache getCache(String cacheRef, String namespace) {

        // A cache-ref that names no registered cache falls through to the statement's own
        // namespace cache; with neither, the statement gets no cache.
        if (null != cacheRef && configuration.hasCache(cacheRef)) {

            return configuration.getCache(cacheRef);
        } else if (configuration.hasCache(namespace)) {

            return configuration.getCache(namespace);
        }
        return null;
    }

    /**
     * 虚拟的statement，原本不含resultMap的，需要补充resultMap
     */
    private List<ResultMap> getStatementResultMaps(String resultMap, Class<?> resultType, SqlRepository sqlRepository) {
        // resultMap takes precedence over resultType. A named map is looked up as namespace, ".",
        // name, so "user" and "baseMap" give "user.baseMap", and it must already be registered in
        // the Configuration.
        if (null != resultMap) {

            ResultMap map =
                    configuration.getResultMap(String.join(".", sqlRepository.getNamespace(), resultMap));
            return Collections.singletonList(map);
        } else if (null != resultType) {

            // With only resultType, an inline map with no explicit mappings is built under the ID
            // plus "-Inline", such as "user@findById-Inline", leaving columns to MyBatis
            // auto-mapping onto the class.
            ResultMap map =
                    new ResultMap.Builder(
                            configuration,
                            sqlRepository.getStatementId() + "-Inline",
                            resultType,
                            new ArrayList<>(),
                            null).build();
            return Collections.singletonList(map);
        } else {
            // Used when the element has neither resultMap nor resultType.
            return Collections.emptyList();
        }
    }

}
