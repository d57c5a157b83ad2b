/* Stands in for the mtop gateway client's (mtopsdk) request methods. */
package mtopsdk.mtop.domain;

public enum MethodEnum {
    GET, POST
}
