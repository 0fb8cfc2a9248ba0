/*
 * Converts between plain bean objects and Android ContentValues, JSON strings and maps by
 * reflecting over a class's declared fields and matching field names to keys. JSON parsing and
 * binding are handed to SituJsonArray and SituJsonObject, while the ContentValues-to-bean path
 * relies on TransCursor to map primitive types to their wrappers and decide which types are
 * supported. Reflection and parse errors are printed and caught in place, so a caller may get null
 * or a partly filled result instead of an exception. The file also has helpers that resolve a
 * media content Uri to a file path and that pass Chinese text to PinyinParser.
 */
package com.galrotor.json;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import com.galrotor.android.util.PinyinParser;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Modifier;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/***************************************************************************************************
这个类包含了bean和ContentValues、json对象互相转换的方法，使得数据库要的数据类型
也可以方便快捷地转换为bean
****************************************************************************************************/
public class Convertor
{
	/**
	 * Needs a public no-arg constructor on cls; for each declared field it looks for a key equal
	 * to the field name ignoring case and builds the value by calling the field type's String
	 * constructor on the stored text. Example: int field age and key AGE holding 30 give type
	 * Integer, getAsString returns "30", and new Integer("30") is assigned. A key holding null
	 * leaves the field at its default.
	 */
	@SuppressLint("NewApi")
	public static Object contentValue2Bean( ContentValues cv , Class<?> cls )
	{	
		//获得ContentValues的所有键
		Set<String> columnNamesSet =  cv.keySet();
		String[] columnNames=new String[ columnNamesSet.size() ];
		columnNames = columnNamesSet.toArray(columnNames);
		
		Object obj=null;
		try 
		{
			obj = cls.newInstance();
		}
		catch (InstantiationException | IllegalAccessException e1)
		{
			e1.printStackTrace();
			System.out.println(cls+"没有空参构造");
		}
		Field[] fields = cls.getDeclaredFields();
		for ( Field f:fields )
		{
			System.out.println("当前成员是"+f);
			f.setAccessible( true );
			Class<?> type=f.getType();
			// Maps a primitive field type to its wrapper so that a constructor taking a String can
			// be found, e.g. int becomes Integer.
			type = TransCursor.getBasicClass( type );
			for( int i=0; i<columnNames.length; ++i )
			{	
				String columnName = columnNames[i];	
				// An unsupported field type breaks out at the first key, so that field is skipped
				// and the remaining fields are still processed.
				boolean flag = TransCursor.isBasicType( type );
				if( flag == false )
				{	
					System.out.println("不支持的数据类型"+type);
					break;
				}
				if( columnName.equalsIgnoreCase(f.getName())==true )
				{//如果当前键跟bean中的成员名一致
					String value=null;
					value = cv.getAsString( columnNames[i] );
					if(value==null)
					{
						break;
					}
					value = value==null?"":value;
					
					//使用反射为 bean赋值
					Constructor<?> cons=null ;
					try 
					{
						// Only types with a public constructor that takes a String can be filled
						// here.
						cons = type.getConstructor(String.class);
					} 
					catch (NoSuchMethodException e) 
					{
						e.printStackTrace();
						System.out.println("不支持的数据类型"+type);
					}
					Object attribute=null;
					try 
					{
						// Text that the constructor rejects, such as "abc" for an Integer field,
						// throws inside it and arrives as InvocationTargetException; the field
						// keeps its default value.
						attribute = cons.newInstance( value );
						f.setAccessible( true );
						System.out.println("当前值是"+attribute.toString());
						f.set( obj, attribute );
					} 
					catch (InstantiationException e) 
					{
						e.printStackTrace();
					} 
					catch (IllegalAccessException e)
					{
						e.printStackTrace();
					} 
					catch( IllegalArgumentException e )
					{
						e.printStackTrace();
						System.out.println("数据格式错误"+type+attribute);
					}
					catch (InvocationTargetException e)
					{
						e.printStackTrace();
					}
					break;
				}
			}
		}
		return obj;
	}
	
	/********************************************************************************************
	输入为数组字符串和类，该函数返回一个存放对应类型的list
	********************************************************************************************/
	public static List json2List( String jsonArrayString , Class<? > cls )
	{
		SituJsonArray jsonArray=null;
		try 
		{
			jsonArray = new SituJsonArray( jsonArrayString );
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return jsonArray.getList( cls );
	}
	
	/********************************************************************************************
	输入为 JsonString  成员变量名  类 ，可以返回指定类型的 list
	********************************************************************************************/
	public static List getInnerList( String jsonString , String memberName , Class<? > cls )
	{
		JSONObject jsonObject=null;
		try 
		{
			jsonObject = new JSONObject( jsonString );
		} 
		catch (JSONException e1) 
		{
			e1.printStackTrace();
		}
		try 
		{
			jsonString = jsonObject.getJSONArray( memberName ).toString();
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		SituJsonArray situJsonArray=null;
		try
		{
			situJsonArray = new SituJsonArray( jsonString );
		}
		catch( Exception e )
		{
			e.printStackTrace();
		}
		return situJsonArray.getList(cls);
	}
	
	/********************************************************************************************
	输入为 JsonString  成员变量名  类 ，可以返回指定类型的 obj
	********************************************************************************************/
	public static Object getInnerObject( String jsonString , String memberName , Class<? > cls )
	{	
		JSONObject jsonObject=null;
		try 
		{
			jsonObject = new JSONObject( jsonString );
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		try 
		{
			return Json2Object( jsonObject.getJSONObject( memberName ).toString() , cls );
		} 
		catch (JSONException e) 
		{
			e.printStackTrace();
		}
		return null;
	}
	
	/********************************************************************************************
	输入为 JsonString  类 ，尝试返回一个对象
	********************************************************************************************/
	public static Object Json2Object( String jsonString , Class<? > cls )
	{
		SituJsonObject s=null;
		try 
		{
			s = new SituJsonObject( jsonString );
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
			return null;
		}
		try 
		{
			return s.getBean(cls);
		} 
		catch (IllegalArgumentException | InvocationTargetException | JSONException e)
		{
			e.printStackTrace();
		}
		catch (InstantiationException e)
		{
			e.printStackTrace();
			System.out.println("没有空参构造");
		}
		catch (IllegalAccessException e) 
		{
			e.printStackTrace();
			System.out.println("空参构造为private");
		}
		return null;
	}
	
	/************************************************************************************************
	把一个bean转换为对应的json字符串
	 *************************************************************************************************/
	public static String object2Json( Object obj )
	{
		SituJsonObject jsonObject = new SituJsonObject();
		try 
		{
			jsonObject.writeBean( obj );
		}
		catch( IllegalAccessException | IllegalArgumentException | JSONException e )
		{
			e.printStackTrace();
		}
		return jsonObject.toString();
	}
	
	/************************************************************************************************
	功能：把数据对象转换为sqlite数据表行配置类型 
	输入：数据对象
	输出：与之相配的ContentValues
	注意：如果字段类型不是String或基本类型及其包装类，只打印警告，该字段不会被放入
	*************************************************************************************************/
	public static ContentValues bean2ContentValues( Object obj )
	{
		Class<?> cls = obj.getClass();
		Field[] fs = cls.getDeclaredFields();//获得所有属性
		ContentValues cv = new ContentValues();
		for( Field field : fs )
		{
			field.setAccessible(true);
			Class<?> fieldClass = field.getType();
			System.out.println( "class是" + fieldClass.toString() );
			try
			{
				if( fieldClass == String.class )
				{
					cv.put( field.getName() , (String)field.get(obj) );
				}
				else if( fieldClass == int.class )
				{
					// field.get returns the boxed value, which the cast unboxes before the
					// matching put overload is chosen.
					cv.put( field.getName() , (int)field.get(obj) );
				}
				else if( fieldClass == long.class )
				{
					cv.put( field.getName() , (long)field.get(obj) );
				}
				else if( fieldClass == short.class )
				{
					cv.put( field.getName() , (short)field.get(obj) );
				}
				else if( fieldClass == float.class )
				{
					cv.put( field.getName() , (float)field.get(obj) );
				}
				else if( fieldClass == double.class )
				{
					cv.put( field.getName() , (double)field.get(obj) );
				}
				else if( fieldClass == boolean.class )
				{
					cv.put( field.getName() , (boolean)field.get(obj) );
				}
				else if( fieldClass == byte.class )
				{
					cv.put( field.getName() , (byte)field.get(obj) );
				}
				else if( fieldClass == Integer.class )
				{
					cv.put( field.getName() , (Integer)field.get(obj) );
				}
				else if( fieldClass == Long.class )
				{
					cv.put( field.getName() , (Long)field.get(obj) );
				}
				else if( fieldClass == Short.class )
				{
					cv.put( field.getName() , (Short)field.get(obj) );
				}
				else if( fieldClass == Double.class )
				{
					cv.put( field.getName() , (Double)field.get(obj) );
				}
				else if( fieldClass == Float.class )
				{
					cv.put( field.getName() , (Float)field.get(obj) );
				}
				else if( fieldClass == Boolean.class )
				{
					cv.put( field.getName() , (Boolean)field.get(obj) );
				}
				else if( fieldClass == Byte.class )
				{
					cv.put( field.getName() , (Byte)field.get(obj) );
				}
				else
				{
					System.out.println("警告："+field.getName()+"  "+field.getClass()+"数据类型不符合sqLite数据库要求");
				}
			} 
			catch (IllegalAccessException | IllegalArgumentException e)
			{
				e.printStackTrace();
			}
			
		}
		return cv;
	}
	
	/***************************************************************************************************
	功能：通过反射机制，实现任意实体类对象到ContentValues类的转换
	参数：任意实体类对象
	返回：如果转换成功，则返回相应的ContentValues对象
	异常：如果ContentValues中找不到mMap成员，则返回null
	****************************************************************************************************/
	public static ContentValues anyBean2ContentValues(Object obj)
	{
		Class<?> cls = obj.getClass();
		Field[] fs = cls.getDeclaredFields();//获得所有属性
		Field mValues 	=null;
		try
		{
			// Fills the private mMap of ContentValues by reflection. Values of any type enter the
			// map unchecked. If the field is absent the result is null. If filling fails, the
			// returned ContentValues is left empty.
			mValues = ContentValues.class.getDeclaredField("mMap");
			mValues.setAccessible(true);
		}
		catch( NoSuchFieldException e)
		{
			e.printStackTrace();
			System.out.println("环境异常，转换失败");
			return null;
		}
		// The values are gathered in a separate map first, so a field that cannot be read is left
		// out while the others still go in.
		HashMap<String,Object> map = new HashMap<String,Object>();
		for( Field field : fs )
		{
			field.setAccessible(true);
			try
			{
				map.put(field.getName(),field.get(obj));
			} 
			catch (IllegalAccessException | IllegalArgumentException e)
			{
				e.printStackTrace();
				System.out.println("反射异常");
			}
		}
		ContentValues contentValues = new ContentValues();
		System.out.println("mValues是"+map.get("name")+map.get("age"));
		
		try
		{
			((Map<String, Object>) mValues.get(contentValues)).putAll(map);
		}
		catch( IllegalAccessException | IllegalArgumentException e )
		{
			System.out.print(e);
			System.out.println("不能把mValues塞进去");
		}
		return contentValues;
	}
	
	/**
	 * Asks the resolver for the single DATA column of the Uri; with no row the result is null,
	 * otherwise it is the text of the first row.
	 */
	public static String getRealPathFromURI( Context ctx , Uri contentUri )
	{
	    String res = null;
	    String[] proj = { MediaStore.Images.Media.DATA };
	    Cursor cursor = ctx.getContentResolver().query(contentUri, proj, null, null, null);
	    if(cursor.moveToFirst())
	    {
	       int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
	       res = cursor.getString(column_index);
	    }
	    cursor.close();
	    return res;
	}
	
	/********************************************************************************************************
	获得 uri为图片路径 的 File对象
	********************************************************************************************************/
	public static File uri2File( Context context , Uri imageUri )
	{
		// Depends on getRealPathFromURI, so the Uri must be one the media provider answers with a
		// DATA column.
		File file = new File( getRealPathFromURI( context , imageUri ) );
		return file;
	}
	
	/********************************************************************************************************
	中文转拼音
	********************************************************************************************************/
	public static String Chinese2Pinyin( String chinese )
	{
		// A new PinyinParser is created for every call; nothing is cached between calls.
		PinyinParser pinyinParser = new PinyinParser();
		return pinyinParser.getPinyin( chinese );
		
	}

	/*********************************************************************************************************
	Object 转换为 封装了bean属性（只取修饰符仅为 private 的属性）的map
	以属性名为 key，属性值为 value
	*********************************************************************************************************/
	public static Map<String, Object> Object2Map(Object obj)
	{
		Class<?> cls = obj.getClass();
		Field[] fs = cls.getDeclaredFields();// 获得所有属性
		Map<String, Object> map = new HashMap<>();
		for (Field field : fs)
		{
			if (field.getModifiers() == Modifier.PRIVATE)
			{
				field.setAccessible(true);
				try
				{
					map.put(field.getName(), field.get(obj));
				}
				catch (IllegalAccessException | IllegalArgumentException e)
				{
					e.printStackTrace();
				}
			}
		}
		return map;
	}
}
