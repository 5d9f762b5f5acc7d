package br.com.teldevio.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

/**
 * Essa classe define uma tabela de banco de dados
 */
public final class FeedReaderContract {

    /**
     * Rows are looked up by the pair (service, id), while _ID is only the SQLite rowid and is used
     * just for ordering. There is no unique constraint on that pair, so callers must select before
     * inserting to keep one row per key.
     */
    public static final String SQL_CREATE_ENTRIES =
            "CREATE TABLE " + FeedEntry.TABLE_NAME + " ("
                    + FeedEntry._ID + " INTEGER PRIMARY KEY," // Chave primária
                    + FeedEntry.COLUMN_RESPONSE + " TEXT," // Coluna do tipo texto ex.: [content]
                    + FeedEntry.COLUMN_SERVICE + " TEXT," // Coluna do tipo texto ex.: [name]
                    + FeedEntry.COLUMN_DATE + " TEXT," // Coluna do tipo texto ex.: [2012-02-13]
                    + FeedEntry.COLUMN_ID + " INTEGER" // Coluna do tipo inteiro ex.: [1985]
                    + " )"; //finaliza

    /**
     * IF EXISTS lets this run on a database where the table was never created, without throwing.
     */
    public static final String SQL_DELETE_ENTRIES = "DROP TABLE IF EXISTS " + FeedEntry.TABLE_NAME;

    // Evita instanciar a classe
    private FeedReaderContract(){
    }

    /* Classe interna que define uma tabela de conteúdo */
    public static class FeedEntry implements BaseColumns {
        /**
         * These names are part of the on-disk schema. Changing them requires bumping
         * DATABASE_VERSION, which drops every stored row.
         */
        public static final String TABLE_NAME = "response";
        public static final String COLUMN_RESPONSE = "response";
        public static final String COLUMN_SERVICE = "service";
        public static final String COLUMN_DATE = "date";
        public static final String COLUMN_ID = "id";
    }

    public static class FeedReaderDbHelper extends SQLiteOpenHelper {
        // Se você mudar o esquema de banco de dados, deve incrementar seu número de versão.
        public static final int DATABASE_VERSION = 1;
        public static final String DATABASE_NAME = "guia.db";

        public FeedReaderDbHelper(Context context) {
            super(context, DATABASE_NAME, null, DATABASE_VERSION);
        }

        public void onCreate(SQLiteDatabase db) {
            db.execSQL(SQL_CREATE_ENTRIES);
        }

        /**
         * Any version change wipes all stored responses, and rows come back only as callers insert
         * them again.
         */
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Esta política simplesmente descarta os dados e inicia a atualização do zero.
            db.execSQL(SQL_DELETE_ENTRIES);
            onCreate(db);
        }

        /**
         * Downgrades take the same drop-and-recreate path, so opening with a lower version does
         * not fail on a schema mismatch.
         */
        public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            onUpgrade(db, oldVersion, newVersion);
        }

        protected void finalize() throws Throwable {
            close();
            super.finalize();
        }
    }

}
