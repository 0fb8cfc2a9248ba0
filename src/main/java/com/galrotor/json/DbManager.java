/*
 * Opens the fixed database file mydb.db at version 1 through SQLiteOpenHelper and runs
 * table-creation statements handed in by the caller. onTableMaker records the statement and then
 * opens the writable database, which on first use triggers onCreate to run the recorded statement.
 * The statement is then executed again directly, with any failure reported as an existing table.
 */
package com.galrotor.json;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/***************************************************************************************************
这个类的对象可以直接用与SqLite数据库的管理
需要向该对象传入  context 和 你的所有建表语句  里面最好有表存在与否的判断
***************************************************************************************************/
public class DbManager extends SQLiteOpenHelper {
    private static final String DB_NAME = "mydb.db";

    /**
     * Raising this value makes SQLiteOpenHelper call onUpgrade, which does nothing here.
     */
    private static final int VERSION = 1;

    static Context context;

  
    private static boolean firstFlag = true;

    public DbManager(Context context)
    {
    	
        super(context, DB_NAME, null, VERSION);
    }
    
    /**
     * Only the most recent statement is kept, so onCreate can replay just one table definition.
     */
    private String createTableSql;
    public void onTableMaker(String sql){
    	createTableSql=sql;
    	System.out.println("收到建表请求");
    	// When the database file does not exist yet, this call runs onCreate, which already
    	// executes the same statement; a plain CREATE TABLE below then throws and lands in the
    	// catch.
    	SQLiteDatabase db=this.getWritableDatabase();
    	try
    	{
    		db.execSQL(sql);
    		System.out.println("建表成功");
    	}
    	catch (Exception e)
    	{
    		// Every exception ends here, including SQL syntax errors, and all of them print the
    		// same message.
    		System.out.println("该表已经存在，请勿重复建表");
    	}
    }

    @Override
    public void onCreate(SQLiteDatabase db) {

        if( createTableSql!=null){
        	db.execSQL(createTableSql);
        }
        firstFlag = false;
    }

    
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
    
}
