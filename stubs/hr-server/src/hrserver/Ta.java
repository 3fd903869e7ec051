// Replacement for the company's HR web server, written for this app's tests: time attendance endpoints.
package hrserver;

final class Ta {
    static void register(HrServer s) { }
}
