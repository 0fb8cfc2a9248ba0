/*
 * Extends JSONArray so that each element can be re-parsed as a SituJsonObject and bound to a bean
 * class. getList walks the elements in order and collects the beans until it reaches the end of
 * the array or an element fails to convert.
 */
package com.galrotor.json;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/****************************************************************************************************
 * 这个包装类属实属写多了-_-
 * 可以根据 index 返回一个 bean 对象
 * @see com.galrotor.json
 *
 *
 ****************************************************************************************************/
public class SituJsonArray extends JSONArray
{
	public SituJsonArray( String Jsons ) throws JSONException
	{
		super( Jsons );
	}

	/**
	 * Works by converting the element back to text and parsing it again; an element that is not a
	 * JSON object makes the constructor throw.
	 */
	public JSONObject getJsonObject( int index ) throws Exception
	{
		return new SituJsonObject( this.get( index ).toString() );
	}

	public Object getObject(int index, Class<?> dataClass) throws JSONException, Exception
	{
		return new SituJsonObject( this.get( index ).toString() ).getBean(dataClass);
	}

	/**
	 * Returns a list that may be shorter than the array. Example: [{...},{...},5] yields two
	 * beans, because the text "5" cannot be parsed as an object and the loop breaks.
	 */
	public List getList(Class<?> dataClass)
	{
		List<Object> list = new ArrayList<>();
		int i = 0;
		// 遍历，并且添加
		// 如果元素不是jsonObject，中断
		for ( Object object = null ; ; )
		{
			try
			{
				// Reading past the last index throws JSONException, which is how the loop normally
				// ends.
				object = this.get(i);
			}
			catch (JSONException e1)
			{
				e1.printStackTrace();
				break;
			}
			if( object == null )
			{
				break;
			}
			try
			{
				list.add( new SituJsonObject(object.toString()).getBean(dataClass) );
				++i;
			}
			catch (Exception e)
			{
				e.printStackTrace();
				System.out.println("json转换失败");
				break;
			}
		}
		return list;
	}
}
