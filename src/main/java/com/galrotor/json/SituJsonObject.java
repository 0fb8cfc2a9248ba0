/*
 * Extends JSONObject to bind its keys to the declared fields of a bean class and to write beans
 * back as JSON. getBean first tries to assign the string value stored under the exact field name;
 * when that fails, basic types are rebuilt through their String constructors from a key matched
 * ignoring case, and java.sql.Date, java.util.Date and Timestamp fields are parsed with the shared
 * format patterns. writeBean and getArrayString go the other way, turning each field of one or
 * more beans into JSON entries.
 */
package com.galrotor.json;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.sql.Date;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/****************************************************************************************************
 * 最清爽 的 jsonobj ，最干净 ，最实用 ，最像样 的，jsonobj
 * json字符串转bean的时候， bean 中的 java.sql.Date 使用 yyyy-MM-dd 格式，java.util.Date 和 Timestamp
 * 使用 yyyy-MM-dd HH:mm:ss 格式
 *       
 * @see com.galrotor.json
 *
 ****************************************************************************************************/
public class SituJsonObject extends JSONObject
{
	/**
	 * Public, static and not final, so a change affects all later parsing in every instance; a new
	 * SimpleDateFormat is built from these values on each use.
	 */
	public static String dateTimeFormat = "yyyy-MM-dd HH:mm:ss";
	public static String dateFormat = "yyyy-MM-dd";
	public SituJsonObject( String jsonString ) throws Exception
	{
		super( jsonString );
	}

	/********************************************************************************************-
			把json串 转换为 bean
			bean 中不能有class类关键字
	******************************************************************************************-*/
	public Object getBean( Class<?> cls )
	throws InstantiationException, IllegalAccessException, IllegalArgumentException, InvocationTargetException, JSONException
	{
		// 把所有键放到集合中
		Iterator<String> it = this.keys();
		List<String> nameList = new ArrayList<>();
		while (it.hasNext())
		{
			nameList.add(it.next());
		}
		String[] fieldNames = new String[nameList.size()];
		fieldNames = nameList.toArray(fieldNames);

		// 尝试获得空参构造，然后调用并且返回
		Object obj = cls.newInstance();
		obj = cls.newInstance();

		Field[] fields = cls.getDeclaredFields();
		for (Field f : fields)
		{
			System.out.println("当前成员是" + f);
			f.setAccessible(true);
			try
			{
				// 成员不是字符串类型或没有对应值时，走 catch
				f.set(obj, this.getString(f.getName()));
			}
			catch (Exception e2)
			{
				System.out.println("非字符串类型");

				Class<?> fieldType = f.getType();
				// Date branches read the value under the exact field name, whichever key the loop
				// is on.
				for (int i = 0; i < fieldNames.length; ++i)
				{
					String columnName = fieldNames[i];
					fieldType = TransCursor.getBasicClass(fieldType);
					boolean flag = TransCursor.isBasicType(fieldType);
					if (flag == true)
					{// 表示field为基本类型
						if (columnName.equalsIgnoreCase(f.getName()) == true)
						{// 如果当前json的键跟bean中的成员名一致
							String value = null;
							try
							{
								value = this.getString(fieldNames[i]);
							}
							catch (JSONException e)
							{
								e.printStackTrace();
								System.out.println("未找到对应值" + fieldNames[i]);
								break;
							}
							if (value == null)
							{
								break;
							}
							else
							{
								value = value == null ? "" : value;
							}

							// 使用反射为 bean赋值
							Constructor<?> cons = null;
							try
							{
								cons = fieldType.getConstructor(String.class);
							}
							catch (NoSuchMethodException e)
							{
								e.printStackTrace();
								System.out.println("不支持的数据类型" + fieldType);
							}
							Object attribute = null;

							// Not caught here, so a value the constructor rejects, such as "12x"
							// for an int field, aborts the whole getBean call with
							// InvocationTargetException.
							attribute = cons.newInstance(value);
							f.setAccessible(true);
							System.out.println("当前值是" + attribute.toString());
							f.set(obj, attribute);
							break;
						}
					}
					else
					{// field为对象类型，，，
						if (fieldType == Date.class)
						{
							System.out.println("出现date类型");
							SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
							Date date;
							try
							{
								// Only the yyyy-MM-dd prefix is read and trailing text such as a
								// time part is ignored, so the field gets midnight of that day in
								// the default time zone.
								date = new Date(sdf.parse(this.getString(f.getName())).getTime());// yyyy-MM-dd
							}
							catch (ParseException | JSONException e)
							{
								e.printStackTrace();
								System.out.println("无法解析日期" + this.getString(columnName));
								break;
							}
							f.set(obj, date);
							break;
						}
						else if (fieldType == java.util.Date.class)
						{
							java.util.Date date = null;
							SimpleDateFormat sdf = new SimpleDateFormat(dateTimeFormat);
							try
							{
								// The value must contain the time part as well; a date-only value
								// throws ParseException and the field stays null.
								date = sdf.parse(this.getString(f.getName()));
								// yyyy-MM-dd
								// HH:mm:ss
							}
							catch (ParseException | JSONException e)
							{
								e.printStackTrace();
								System.out.println("无法解析日期" + this.getString(columnName));
								break;
							}
							f.set(obj, date);
							break;
						}
						else if (fieldType == Timestamp.class)
						{
							Timestamp date = null;
							try
							{
								SimpleDateFormat sdf = new SimpleDateFormat(dateTimeFormat);
								date = new Timestamp(sdf.parse(this.getString(f.getName())).getTime());
								// yyyy-MM-dd
								// HH:mm:ss
							}
							catch (Exception e)
							{
								e.printStackTrace();
								System.out.println("无法解析日期" + this.getString(columnName));
								break;
							}
							f.set(obj, date);
						}
						else
						{
							System.out.println("不支持的数据类型" + fieldType);
							break;
						}
					}
				}
			}
		}
		return obj;
	}

	/********************************************************************************************-
			把一个bean的所有成员写入本jsonObject
	 **********************************************************************************************/
	public void writeBean( Object obj ) throws IllegalAccessException, IllegalArgumentException, JSONException
	{
		Class<?> cls = obj.getClass();
		Field[] fs = cls.getDeclaredFields();
		for (int i = 0; i < fs.length; i++)
		{
			String name = fs[i].getName();
			fs[i].setAccessible(true);
			Object value = fs[i].get(obj);
			this.put(name, value);
		}
	}

	// 把对象序列转换成 jsonarray 字符串
	public String getArrayString(List<Object> l) throws IllegalAccessException, IllegalArgumentException, JSONException
	{
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("[");
		for (Object object : l)
		{
			SituJsonObject jsonObject = new SituJsonObject();
			jsonObject.writeBean(object);
			sBuffer.append(jsonObject.toString()).append(",");
		}
		// 去掉最后一个逗号
		if (!l.isEmpty())
		{
			sBuffer.deleteCharAt(sBuffer.length() - 1);
		}
		sBuffer.append("]");
		return sBuffer.toString();
	}

	// 把 json 字符串转换为 类的字符串
	public String json2Class()
	{
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append("public class haha {\n");
		Iterator<String> it = this.keys();
		while (it.hasNext())
		{
			sBuffer.append("public String ").append(it.next()).append(" ;\n");
		}
		sBuffer.append("}");
		return sBuffer.toString();
	}

	/**
	 * Creates an empty object for writeBean and getArrayString to fill.
	 */
	public SituJsonObject()
	{

	}
}
