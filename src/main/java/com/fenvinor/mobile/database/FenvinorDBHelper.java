package com.fenvinor.mobile.database;

import java.sql.SQLException;

/**
 * Database access point shared through FenvinorDBManager. DBClient listeners are registered to hear
 * about SQL errors.
 */
public interface FenvinorDBHelper {

    public interface DBClient {
        void onCreateError(SQLException e);

        void onUpgradeError(SQLException e);

        void onSQLException(SQLException e);
    }

    void addDBClient(DBClient client);

    void removeAllDBClients();

    void removeDBClient(DBClient client);

    void close();

    void updateTransactionStatus(String transId,String status);
}
