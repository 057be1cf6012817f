/*
 * Stand-in for the outside servers of SKL-Weather (stubs/server): the handler of one host.
 * It answers a request computed from what was asked, or returns null for a path it does not serve (404).
 */
package standin;

public interface Route {
    Reply handle(Request request) throws Exception;
}
