/*
 * Turns objects into Gson JSON trees by reflection. getJson dispatches on the value's type: lists
 * become arrays element by element, and String, Integer and Double become primitives. Anything
 * else becomes an object whose fields getAllFields adds, calling getJson again for nested values.
 * Only public fields and fields with @SerializedName are written, under the annotation's name when
 * one is present. Dates are written as text, using the @DateFormat pattern when the field has one
 * and DateTimeHelper.ISO_FORMAT otherwise.
 */
package crystal.mobile.wallet.core.web;

import android.util.Log;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.annotations.SerializedName;

import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.web.annotation.DateFormat;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.UUID;

public class JsonBuilder
{
	public String toJson(Object obj)
	{
		JsonElement jobj = getJson(obj);

		return jobj.toString();
	}

	public JsonElement getJson(Object obj)
	{
		// A null input gives null, and getJsonArray stores such an element as a JSON null.
		if (obj == null)
			return null;

		if (obj instanceof List<?>)
		{
			return getJsonArray((List<?>) obj);
		}
		else if (obj instanceof String)
		{
			return new JsonPrimitive(obj.toString());
		}
		else if (obj instanceof Integer)
		{
			return new JsonPrimitive((Integer) obj);
		}
		else if (obj instanceof Double)
		{
			return new JsonPrimitive((Double) obj);
		}

		// Any other type met directly, for example Long, Boolean or a bean, is reflected field by
		// field rather than turned into a primitive.
		JsonObject jobj = getJsonObject(obj);
		return jobj;
	}

	private JsonObject getJsonObject(Object obj)
	{
		JsonObject jobj = new JsonObject();
		getAllFields(obj, jobj, obj.getClass());
		return jobj;
	}

	public void getAllFields(Object obj, JsonObject json, Class<?> clazz)
	{
		// getDeclaredFields lists only this class's own fields. Inherited fields are added
		// afterwards by the recursive call at the end.
		Field[] fields = clazz.getDeclaredFields();
		String fname = "";

		for (Field field : fields)
		{
			try
			{
				// Without setAccessible, private fields marked with @SerializedName could not be
				// read.
				field.setAccessible(true);
				SerializedName name = field.getAnnotation(SerializedName.class);
				fname = field.getName();

				// For example, @SerializedName("user_id") private int id = 5 is written as
				// "user_id": 5, while a private field without the annotation is skipped.
				if (name == null && !Modifier.isPublic(field.getModifiers()))
					continue;
				
				if (name != null)
					fname = name.value();

				if (field.getType().getName().equals(Date.class.getName()))
				{// Test if the field is annotated as Date format.
					// A @DateFormat field uses the annotation's pattern. A null date is left out,
					// and any read or format failure silently drops just this field.
					boolean dateOnly = field.isAnnotationPresent(DateFormat.class);
					try
					{
						if (dateOnly)
						{
							DateFormat dateFormatAnnotation = field.getAnnotation(DateFormat.class);
							Date d = (Date) field.get(obj);
							if (d != null)
							{
								SimpleDateFormat sdf = new SimpleDateFormat(dateFormatAnnotation == null ? "dd/MM/yyyy" : dateFormatAnnotation.format());
								json.addProperty(fname, sdf.format(d));
							}
						}
						else
						{
							Date d = (Date) field.get(obj);
							if (d != null)
								json.addProperty(fname, DateTimeHelper.ISO_FORMAT.format(d));
						}
					}
					catch (Exception ex)
					{

					}
				}
				else if(field.getType().getName().equals(UUID.class.getName()))
				{
					try
					{
						// The UUID is written in its standard string form, and a null UUID is
						// omitted.
						UUID uid = (UUID)field.get(obj);
						if (uid != null)
							json.addProperty(fname, uid.toString());
					}
					catch (Exception ex)
					{

					}
				}
				else if (field.getType().getName().equals(String.class.getName()))
				{
					// Unlike other types, a null String is still added, and Gson records it as a
					// JSON null.
					json.addProperty(fname, (String) field.get(obj));
				}
				else if (field.getType().getName().equals(Boolean.class.getName()) || field.getType().getName().equals(boolean.class.getName()))
				{
					// Primitive fields are read boxed and are never null, so the null check
					// matters only for wrapper types such as Boolean.
					if (field.get(obj) != null)
						json.addProperty(fname, (Boolean) field.get(obj));
				}
				else if (field.getType().getName().equals(Integer.class.getName()) || field.getType().getName().equals(int.class.getName()))
				{
					if (field.get(obj) != null)
						json.addProperty(fname, (Number) field.get(obj));
				}
				else if (field.getType().getName().equals(Float.class.getName()) || field.getType().getName().equals(float.class.getName()))
				{
					if (field.get(obj) != null)
						json.addProperty(fname, (Number) field.get(obj));
				}
				else if (field.getType().getName().equals(Double.class.getName()) || field.getType().getName().equals(double.class.getName()))
				{
					if (field.get(obj) != null)
						json.addProperty(fname, (Number) field.get(obj));
				}
				else if (field.getType().getName().equals(Long.class.getName()) || field.getType().getName().equals(long.class.getName()))
				{
					if (field.get(obj) != null)
						json.addProperty(fname, (Number) field.get(obj));
				}
				else if (field.getType().getName().equals(Short.class.getName()) || field.getType().getName().equals(short.class.getName()))
				{
					if (field.get(obj) != null)
						json.addProperty(fname, (Number) field.get(obj));
				}
				else if (field.getType().getName().equals(Byte.class.getName()) || field.getType().getName().equals(byte.class.getName()))
				{
					if (field.get(obj) != null)
						json.addProperty(fname, (Number) field.get(obj));
				}
				else
				{
					// Any other non-null value, such as a nested bean or list, is converted by
					// getJson, which may recurse back into getAllFields.
					if (field.get(obj) != null)
						json.add(fname, getJson(field.get(obj)));
				}
			}
			catch (Exception ex)
			{
				// A failure on one field is logged and the loop continues with the next field.
				Log.e("JsonBuilder", "getAllFields: field skipped", ex);
			}
		}

		// Walks up the superclass chain so that inherited fields land in the same JsonObject.
		if (clazz.getSuperclass() != null && !clazz.getSuperclass().getName().equals(Object.class))
			getAllFields(obj, json, clazz.getSuperclass());
	}

	public JsonElement getJsonArray(List<?> lst)
	{
		JsonElement jobj;
		JsonArray arr = new JsonArray();

		// Elements keep list order, and each is converted independently through getJson.
		for (Object o : lst)
		{
			jobj = getJson(o);
			arr.add(jobj);
		}

		return arr;
	}

}
