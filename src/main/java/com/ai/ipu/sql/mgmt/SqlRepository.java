/*
 * Holds one row of the SQL repository table: the namespace and name that identify a statement, its
 * type and its XML content, plus the tag, cache and date fields that toString reports.
 * SqlRepositoryFinder fills it from a query result. MappedStatementHelper then parses sqlContent
 * into a MyBatis statement and registers it under getStatementId.
 */
package com.ai.ipu.sql.mgmt;

import java.util.Date;

import static com.ai.ipu.sql.mgmt.util.SqlMgmtConstant.SEPARATOR;

/**
 * 数据库中存放的SQL相关配置
 */
public class SqlRepository {

    private int id;
    private String namespace;
    private String name;
    /**
     * Rows whose type is INIT are the ones SqlRepositoryFinder.initRepository selects for a
     * namespace.
     */
    private String type;
    private String tag;
    private String cacheType;
    /**
     * XML holding a select, insert, update or delete element, whose attributes and body
     * MappedStatementHelper reads.
     */
    private String sqlContent;
    private Date doneDate;

    /**
     * Joins namespace and name with SEPARATOR, so "order" and "list" give "order@list"; a null
     * namespace or name makes concat throw NullPointerException.
     */
    public String getStatementId() {
        return namespace.concat(SEPARATOR).concat(name);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNamespace() {

        return namespace;
    }

    public void setNamespace(String namespace) {

        this.namespace = namespace;
    }

    public String getName() {

        return name;
    }

    public void setName(String name) {

        this.name = name;
    }

    public String getType() {

        return type;
    }

    public void setType(String type) {

        this.type = type;
    }

    public String getSqlContent() {

        return sqlContent;
    }

    public void setSqlContent(String sqlContent) {

        this.sqlContent = sqlContent;
    }

    public String getTag() {

        return tag;
    }

    public void setTag(String tag) {

        this.tag = tag;
    }

    public String getCacheType() {
        return cacheType;
    }

    public void setCacheType(String cacheType) {
        this.cacheType = cacheType;
    }

    public Date getDoneDate() {

        return doneDate;
    }

    public void setDoneDate(Date doneDate) {

        this.doneDate = doneDate;
    }

    @Override
    public String toString() {

        StringBuilder buff = new StringBuilder();

        buff.append("{");
        buff.append("id="+id+",");
        buff.append("namespace="+namespace+",");
        buff.append("name="+name+",");
        buff.append("type="+type+",");
        buff.append("tag="+tag+",");
        buff.append("cacheType="+cacheType+",");
        buff.append("sqlContent="+sqlContent+",");
        buff.append("doneDate="+doneDate);
        buff.append("}");

        return buff.toString();
    }
}
