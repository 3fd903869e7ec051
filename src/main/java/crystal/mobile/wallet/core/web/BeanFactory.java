/*
 * A registry that maps type names to bean classes. Built-in entries are added in the constructor
 * and more can be added through AddMapping. getInstance lazily creates one shared instance on
 * first call, and GetClass looks a name up.
 */
package crystal.mobile.wallet.core.web;

import crystal.mobile.wallet.core.beans.ErrorJsonModel;
import crystal.mobile.wallet.core.beans.FailedLoginModel;
import crystal.mobile.wallet.core.beans.HolidayResponse;
import crystal.mobile.wallet.core.beans.SuccessJsonDataModel;
import crystal.mobile.wallet.core.beans.SuccessJsonModel;
import crystal.mobile.wallet.core.beans.SyncResponse;
import crystal.mobile.wallet.core.beans.SyncToDateResponse;
import crystal.mobile.wallet.core.beans.TaskAttachment;

import java.util.HashMap;

public class BeanFactory 
{
	private HashMap<String, Class<?>> ClassMap = new HashMap<String, Class<?>>();
	
	public BeanFactory()
	{
		ClassMap.put("SuccessJsonModel", SuccessJsonModel.class);
		ClassMap.put("SuccessJsonDataModel", SuccessJsonDataModel.class);
		ClassMap.put("ErrorJsonModel", ErrorJsonModel.class);
		ClassMap.put("SyncResponse", SyncResponse.class);
		// The key "Response" resolves to HolidayResponse.
		ClassMap.put("Response", HolidayResponse.class);
		ClassMap.put("SyncToDateResponse", SyncToDateResponse.class);
		ClassMap.put("FailedLoginModel", FailedLoginModel.class);
		ClassMap.put("TaskAttachment", TaskAttachment.class);

	}
	
	/**
	 * put replaces any class already stored under the key, including the built-in ones.
	 */
	public void AddMapping(String key, Class<?> clazz)
	{
		ClassMap.put(key, clazz);
	}
	
	private static BeanFactory _singleton;
	
	public static BeanFactory getInstance()
	{
		if(_singleton==null)
		{
			_singleton = new BeanFactory();
		}
		
		return _singleton;
	}
	
	public Class<?> GetClass(String key)
	{
		// Unknown keys throw IllegalArgumentException instead of returning null.
		if(!ClassMap.containsKey(key))
		{
			throw new IllegalArgumentException(key + " is not registered");
		}
		
		return ClassMap.get(key);
	}
}
