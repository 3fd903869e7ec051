// Replacement for the company's HR web server, written for this app's tests: EIP and CoreHR profile endpoints.
package hrserver;

final class Eip {
    static void register(HrServer s) { }
}
