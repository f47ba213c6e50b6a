CREATE TABLE cb_sql_repository (
    id INT NOT NULL PRIMARY KEY,
    namespace VARCHAR(64) NOT NULL,
    name VARCHAR(64) NOT NULL,
    type VARCHAR(16),
    tag VARCHAR(64),
    cache_type VARCHAR(16),
    sql_content VARCHAR(4000),
    done_date TIMESTAMP
);
