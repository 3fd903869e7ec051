/*
 * Declares only abstract methods, forming the contract a module class fills in: identifiers and
 * names, a drawable resource id, launcher activity and synchronize service names, notification
 * display, bean factory registration and chatbot action registration.
 */
package crystal.mobile.wallet.core;

import android.os.Bundle;

import crystal.mobile.wallet.core.util.ChatBotContext;

import java.util.HashMap;

public abstract class AbstractDynamicModuleManager {

    public abstract String getModuleId();

    public abstract String getModuleName();

    public abstract int getDrawable();

    public abstract String getLaucherActivity();

    public abstract String getSynchronizeService();

    public abstract void showNotification(String message, Bundle bundle, Object intent);

    public abstract void registerBeanFactory();

    public abstract void registerChatbotActions(HashMap<String, Class<? extends ChatBotContext>> chatBotContextList);

    public abstract String getPackageName();
}
