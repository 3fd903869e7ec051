// Replacement for the company's HR web server, written for this app's tests: OLMS (leave, permission, on-duty, regularization, time log) endpoints.
package hrserver;

final class Olms {
    static void register(HrServer s) { }
}
