/*
 * Builds a SQL create table statement in pieces. The constructor writes the header, each column
 * call appends a definition and a comma, and toString joins them, drops the last comma and closes
 * the parenthesis. genFromBean makes one column per declared field of an object and passes the
 * finished statement to DbManager.onTableMaker.
 */
package com.galrotor.json;

import android.content.Context;

import java.lang.reflect.Field;

public class TableCreateSqlMaker {

/**
 * Column type strings for the columnType argument of addColunmn. They are public and not final.
 */
public static String INTEGER="integer";
public static String VARCHAR="varchar(32)";
public static String FLOAT="float";
public static String TEXT="text";
	/**
	 * sBuffer holds the header and colBuffer the column list. toString reads both without clearing
	 * them, so it can be called more than once.
	 */
	StringBuffer sBuffer = new StringBuffer();
	StringBuffer colBuffer = new StringBuffer();
	private String tableName;
	Context context;
	
	public TableCreateSqlMaker(Context context,String tableName) {
		this.tableName = tableName;
		this.context = context;
		sBuffer.append("create table ").append(tableName).append(" (");
	}
	/**
	 * With both flags set, ("id", INTEGER, true, true) appends "id integer primary key
	 * autoincrement ,".
	 */
	public void addColunmn(String colName, String columnType,boolean primaryKey,boolean auto_increment) {
		
		colBuffer.append(colName+" "+columnType+" "+((primaryKey==true)?"primary key ":"")+(auto_increment==true?" autoincrement ":""));
		colBuffer.append(',');
	}
	public void addColunmn(String colName, String columnType) {
		colBuffer.append(colName+" "+columnType+",");
	}
	
	
	/**
	 * Every declared field becomes a column with an empty type, including static and private
	 * fields. Inherited fields are left out.
	 */
	public  void genFromBean(Object bean) {
		Class beanClass = bean.getClass();
		Field[] fields = beanClass.getDeclaredFields();
		for (Field f : fields) {
			f.setAccessible(true);
			addColunmn(f.getName(), "");
		} 
     
		DbManager manager = new DbManager(context);
		 
		System.out.println("sql语句是"+toString());
		System.out.println("sql语句是"+toString());
		System.out.println("sql语句是"+toString());
		System.out.println("sql语句是"+toString());
		System.out.println("sql语句是"+toString());
		System.out.println("sql语句是"+toString());
		manager.onTableMaker(toString());
	}

	@Override
	public String toString() { 
		// For table t with columns id integer and name text, the result is "create table t (id
		// integer,name text)".
		StringBuffer out = new StringBuffer();
		out.append(sBuffer);
		// drops the trailing comma of the last column
		out.append(colBuffer).deleteCharAt(out.length() - 1);
		out.append(")");
		return out.toString();
	}
}
