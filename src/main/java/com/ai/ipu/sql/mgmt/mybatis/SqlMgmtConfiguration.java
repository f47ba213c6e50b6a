/*
 * Extends the MyBatis statement lookup: an id containing SEPARATOR that is not yet registered is
 * first built from its repository row by MappedStatementHelper.
 */
package com.ai.ipu.sql.mgmt.mybatis;

import org.apache.ibatis.mapping.MappedStatement;
import org.apache.ibatis.session.Configuration;

import static com.ai.ipu.sql.mgmt.util.SqlMgmtConstant.SEPARATOR;

/**
 * 首次使用 namespace@name 时从cb_sql_repository注册statement的MyBatis配置
 */
public class SqlMgmtConfiguration extends Configuration {

    @Override
    public MappedStatement getMappedStatement(String id, boolean validateIncompleteStatements) {

        // Ids without SEPARATOR skip the repository, and false keeps hasStatement from first
        // building pending incomplete statements.
        if (id.contains(SEPARATOR) && !hasStatement(id, false)) {
            new MappedStatementHelper(this).addMappedStatement(id);
        }
        return super.getMappedStatement(id, validateIncompleteStatements);
    }
}
