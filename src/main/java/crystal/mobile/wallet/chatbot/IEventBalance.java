package crystal.mobile.wallet.chatbot;

public interface IEventBalance {
    /**
     * Reports one event type's balance text with its day and minute totals.
     */
    void eventBalance(String balanceText, double totalDaysBalance, int totalBalanceMins);
}
