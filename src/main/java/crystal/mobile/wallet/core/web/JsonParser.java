/*
 * Turns JSON text from a stream or string into untyped values or beans, using Gson's streaming
 * JsonReader. A member named "__type" or "$type" picks the class to build: the BeanFactory
 * resolves it, or "Dictionary`2" gives a map. Later members are copied by reflection into fields
 * whose @SerializedName value matches. getElement decides by the next token whether to call
 * getPrimitiveValue, getArray or getObject, and those methods recurse back into it. All methods
 * share the reader in jsonParser, which each top-level getObject call replaces, so one instance
 * parses one document at a time.
 */
package crystal.mobile.wallet.core.web;

import android.util.Log;

import com.google.gson.annotations.SerializedName;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import crystal.mobile.wallet.core.util.ClassHelper;
import crystal.mobile.wallet.core.util.DateTimeHelper;
import crystal.mobile.wallet.core.util.ObjectPool;
import crystal.mobile.wallet.core.web.annotation.DateFormat;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import static com.google.gson.stream.JsonToken.*;

public class JsonParser {
    /**
     * Member names whose string value names the class to build for the object that holds them.
     */
    public static final String TYPE_MVC4 = "$type";
    public static final String TYPE_ASPNET = "__type";

    /**
     * Cache from pattern to formatter, shared by every parser instance and filled lazily by
     * getFormatter.
     */
    private static HashMap<String,SimpleDateFormat> FORMATTERS = new HashMap<String, SimpleDateFormat>();
    /**
     * The key is the declaring class name, ".", then the field name. A null value is stored for
     * fields without the annotation, so each field's annotation is looked up only once.
     */
    private HashMap<String,DateFormat> DateAnnotations = new HashMap<String,DateFormat>();
    /**
     * One ClassType per class name, so the reflective field scan runs once per class for each
     * parser instance.
     */
    private HashMap<String,ClassType> NameAnnotations = new HashMap<String, ClassType>();

    /**
     * Reader for the current document; every other method reads from it.
     */
    public JsonReader jsonParser;

    private BeanFactory beanFactory;

    /**
     * Uses the shared BeanFactory instance to turn type names into classes.
     */
    public JsonParser(){
        beanFactory = BeanFactory.getInstance();
    }

    public JsonParser(BeanFactory beanFactory){
        this.beanFactory = beanFactory;
    }

    /**
     * Top-level entry. An object goes through getObject(true) so that a "d" wrapper is unwrapped;
     * any other value goes through getElement.
     */
    public Object getObject(InputStream input) throws IOException {
        jsonParser = new JsonReader(new InputStreamReader(input));
        if (jsonParser.peek() == BEGIN_OBJECT){
            return getObject(true);
        }else{
            return getElement();
        }
    }

    /**
     * Same dispatch as the stream version; any exception reaches the caller unchanged.
     */
    public Object getObject(String content) throws IOException {
        Object returnValue;
        try{
            jsonParser = new JsonReader(new StringReader(content));
            if (jsonParser.peek() == BEGIN_OBJECT){
                returnValue = getObject(true);
            }else{
                returnValue = getElement();
            }

        }catch(Exception e){
            throw e;
        }
        return returnValue;
    }

    /**
     * JSON null is consumed and gives null. Numbers, strings and booleans become boxed values,
     * arrays become WebServiceArray, and anything else is read as a nested object.
     */
    protected Object getElement() throws IOException {
        Object obj = null;
        if (jsonParser.peek() == NULL){
            jsonParser.nextNull();
        }else if (jsonParser.peek() == NUMBER || jsonParser.peek() == STRING || jsonParser.peek() == BOOLEAN){
            obj = getPrimitiveValue();
        }else if (jsonParser.peek() == BEGIN_ARRAY){
            obj = getArray();
        }else{
            obj = getObject();
        }
        return obj;
    }

    protected ClassType getClassType(Class<?> clazz){
        ClassType type;
        if (NameAnnotations.containsKey(clazz.getName())){
            type = NameAnnotations.get(clazz.getName());
        }else{
            type = new ClassType(clazz);
            NameAnnotations.put(clazz.getName(),type);
        }
        return type;
    }

    protected Object getObject() throws IOException {
        return getObject(false);
    }

    /**
     * Reads one JSON object into a new or pooled instance. For example,
     * {"__type":"Dictionary`2","k":"v"} gives a map holding k to "v". A type name that the
     * BeanFactory resolves gives a bean whose annotated fields are filled from matching members.
     */
    protected Object getObject(boolean isRoot) throws IOException {
        boolean isDic = false;
        jsonParser.beginObject();
        Object obj = null;
        ClassType type = null;
        Field field = null;
        JsonToken jToken;
        Class<?> clazz = null;
        String jName;
        String name;
        while(jsonParser.hasNext()){
            jName = jsonParser.nextName();
            // the root result may be wrapped in a "d" member
            if(isRoot && jName.equals("d")){
                return getElement();
            }
            // There is no target object until a type member has been read, so the type member is
            // expected to come first.
            if(clazz == null){
                if(jName.equals(TYPE_ASPNET) || jName.equals(TYPE_MVC4)){
                    name = jsonParser.nextString();
                    // This type name becomes a HashMap whose values are read as strings.
                    if (name.equalsIgnoreCase("Dictionary`2")){
                        clazz = HashMap.class;
                        obj = new HashMap<String,String>();
                        isDic = true;
                    }else{
                        clazz = beanFactory.GetClass(name);
                        type = getClassType(clazz);
                    }
                    // A pooled instance is preferred; ClassHelper creates one only when the pool
                    // returns null. A failure during creation surfaces as a RuntimeException.
                    try {
                        obj = ObjectPool.getPool(clazz).get();
                        if (obj == null)
                            obj = ClassHelper.getObject(clazz);
                    }catch (Exception e){
                        throw new RuntimeException(e);
                    }
                    continue;
                }
                continue;
            }

            if(isDic){
                Map map = (Map) obj;
                jToken = jsonParser.peek();
                if (jToken == NULL){
                    jsonParser.nextNull();
                    map.put(jName,null);
                }else{
                    map.put(jName,jsonParser.nextString());
                }
            }else{
                // Only members whose name matches a @SerializedName value are set; any other
                // member is skipped whole with skipValue.
                field = type.fields.get(jName);
                if (field != null){
                    if (jsonParser.peek() == NULL){
                        jsonParser.nextNull();
                        setField(field,obj,null);
                    }else if (jsonParser.peek() == NUMBER || jsonParser.peek() == STRING || jsonParser.peek() == BOOLEAN)
                        setPrimitiveValue(field,obj);
                    else if (field.getType().getName().equals(String.class.getName())){
                        StringBuilder builder = new StringBuilder();
                        readJSON(builder);
                        setField(field,obj,builder.toString());
                    }else if (jsonParser.peek() == BEGIN_ARRAY){
                        setField(field,obj,getArray());
                    }else{
                        // Nested objects recurse with isRoot false, so a "d" member inside them is
                        // treated as an ordinary member.
                        setField(field,obj,getObject());
                    }
                }else{
                    jsonParser.skipValue();
                }
            }
        }
        jsonParser.endObject();
        return obj;
    }
    /**
     * Rebuilds the JSON text of the object or array at the reader, recursing into nested
     * containers. Names and strings are copied between quotes as read, and numbers keep their text
     * from the input.
     */
    protected void readJSON(StringBuilder builder) throws IOException {
        JsonToken end = null;
        JsonToken token;
        boolean isArray = false;
        boolean hasName = false;
        if (jsonParser.peek() == BEGIN_OBJECT) {
            builder.append("{");
            end = END_OBJECT;
            jsonParser.beginObject();
        }else if (jsonParser.peek() == BEGIN_ARRAY){
            builder.append("[");
            end = END_ARRAY;
            jsonParser.beginArray();
            isArray = true;
        }
        if (end != null){
            while (jsonParser.peek() != end){
                token = jsonParser.peek();
                // hasName means a comma is due. In objects it turns true after the first name; in
                // arrays, after the first element. For example, [1,2] gives "[", "1", then ",2"
                // and "]".
                if (isArray && hasName)
                    builder.append(",");
                switch (token){
                    case BEGIN_ARRAY:
                    case BEGIN_OBJECT:
                        readJSON(builder);
                        break;
                    case END_ARRAY:
                    case END_OBJECT:
                        break;
                    case NAME:
                        if (hasName)
                            builder.append(",");
                        builder.append("\"");
                        builder.append(jsonParser.nextName());
                        builder.append("\":");
                        hasName = true;
                        break;
                    case BOOLEAN:
                        builder.append(jsonParser.nextBoolean());
                        break;
                    case NUMBER:
                        builder.append(jsonParser.nextString());
                        break;
                    case NULL:
                        jsonParser.nextNull();
                        builder.append("null");
                        break;
                    case STRING:
                        builder.append("\"");
                        builder.append(jsonParser.nextString());
                        builder.append("\"");
                        break;
                }
                if (isArray)
                    hasName = true;

            }
        }
        // Closes the container opened above and appends its closing bracket.
        if (jsonParser.peek() == END_OBJECT){
            builder.append("}");
            jsonParser.endObject();
        }else if (jsonParser.peek() == END_ARRAY){
            builder.append("]");
            jsonParser.endArray();
        }
    }

    /**
     * Sets a field from a scalar token according to the field's type. It returns false when the
     * value cannot be converted or the type is not handled; by then the value has been consumed or
     * skipped.
     */
    protected boolean setPrimitiveValue(Field field,Object obj) throws IOException {
        try{
            if (field.getType().getName().equals(Date.class.getName())) {
                String name = field.getDeclaringClass().getName() + "." + field.getName();
                DateFormat annotation;
                // containsKey is used rather than a null check, because a null annotation is
                // cached for fields without one.
                if (DateAnnotations.containsKey(name))
                    annotation = DateAnnotations.get(name);
                else {
                    annotation = field.getAnnotation(DateFormat.class);
                    DateAnnotations.put(name, annotation);
                }
                // The string is consumed before parsing, so the reader stays in step even when
                // parsing fails.
                String strValue = jsonParser.nextString();
                try {
                    // Without @DateFormat the value is read as an ISO date; with it, the
                    // annotation's pattern is used through a cached SimpleDateFormat.
                    if (annotation == null)
                        return setField(field, obj, DateTimeHelper.getISODate(strValue));
                    else
                        return setField(field, obj, getFormatter(annotation.format()).parse(strValue));
                } catch (Exception e) {
                    Log.e("JsonParser", "Date format wrong", e);
                    return false;
                }

            } else if (field.getType().getName().equals(UUID.class.getName())) {
                // A null member sets the field to null. A string that UUID.fromString rejects
                // leaves the field unchanged and returns false.
                if (jsonParser.peek() != NULL) {
                    String strValue = jsonParser.nextString();
                    try {
                        return setField(field, obj, UUID.fromString(strValue));
                    } catch (Exception ignore) {
                        return false;
                    }
                } else {
                    jsonParser.nextNull();
                    return setField(field, obj, null);
                }
            } else {
                if (field.getType().getName().equals(String.class.getName()))
                    return setField(field, obj, jsonParser.nextString());
                else if (field.getType().getName().equals(Boolean.class.getName()) || field.getType().getName().equals(boolean.class.getName())) {
                    // Accepts either a JSON boolean or a string; Boolean.valueOf gives true only
                    // for "true", in any letter case.
                    if (jsonParser.peek() == BOOLEAN) {
                        return setField(field, obj, jsonParser.nextBoolean());
                    } else if (jsonParser.peek() != NULL) {
                        return setField(field, obj, Boolean.valueOf(jsonParser.nextString()));
                    }
                } else if (jsonParser.peek() == NUMBER) {
                    if (field.getType().getName().equals(Integer.class.getName()) || field.getType().getName().equals(int.class.getName())) {
                        return setField(field, obj, jsonParser.nextInt());
                    } else if (field.getType().getName().equals(Float.class.getName()) || field.getType().getName().equals(float.class.getName())) {
                        return setField(field, obj, (float) jsonParser.nextDouble());
                    } else if (field.getType().getName().equals(Double.class.getName()) || field.getType().getName().equals(double.class.getName())) {
                        return setField(field, obj, jsonParser.nextDouble());
                    } else if (field.getType().getName().equals(Long.class.getName()) || field.getType().getName().equals(long.class.getName())) {
                        return setField(field, obj, jsonParser.nextLong());
                    } else if (field.getType().getName().equals(Short.class.getName()) || field.getType().getName().equals(short.class.getName())) {
                        // Short and byte values are narrowed by a cast, so 300 sent to a byte
                        // field becomes 44.
                        return setField(field, obj, (short) jsonParser.nextInt());
                    } else if (field.getType().getName().equals(Byte.class.getName()) || field.getType().getName().equals(byte.class.getName())) {
                        return setField(field, obj, (byte) jsonParser.nextInt());
                    }
                }
            }
            // Reached for field types not handled above, and for numeric fields that received a
            // non-number.
            jsonParser.skipValue();
            return false;
        }catch (Exception ex){
            // A conversion error is logged and the value skipped, so parsing goes on with the next
            // member.
            Log.e("Exception",ex.getMessage());
            jsonParser.skipValue();
            return false;
        }
    }

    /**
     * Creates one SimpleDateFormat per pattern, then reuses it from the static cache.
     */
    protected SimpleDateFormat getFormatter(String fm){
        if (FORMATTERS.containsKey(fm)){
            return FORMATTERS.get(fm);
        }else{
            SimpleDateFormat result = new SimpleDateFormat(fm);
            FORMATTERS.put(fm,result);
            return result;
        }
    }

    /**
     * Reads a scalar where no field type guides the conversion, such as array elements and
     * top-level values.
     */
    protected Object getPrimitiveValue(){
        try {
            if (jsonParser.peek() == STRING){
                return jsonParser.nextString();
            }else if (jsonParser.peek() == BOOLEAN){
                return jsonParser.nextBoolean();
            }else if (jsonParser.peek() == NUMBER){
                // Numbers are read as double and returned as Integer when the int cast loses
                // nothing. For example, 3.0 gives 3 and 2.5 stays 2.5. 5000000000 casts to
                // 2147483647, which differs, so it stays a Double.
                double _double = jsonParser.nextDouble();
                int _int = (int) _double;
                return (_double == _int) ? _int : _double;
            }
        }catch (Exception e){}
        return null;
    }

    /**
     * Reflective assignment. A type mismatch or access failure becomes a RuntimeException, so true
     * is the only value ever returned.
     */
    protected boolean setField(Field field,Object obj,Object value){
        try {
            field.set(obj,value);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return true;
    }

    /**
     * Collects each element through getElement, so nested arrays become nested WebServiceArray
     * values and nested objects become beans or maps.
     */
    protected Object getArray() throws IOException {
        WebServiceArray result = new WebServiceArray();
        jsonParser.beginArray();
        while (jsonParser.hasNext()){
            result.add(getElement());
        }
        jsonParser.endArray();
        return result;
    }

    /**
     * Maps JSON member names to the fields of one class, including inherited fields.
     */
    public static class ClassType{
        private HashMap<String,Field> fields;
        private Class<?> kclass;
        public ClassType(Class<?> clazz){
            kclass = clazz;
            fields = new HashMap<String, Field>();
            loadClass(kclass);
        }

        public void loadClass(Class<?> parent){
            SerializedName name;
            for (Field field: parent.getDeclaredFields()){
                try {
                    // Made accessible so that setField can also assign private fields.
                    field.setAccessible(true);
                    if (field.isAnnotationPresent(SerializedName.class)) {
                        name = field.getAnnotation(SerializedName.class);
                        String jName = name.value();
                        if (!fields.containsKey(jName))
                            fields.put(jName, field);
                    }
                }catch (Exception w){}
            }
            if (!parent.equals(Object.class)){
                loadClass(parent.getSuperclass());
            }
        }
    }
}
