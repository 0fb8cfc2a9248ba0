/*
 * Two static lookups, both matching on class identity, for use when field values are built by
 * reflection.
 */
package com.galrotor.json;

/**
 * Type helpers for the reflection mappers: primitives to their wrappers, and which types a value
 * can be built for from its text.
 */
public class TransCursor
{
	/**
	 * The wrapper of a primitive type; any other class unchanged.
	 */
	public static Class<?> getBasicClass( Class<?> type )
	{
		// int.class maps to Integer.class; void.class and every non-primitive class pass through
		// unchanged.
		if( type == int.class ) return Integer.class;
		if( type == long.class ) return Long.class;
		if( type == short.class ) return Short.class;
		if( type == float.class ) return Float.class;
		if( type == double.class ) return Double.class;
		if( type == boolean.class ) return Boolean.class;
		if( type == byte.class ) return Byte.class;
		if( type == char.class ) return Character.class;
		return type;
	}

	/**
	 * True for String and the wrappers that have a public (String) constructor.
	 */
	public static boolean isBasicType( Class<?> type )
	{
		// Compares by identity, so primitive classes give false; pass them through getBasicClass
		// first.
		return type == String.class || type == Integer.class || type == Long.class || type == Short.class
				|| type == Float.class || type == Double.class || type == Boolean.class || type == Byte.class;
	}
}
