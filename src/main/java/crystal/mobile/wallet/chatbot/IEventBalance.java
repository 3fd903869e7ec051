package crystal.mobile.wallet.chatbot;

public interface IEventBalance {
    /**
     * Reports one event type's balance, keyed by entity display name.
     */
    void eventBalance(String entityDisplayName, double minBalance, int halfDayMinBalance);
}
