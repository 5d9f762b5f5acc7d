package br.com.teldevio.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteStatement;

import br.com.teldevio.database.FeedReaderContract.FeedEntry;
import br.com.teldevio.database.FeedReaderContract.FeedReaderDbHelper;

import static br.com.teldevio.database.FeedReaderContract.SQL_CREATE_ENTRIES;
import static br.com.teldevio.database.FeedReaderContract.SQL_DELETE_ENTRIES;

/**
 * Classe para gerenciar o banco de dados
 */
public final class ManageGuia {

    /** Insere no banco e retorna o id da linha, o identificador empieza do 1 */
    public static long insert(Context context, Contract contract){
        // Each method opens its own helper and closes both the database and the helper before
        // returning. This one returns the new rowid, or -1 if the insert fails. It does not look
        // for an existing (service, id) row, so calling it twice stores two rows.
        FeedReaderDbHelper database = new FeedReaderDbHelper(context); // Instancia acesso banco
        SQLiteDatabase db = database.getWritableDatabase(); // Busca banco para escritura
        ContentValues value = new ContentValues(); // Crias os valores para inserir
        value.put(FeedEntry.COLUMN_RESPONSE, contract.getResponse());
        value.put(FeedEntry.COLUMN_SERVICE, contract.getService());
        value.put(FeedEntry.COLUMN_DATE, contract.getDate());
        value.put(FeedEntry.COLUMN_ID, contract.getId());
        // Insere o novo valor e retorna o id da nova linha
        long rowId = db.insert(FeedEntry.TABLE_NAME, null, value);
        //finaliza
        db.close();
        database.close();
        //retorna o valor inserido
        return rowId;
    }

    /** Efetua busca no banco através do endereço do serviço e id, retorna o contrato */
    public static Contract select(Context context, String address, long id){
        // The id is bound as decimal text, e.g. 1985 becomes "1985". The INTEGER affinity of the
        // column makes that text compare equal to the stored number.
        return  select(context, FeedEntry.COLUMN_SERVICE+" = ? AND "+FeedEntry.COLUMN_ID+" = ?", new String[]{address, String.valueOf(id)});
    }

    /** Efetua busca no banco através do endereço do serviço, retorna o contrato */
    public static Contract select(Context context, String address){
        return  select(context, FeedEntry.COLUMN_SERVICE+" = ?", new String[]{address});
    }

    /** Efetua busca no banco através parâmetro de seleção, retorna o contrato */
    public static Contract select(Context context, String selection, String[] selectionArgs){
        //instancia as váriável
        FeedReaderDbHelper database = new FeedReaderDbHelper(context); // Instancia acesso banco
        SQLiteDatabase db = database.getReadableDatabase(); // Busca banco para leitura
        // The limit of "1" with ascending _ID order returns the oldest matching row when
        // duplicates exist.
        Cursor cursor = db.query(
                FeedEntry.TABLE_NAME,     // Nome da tabela
                new String[]{FeedEntry._ID, FeedEntry.COLUMN_RESPONSE, FeedEntry.COLUMN_SERVICE, FeedEntry.COLUMN_DATE, FeedEntry.COLUMN_ID},  // Lista das colunas a ser retornada
                selection, // Critério para a cláusula where
                selectionArgs, // argumentos para a cláusula where
                null, // nao agrupa linha
                null, // Nao filtra por grupo de linha
                FeedEntry._ID + " ASC", //ordem da listagem
                "1"  //maximo de resultados
        );
        // Instancia o contrato de saida
        Contract contract = null;
        // An empty result leaves contract null, so every caller must handle null.
        if (cursor.moveToFirst()){
            contract = new Contract();
            contract.setResponse(cursor.getString(cursor.getColumnIndexOrThrow(FeedEntry.COLUMN_RESPONSE)));
            contract.setService(cursor.getString(cursor.getColumnIndexOrThrow(FeedEntry.COLUMN_SERVICE)));
            contract.setDate(cursor.getString(cursor.getColumnIndexOrThrow(FeedEntry.COLUMN_DATE)));
            // The row's own _ID is not copied into the Contract; the result carries only response,
            // service, date and id.
            contract.setId(cursor.getLong(cursor.getColumnIndexOrThrow(FeedEntry.COLUMN_ID)));
        }
        //fecha todo mundo
        cursor.close();
        db.close();
        database.close();
        // Retorna o contrato
        return contract;
    }

    /** Atualiza no banco e retorna o número de linhas afetadas */
    public static long update(Context context, Contract contract){
        FeedReaderDbHelper database = new FeedReaderDbHelper(context); // Instancia acesso banco
        SQLiteDatabase db = database.getWritableDatabase(); // Busca banco para escritura
        ContentValues value = new ContentValues(); // Crias os valores para atualizar
        value.put(FeedEntry.COLUMN_RESPONSE, contract.getResponse());
        value.put(FeedEntry.COLUMN_SERVICE, contract.getService());
        value.put(FeedEntry.COLUMN_DATE, contract.getDate());
        // The WHERE clause uses the contract's own service and id, so matching rows are rewritten
        // in place. The return value is their count, 0 when none match.
        value.put(FeedEntry.COLUMN_ID, contract.getId());
        // atualiza e retorna o número de linhas afetadas
        long rows = db.update(FeedEntry.TABLE_NAME, value, FeedEntry.COLUMN_SERVICE + " = ? AND "+FeedEntry.COLUMN_ID+" = ?", new String[]{String.valueOf(contract.getService()), String.valueOf(contract.getId())});
        //finaliza
        db.close();
        database.close();
        //retorna o número de linhas afetadas
        return rows;
    }

    /** Contar quantas linhas no banco */
    public static long count(Context context){
        FeedReaderDbHelper database = new FeedReaderDbHelper(context); // Instancia acesso banco
        SQLiteDatabase db = database.getReadableDatabase(); // Busca banco para leitura
        // count(*) counts every stored row across all services.
        String sql = "select count(*) from "+FeedEntry.TABLE_NAME; //linha de código
        SQLiteStatement statement = db.compileStatement(sql);
        // simpleQueryForLong reads the first column of the single result row.
        long count = statement.simpleQueryForLong();
        db.close(); //fecha instancia banco
        database.close();
        return count;
    }

    /** Deletar do banco por linha com critérios */
    public static void delete(Context context, String address, long id){
        //instancia a classe para gerar instancia para manejar banco de dados
        FeedReaderDbHelper database = new FeedReaderDbHelper(context); // Instancia acesso banco
        // Removes every row with this service and id, including duplicates.
        SQLiteDatabase db = database.getReadableDatabase(); // Busca banco para leitura
        // Define a condição para a cláusula
        String selection = FeedEntry.COLUMN_SERVICE + " = ? AND " + FeedEntry.COLUMN_ID + " = ?";
        // Especifica os argumentos na matriz de linhas
        String[] selectionArgs = { address, String.valueOf(id) };
        // Sai e apaga
        db.delete(FeedEntry.TABLE_NAME, selection, selectionArgs);
        //finaliza
        db.close();
        database.close();
    }

    /** Deletar a tabela do banco de dados */
    public static void deleteTable(Context context){
        // Usa uma instancia SQLiteOpenHelper para criar instancia banco
        FeedReaderDbHelper database = new FeedReaderDbHelper(context); // Instancia acesso banco
        // After the drop, any select throws until createTable recreates the table. Reopening with
        // the same version does not run onCreate again.
        SQLiteDatabase db = database.getWritableDatabase();//chama o banco para escrever
        db.execSQL(SQL_DELETE_ENTRIES); // Executa o SQL de deletar tabela
        //finaliza
        db.close();
        database.close();
    }

    /** Criar uma tabela no banco de dados */
    public static void createTable(Context context){
        // Usa uma instancia SQLiteOpenHelper para criar instancia banco
        FeedReaderDbHelper database = new FeedReaderDbHelper(context); // Instancia acesso banco
        SQLiteDatabase db = database.getWritableDatabase();//chama o banco para escrever
        // CREATE TABLE has no IF NOT EXISTS, so this throws when the table already exists.
        db.execSQL(SQL_CREATE_ENTRIES); // Executa o SQL de criar tabela
        //finaliza
        db.close();
        database.close();
    }

    /**
     * Returns true only if the app's database file opens. A SQLiteException leaves checkDB null,
     * and the method returns false.
     */
    public static boolean exist(Context context){
        SQLiteDatabase checkDB = null;
        try {
            checkDB =  SQLiteDatabase.openDatabase(context.getDatabasePath(FeedReaderContract.FeedReaderDbHelper.DATABASE_NAME).getPath(), null, SQLiteDatabase.OPEN_READONLY);
            checkDB.close();
        } catch (SQLiteException e) {
        }
        return checkDB != null;
    }
}
